/*
 * Asks the server for the action status of a media and campaign pair and returns it as an Integer.
 * getActionStatus stores both ids in fields, blocks on ServerAvailabilityTask, checks
 * SdkUtils.isNetworkAvailable, and then blocks on ActionStatusTask. The static fetchActionStatus
 * exposes the private synchronous HTTP request, which reads those fields. Because the ids are
 * instance state shared between the call and the request, concurrent calls on one instance can mix
 * their ids.
 */
package net.jalnedor.appdriver.sdk.asia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.compress.ActionStatusTask;
import net.jalnedor.appdriver.sdk.asia.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.asia.compress.SdkUtils;
import net.jalnedor.appdriver.sdk.asia.compress.ServerAvailabilityTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppDriverPromotionOption
{
    /**
     * Set by getActionStatus and sent as campaign_id in the request.
     */
    private int campaignId;
    private int mediaId;

    AppDriverPromotionOption()
    {
        this.campaignId = 0;
    }

    /**
     * A synchronous signed GET with 10-second timeouts. On 200 with a positive content length it
     * returns the parsed body. On 200 with zero or unknown length (reported as -1) it returns
     * null. A non-200 status, an unparsable body, or a protocol or I/O error gives -1.
     */
    private Integer requestActionStatus()
    {
        final HttpClient httpClient;

        Integer actionStatus;

        Integer result = -1;

        httpClient = new DefaultHttpClient();

        final HttpParams httpParams;

        httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout( httpParams, 10000 );
        HttpConnectionParams.setSoTimeout( httpParams, 10000 );

        SortedMap requestParams;

        requestParams = new TreeMap();

        requestParams.put( "MEDIA_ID".toLowerCase(), String.valueOf( mediaId ) );
        requestParams.put( "user", SdkConfig.getUserId() );
        requestParams.put( "CAMPAIGN_ID".toLowerCase(), String.valueOf( campaignId ) );
        requestParams.put( "sdk", "1.0.3" );
        requestParams.put( "app", SdkConfig.appVersion );

        String finalParamString = SdkUtils.makeSignedParamString( requestParams, SdkConfig.secretKey );

        // The path is the base URL + "3.0." + app id + "la?", followed by the signed query.
        String actionStatusUrl = SdkUtils.getBaseUrl() + "3." + "0." + SdkConfig.appId + "la?" + finalParamString;

        SdkUtils.logInfo( "actionStatusUrl: ", actionStatusUrl );

        final HttpGet httpGet;

        httpGet = new HttpGet( actionStatusUrl );

        try
        {
            HttpResponse httpResponse = httpClient.execute( httpGet );

            int iStatus = httpResponse.getStatusLine().getStatusCode();
            SdkUtils.logInfo( "action status: ", String.valueOf( iStatus ) );
            if ( iStatus == HttpStatus.SC_OK )
            {
                long iLength = httpResponse.getEntity().getContentLength();
                if ( iLength > 0 )
                {
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    //: retrieve the actual content from the HTTP response
                    InputStreamReader inputStreamReader = new InputStreamReader( inputStream );
                    final BufferedReader bufferedReader;
                    bufferedReader = new BufferedReader( inputStreamReader );
                    StringBuilder stringBuilder = new StringBuilder();

                    String line = "";

                    // Lines are joined without separators, so a body of "1", newline, "2" parses
                    // as 12.
                    while ( ( line = bufferedReader.readLine() ) != null )
                    {
                        stringBuilder.append( line );
                    }

                    String body = stringBuilder.toString();

                    try
                    {
                        // The body is not trimmed. A value such as " 5" throws
                        // NumberFormatException and leaves the result at -1.
                        result = Integer.valueOf( body );
                    }
                    catch ( NumberFormatException e )
                    {
                        SdkUtils.logException( "AppDriverPromotionOption", "getActionStatus", e );
                    }
                    actionStatus = result;
                }
                else
                {
                    actionStatus = null;
                }
            }
            else
            {
                actionStatus = result;
            }
        }
        catch ( ClientProtocolException e )
        {
            SdkUtils.logException( "AppDriverPromotionOption", "getActionStatus", e );
            actionStatus = result;
        }
        catch ( IOException e )
        {
            SdkUtils.logException( "AppDriverPromotionOption", "getActionStatus", e );
            actionStatus = result;
        }
        // Reached after every caught outcome, so the client's connections are released before
        // returning.
        httpClient.getConnectionManager().shutdown();

        return actionStatus;
    }

    public static Integer fetchActionStatus( AppDriverPromotionOption promotionOption )
    {
        return promotionOption.requestActionStatus();
    }

    /**
     * Blocks on ServerAvailabilityTask. Interruption or task failure gives false.
     */
    private boolean isServerAvailable()
    {
        ServerAvailabilityTask serverAvailabilityTask;

        serverAvailabilityTask = new ServerAvailabilityTask( this );
        serverAvailabilityTask.execute();

        boolean bolServerAvailable = false;

        try
        {
            bolServerAvailable = ( (Boolean) serverAvailabilityTask.get() ).booleanValue();
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
            SdkUtils.logInfo( "AppDriverPromotionOption", "InterruptedException " + e );
        }
        catch ( ExecutionException e )
        {
            e.printStackTrace();
            SdkUtils.logInfo( "AppDriverPromotionOption", "ExecutionException " + e );
        }

        return bolServerAvailable;
    }

    /**
     * Because of short-circuit evaluation, network availability is checked only after the server
     * task returns true. If either check fails, the default -1 is returned without running
     * ActionStatusTask.
     */
    public Integer getActionStatus( int mediaId, int campaignId )
    {
        Integer actionStatus = -1;
        this.mediaId = mediaId;
        this.campaignId = campaignId;

        if ( ( isServerAvailable() ) && ( SdkUtils.isNetworkAvailable() ) )
        {
            ActionStatusTask actionStatusTask;
            actionStatusTask = new ActionStatusTask( this );
            actionStatusTask.execute();
            try
            {
                actionStatus = (Integer) actionStatusTask.get();
            }
            catch ( InterruptedException e )
            {
                SdkUtils.logException( "AppDriverPromotionOption", "getActionStatus", e );
            }
            catch ( ExecutionException e )
            {
                SdkUtils.logException( "AppDriverPromotionOption", "getActionStatus", e );
            }
        }
        return actionStatus;
    }
}
