/*
 * A LinearLayout that shows a promotion, either in its own WebView or, for click campaigns, by
 * handing a built URL to another app through an ACTION_VIEW intent. Callers set media, item,
 * campaign and mode fields through the setters, then call showPromotionView. That method checks
 * connectivity (the cached SdkConfig.trackingReady or a blocking ConnectionCheckTask), builds the
 * WebView if needed, and then either launches the click URL or loads the page after a blocking
 * ConnectionTestTask. buildUrl puts those fields, plus device and SDK data, into a sorted, signed
 * query, and picks the path from the action type and the cross-wall or interstitial flags.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.compress.ConnectionCheckTask;
import net.jalnedor.appdriver.sdk.asia.compress.ConnectionTestTask;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionHostActivity;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionWebViewClient;
import net.jalnedor.appdriver.sdk.asia.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.asia.compress.SdkUtils;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppDriverPromotionLayout extends LinearLayout
{
    /**
     * Zero means no campaign. A nonzero value is sent as campaign_id for actions i and c, or in
     * cross-promo mode, and it turns action i into r.
     */
    private int campaignId;
    /**
     * When true, showPromotionView opens the click URL in an external viewer instead of loading
     * the WebView.
     */
    private boolean clickCampaign;
    /**
     * Read by close to decide which host activity to finish, and used to start the click intent
     * and to show the failure toast.
     */
    private Context context;
    private boolean crossWall;
    private int crossMediaId;
    private String identifier;
    private boolean interstitial;
    private String itemIdentifier;
    private String itemName;
    private int itemPrice;
    private String itemImage;
    private int mediaId;
    /**
     * Null until setISOrientationVal is called. It is sent as the orientation parameter only in
     * cross-promo mode.
     */
    private String orientationVal;
    private WebView webView;

    /**
     * The defaults leave every optional field empty or zero, so buildUrl leaves out the item and
     * campaign parameters. mediaId keeps Java's default of 0. initView may run a blocking
     * connection check here, inside the constructor.
     */
    public AppDriverPromotionLayout( Context context )
    {
        super( context );

        this.crossWall = false;
        this.interstitial = false;
        this.orientationVal = null;
        this.crossMediaId = 0;
        this.identifier = "";
        this.itemIdentifier = "";
        this.itemPrice = 0;
        this.itemName = "";
        this.itemImage = "";
        this.campaignId = 0;
        this.clickCampaign = false;

        initView( context );
    }

    /**
     * Inflation constructor with the same defaults as the one above. It also calls initView, so a
     * blocking connectivity check can run while the layout is inflated.
     */
    public AppDriverPromotionLayout( Context context, AttributeSet attributeset )
    {
        super( context, attributeset );

        this.crossWall = false;
        this.interstitial = false;
        this.orientationVal = null;
        this.crossMediaId = 0;
        this.identifier = "";
        this.itemIdentifier = "";
        this.itemPrice = 0;
        this.itemName = "";
        this.itemImage = "";
        this.campaignId = 0;
        this.clickCampaign = false;

        initView( context );
    }

    /**
     * Assembles the request URL. The TreeMap keeps its keys sorted before the map goes to the
     * signing helper with the secret key. Example: action i with campaignId 7, outside cross-promo
     * mode, adds campaign_id=7 and becomes r, which gives the base URL + "3.1." + app id + "r?" +
     * the signed query.
     */
    private String buildUrl( String actionType )
    {
        SortedMap params = new TreeMap();

        putMediaParams( params );
        putDeviceParams( params );

        params.put( "model", Build.MODEL );
        params.put( "system", Build.VERSION.RELEASE );
        params.put( "sdk", "1.0.3" );
        params.put( "app", SdkConfig.appVersion );

        // The four item parameters go in only as a group, and only when an identifier is set and
        // the price is positive. An empty identifier or a price of 0 drops all four.
        if ( ( itemIdentifier.length() != 0 ) && ( itemPrice > 0 ) )
        {
            params.put( "ITEM_IDENTIFIER".toLowerCase(), itemIdentifier );
            params.put( "ITEM_PRICE".toLowerCase(), String.valueOf( itemPrice ) );
            params.put( "ITEM_NAME".toLowerCase(), itemName );
            params.put( "ITEM_IMAGE".toLowerCase(), itemImage );
        }

        // Read as: campaignId is nonzero and (action is i, or action is c, or cross-promo mode is
        // on). The xi and si actions from loadPromotion occur only in cross-promo mode, so they
        // also carry the campaign id.
        if ( ( campaignId != 0 ) && ( ( actionType.equals( "i" ) ) || ( actionType.equals( "c" ) || isCrossPromoAdvertisement() ) ) )
        {
            params.put( "CAMPAIGN_ID".toLowerCase(), String.valueOf( campaignId ) );
            // Only plain i is rewritten, and only when the campaign id was added. The new letter
            // changes the URL path, not the parameters.
            if ( actionType.equals( "i" ) )
            {
                actionType = "r";
            }
        }

        if ( SdkConfig.privileged )
        {
            params.put( "privileged", "1" );
        }

        if ( isCrossPromoAdvertisement() )
        {
            params.put( "ORIENTATION".toLowerCase(), getISOrientationVal() );
        }

        // Must come after every put, because this call turns the map into the final query string.
        String finalParamString = SdkUtils.makeSignedParamString( params, SdkConfig.secretKey );

        StringBuilder promotionUrl;

        // Click URLs are checked first and get the "3." + "0." prefix even outside cross-promo
        // mode. Cross-promo actions get the same "3.0." text from the second branch. Every other
        // action gets "3.1.".
        if ( actionType.equals( "c" ) )
        {
            promotionUrl = new StringBuilder( SdkUtils.getBaseUrl() ).append( "3." ).append( "0." ).append( SdkConfig.appId )
                    .append( actionType ).append( "?" ).append( finalParamString );
        }
        else if ( isCrossPromoAdvertisement() )
        {
            promotionUrl = new StringBuilder( SdkUtils.getBaseUrl() ).append( "3.0." ).append( SdkConfig.appId )
                    .append( actionType ).append( "?" ).append( finalParamString );
        }
        else
        {
            promotionUrl = new StringBuilder( SdkUtils.getBaseUrl() ).append( "3." ).append( "1." ).append( SdkConfig.appId )
                    .append( actionType ).append( "?" ).append( finalParamString );
        }

        return promotionUrl.toString();
    }

    /**
     * Finishes the host activity when the layout's context is one of the two promotion activities.
     * Otherwise it only removes the child views and leaves the layout in its parent.
     */
    public static void close( AppDriverPromotionLayout appDriverPromotionLayout )
    {
        if ( appDriverPromotionLayout.context instanceof AppDriverPromotionActivity )
        {
            ((AppDriverPromotionActivity) appDriverPromotionLayout.context).finish();
        }
        else if ( appDriverPromotionLayout.context instanceof PromotionHostActivity )
        {
            ((PromotionHostActivity) appDriverPromotionLayout.context).finish();
        }
        else
        {
            appDriverPromotionLayout.removeAllViews();
        }
    }

    /**
     * True when some activity resolves an ACTION_VIEW intent for the URL, so a caller can test
     * whether a link can be opened before starting it.
     */
    public static boolean isUriAvailable( Context calleeContext, String url )
    {
        Intent intent;
        boolean uriIsAvailable;

        intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );

        if ( calleeContext.getPackageManager().resolveActivity( intent, 0 ) != null )
        {
            uriIsAvailable = true;
        }
        else
        {
            uriIsAvailable = false;
        }

        return uriIsAvailable;
    }

    /**
     * Runs ConnectionTestTask and blocks the calling thread on get() until the task finishes. Only
     * after that does it configure the WebView and load the URL for the current mode.
     */
    private void loadPromotion()
    {
        final ConnectionTestTask connectionTestTask;

        connectionTestTask = new ConnectionTestTask( this );
        connectionTestTask.execute();
        try
        {
            // The task result is unboxed from Boolean. An interrupted or failed task ends in the
            // catch blocks below, which only log, and no page is loaded.
            boolean bolCanReachServer = ( (Boolean) connectionTestTask.get() ).booleanValue();
            if ( bolCanReachServer )
            {
                String promotionUrl;

                webView.getSettings().setBuiltInZoomControls( true );
                webView.getSettings().setJavaScriptEnabled( true );

                // Cross-wall is checked before interstitial, so when both flags are set the xi URL
                // is used.
                if ( isCrossWall() )
                {
                    promotionUrl = buildUrl( "xi" );
                    webView.getSettings().setLoadWithOverviewMode( true );
                    webView.getSettings().setUseWideViewPort( true );
                }
                else if ( isInterstitial() )
                {
                    promotionUrl = buildUrl( "si" );
                    // Color.alpha(0) evaluates to 0, which as a color value is fully transparent,
                    // so the page shows over whatever is behind the view.
                    webView.setBackgroundColor( Color.alpha( 0 ) );
                    webView.getSettings().setLoadWithOverviewMode( true );
                    webView.getSettings().setUseWideViewPort( true );
                }
                else
                {
                    // Plain mode. buildUrl turns i into r when a campaign id is set.
                    promotionUrl = buildUrl( "i" );
                }

                SdkUtils.logInfo( "promotionUrl: ", promotionUrl );
                webView.loadUrl( promotionUrl );
                webView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY );
            }
            else
            {
                Toast.makeText( this.context, "connection　failed.", Toast.LENGTH_SHORT ).show();
            }
        }
        catch ( InterruptedException e )
        {
            SdkUtils.logError( "AppDriverPromotionLayout", "connection　failed." + e );
        }
        catch ( ExecutionException e )
        {
            SdkUtils.logError( "AppDriverPromotionLayout", "connection　failed." + e );
        }
    }

    /**
     * The WebView and the context are set only when a connection is available. If not, webView and
     * context stay null until showPromotionView finds a connection.
     */
    private void initView( Context context )
    {
        // Each call creates and adds a new WebView. showPromotionView calls this again only when
        // webView is still null.
        if ( isConnectionAvailable() )
        {
            this.setOrientation( LinearLayout.VERTICAL );
            this.context = context;
            this.setLayoutParams( new LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT ) );
            this.webView = new WebView( context );
            this.addView( webView, new LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT ) );
        }
    }

    /**
     * A synchronous GET of the base URL with 5-second connect and read timeouts. Only status 200
     * counts as reachable. Any other status, protocol error or I/O error is logged and gives
     * false.
     */
    private static boolean isServerReachable()
    {
        final HttpClient httpClient;

        boolean bolIsServerReachable;

        httpClient = new DefaultHttpClient();

        final HttpParams httpParams;

        httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout( httpParams, 5000 );
        HttpConnectionParams.setSoTimeout( httpParams, 5000 );

        final HttpGet httpGet;

        httpGet = new HttpGet( SdkUtils.getBaseUrl() );
        try
        {
            int iStatusCode = httpClient.execute( httpGet ).getStatusLine().getStatusCode();
            if ( iStatusCode == HttpStatus.SC_OK )
            {
                bolIsServerReachable = true;
            }
            else
            {
                SdkUtils.logError( "AppDriverPromotionLayout", "connection　failed. status: " + iStatusCode );
                bolIsServerReachable = false;
            }
        }
        catch ( ClientProtocolException e )
        {
            SdkUtils.logException( "AppDriverPromotionLayout", "connection　failed.", e );
            bolIsServerReachable = false;
        }
        catch ( IOException e )
        {
            SdkUtils.logException( "AppDriverPromotionLayout", "connection　failed.", e );
            bolIsServerReachable = false;
        }

        // Reached on every path, because the exceptions above are caught. It releases the client's
        // connections before the result is returned.
        httpClient.getConnectionManager().shutdown();

        return bolIsServerReachable;
    }

    /**
     * Cross-promo modes send cross_media_id and other modes send media_id, so exactly one of the
     * two keys is added.
     */
    private void putMediaParams( SortedMap requestParams )
    {
        if ( isCrossPromoAdvertisement() )
        {
            requestParams.put( "CROSS_MEDIA_ID".toLowerCase(), String.valueOf( getCrossMediaId() ) );
        }
        else
        {
            requestParams.put( "MEDIA_ID".toLowerCase(), String.valueOf( mediaId ) );
        }
    }

    public boolean getClickCampaign()
    {
        return clickCampaign;
    }

    public int getCrossMediaId()
    {
        return crossMediaId;
    }

    public String getISOrientationVal()
    {
        return orientationVal;
    }

    /**
     * This flag decides the media key, whether orientation is sent, the campaign rule and the path
     * prefix in buildUrl.
     */
    public boolean isCrossPromoAdvertisement()
    {
        return ( isCrossWall() || isInterstitial() );
    }

    public boolean isCrossWall()
    {
        return crossWall;
    }

    /**
     * Scans every launcher activity for a matching package name and returns at the first match. An
     * installed app that has no launcher activity counts as not installed.
     */
    public boolean isInstalledApp( Context calleeContext, String packageName )
    {
        boolean bolIsInstalledApp = false;

        final PackageManager packageManager = calleeContext.getPackageManager();
        final Intent intent = new Intent( Intent.ACTION_MAIN );
        intent.addCategory( Intent.CATEGORY_LAUNCHER );

        List<ResolveInfo> launcherActivities = packageManager.queryIntentActivities( intent, 0 );
        if ( launcherActivities != null )
        {
            for ( int i = 0; i < launcherActivities.size(); i++ )
            {
                if ( packageName.equals( launcherActivities.get( i ).activityInfo.packageName ) )
                {
                    bolIsInstalledApp = true;
                    return bolIsInstalledApp;
                }
            }
        }

        return bolIsInstalledApp;
    }

    public boolean isInterstitial()
    {
        return interstitial;
    }

    public void setCampaignId( int campaignId )
    {
        this.campaignId = campaignId;
    }

    public final void setClickCampaign( boolean clickCampaign )
    {
        this.clickCampaign = clickCampaign;
    }

    public void setCrossMediaId( int crossMediaId )
    {
        this.crossMediaId = crossMediaId;
    }

    /**
     * Unboxes the argument, so passing null throws a NullPointerException.
     */
    public void setCrossWall( Boolean crossWall )
    {
        this.crossWall = crossWall.booleanValue();
    }

    public void setISOrientationVal( String orientationVal )
    {
        this.orientationVal = orientationVal;
    }

    public void setIdentifier( String identifier )
    {
        this.identifier = identifier;
    }

    public void setInterstitial( Boolean interstitial )
    {
        this.interstitial = interstitial.booleanValue();
    }

    public void setItemIdentifier( String itemIdentifier )
    {
        this.itemIdentifier = itemIdentifier;
    }

    public void setItemImage( String itemImage )
    {
        this.itemImage = itemImage;
    }

    public void setItemName( String itemName )
    {
        this.itemName = itemName;
    }

    public void setItemPrice( int itemPrice )
    {
        this.itemPrice = itemPrice;
    }

    public void setMediaId( int mediaId )
    {
        this.mediaId = mediaId;
    }

    /**
     * Writes the same field as setCampaignId.
     */
    public void setPromotionId( int promotionId )
    {
        campaignId = promotionId;
    }

    /**
     * Does nothing when no connection is available. Otherwise it builds the view if the
     * constructor skipped that, makes the layout visible, and either launches the click URL or
     * loads the page.
     */
    public void showPromotionView()
    {
        if ( isConnectionAvailable() )
        {
            // webView is null when the constructor's connectivity check failed. This call also
            // sets this.context, which the click branch below needs.
            if ( webView == null )
            {
                initView( getContext() );
            }
            this.setVisibility( View.VISIBLE );
            if ( clickCampaign )
            {
                String promotionUrl = buildUrl( "c" );
                SdkUtils.logInfo( "clickUrl: ", promotionUrl );
                Intent intent = new Intent();
                intent.setAction( Intent.ACTION_VIEW );
                intent.setData( Uri.parse( promotionUrl ) );
                // Starts an external viewer for the click URL. The WebView is not used on this
                // path.
                this.context.startActivity( intent );
            }
            else
            {
                // The client is set before loadPromotion calls loadUrl, so navigation inside the
                // page goes through PromotionWebViewClient.
                webView.setWebViewClient( new PromotionWebViewClient( this ) );
                loadPromotion();
            }
        }
    }

    /**
     * The identifier set here is sent as the identifier parameter on every URL this layout builds.
     */
    public void showPromotionView( int mediaId, String identifier )
    {
        setMediaId( mediaId );
        setIdentifier( identifier );
        showPromotionView();
    }

    public void showPromotionView( Animation animation )
    {
        showPromotionView();
        // Runs after the show call returns, including its blocking checks, and runs even when no
        // connection was found.
        startAnimation( animation );
    }

    /**
     * Adds the identifier plus the user id, MAC address and Android ID from SdkConfig to the given
     * request map.
     */
    private void putDeviceParams(SortedMap requestParams)
    {
        requestParams.put("IDENTIFIER".toLowerCase(), identifier);
        requestParams.put("user", SdkConfig.getUserId());
        requestParams.put("mac", SdkConfig.getMacAddress());
        requestParams.put("androidid", SdkConfig.getAndroidId());
    }

    public static void addDeviceParams(AppDriverPromotionLayout appDriverPromotionLayout, SortedMap requestParams)
    {
        appDriverPromotionLayout.putDeviceParams(requestParams);
    }

    /**
     * Runs ConnectionCheckTask and waits for its result. Interruption or task failure leaves the
     * default of false.
     */
    private boolean checkConnection()
    {
        ConnectionCheckTask connectionCheckTask = new ConnectionCheckTask(this);

        connectionCheckTask.execute();
        boolean bolConnectionAvailable = false;
        try
        {
            bolConnectionAvailable = ((Boolean) connectionCheckTask.get()).booleanValue();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            SdkUtils.logInfo( "AppDriverPromotionLayout", "InterruptedException " + e );
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
            SdkUtils.logInfo( "AppDriverPromotionLayout", "ExecutionException " + e );
        }

        return bolConnectionAvailable;
    }

    /**
     * A non-null SdkConfig.trackingReady (the cached server state) skips the real check entirely.
     */
    private boolean isConnectionAvailable()
    {
        boolean bolIsConnectionAvailable = false;

        if (SdkConfig.trackingReady != null)
        {
            bolIsConnectionAvailable = SdkConfig.trackingReady.booleanValue();
        }
        else
        {
            bolIsConnectionAvailable = checkConnection();
        }

        return bolIsConnectionAvailable;
    }

    /**
     * Returns null when initView has not yet passed its connectivity check.
     */
    public static Context getLayoutContext(AppDriverPromotionLayout appDriverPromotionLayout)
    {
        return appDriverPromotionLayout.context;
    }

    /**
     * The layout argument is ignored; the result depends only on the base URL check.
     */
    public static boolean canReachServer(AppDriverPromotionLayout appDriverPromotionLayout)
    {
        return isServerReachable();
    }

    public static void addMediaParams(AppDriverPromotionLayout appDriverPromotionLayout, SortedMap requestParams)
    {
        appDriverPromotionLayout.putMediaParams(requestParams);
    }
}
