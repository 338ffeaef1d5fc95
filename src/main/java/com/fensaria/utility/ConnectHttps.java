/*
 * Posts form-encoded requests to game web servers and returns each reply as one string decoded
 * from Big5. GetHttpNicknameForRegister builds its URL from GameConfig and the language setting,
 * while igsPostAndGetFromServer posts signed data with the cookies field as its Cookie header. The
 * static helpers work on a connection the caller has already opened: one sends a body and reads
 * the reply, the other gathers Set-Cookie headers. The three request methods catch every exception
 * and return "-101", "-100" or "" instead.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class ConnectHttps extends Activity {
	private String LogTag = "ConnectHttps";	
	/**
	 * Sent as-is as the Cookie header by igsPostAndGetFromServer; nothing in this class assigns
	 * it.
	 */
	public String cookies;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public String GetHttpNicknameForRegister(String lc, String Nickname, int AvatraNo)
	{
	String NicknameCreatorUrl = GameConfig.GetInstance().NICKNAME_REGISTER_URL;
	// Language 0 adds lang=EN before lc, so base "U" and lc "x" give "U&lang=EN&lc=x"; only '&'
	// separators are added, so the base URL needs its own '?'.
	if (MultiLanguage.GetInstance().GetLanguage() == 0)
	{
		NicknameCreatorUrl += "&lang=EN";
	}
	String NicknameCreatorUrl2 = NicknameCreatorUrl+"&lc="+lc;		
	String NicknameCreatorReferer = GameConfig.GetInstance().NICKNAME_REFERER_URL;
	LogMgr.LogDebug(LogTag, "GetHttpNicknameForRegister-> : " + NicknameCreatorReferer);   	

    try {  
    	URL connectURL = new URL(NicknameCreatorUrl2);
        HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();
		conn.setConnectTimeout(20000);	
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("Referer", NicknameCreatorReferer);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		conn.connect();		
		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		
		// The nickname is percent-encoded from its Big5 bytes, matching the Big5 decoding of the
		// reply; the avatar number goes in as a plain decimal.
		String urlParameters = "f_strNickname="+URLEncoder.encode(Nickname, "Big5")+"&f_nAvatraNo="+AvatraNo;;
		        
		// writeBytes keeps only the low byte of each char, which loses nothing here because the
		// encoded body is all ASCII.
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "Big5"));
		String sb = "";
		String reLine = null;
		
		// readLine drops line breaks, so a two-line reply "a" and "b" comes back as "ab".
		while ((reLine = br.readLine()) != null) {
		    sb +=reLine;
		}
		br.close();
		br = null;
		return sb;
        }  
        catch (Exception e) {
        	Log.e(getClass().getName(), String.valueOf(e.getMessage()));  
        	try
        	{
        		// error code for a failed request
        		return "-101";
		}
        	catch (Exception e2) {
			}
        }  
        return null;
	}	
	/**
	 * Sends https in the default charset (UTF-8 on Android) and reads a Big5 reply; conn must
	 * already allow output, and any exception, including the one raised when it does not, gives
	 * "-100".
	 */
	public static String GetReturnStringFromHttp(String https,
			HttpsURLConnection conn) {
		String strReturn = "";

		try {
			byte[] entitydata = https.getBytes();
			OutputStream os = conn.getOutputStream();
			os.write(entitydata);
			os.flush();
			os.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "Big5"));
			String sb = "";
			String reLine = null;

			while ((reLine = br.readLine()) != null) {
				sb += reLine;
			}
			br.close();
			br = null;

			strReturn = sb;
		} catch (Exception e) {
			return "-100";
		}
		return strReturn;
	}
	// Collects all Set-Cookie header values, each followed by ';'
	public static String getCookies(HttpsURLConnection conn)
	{
		StringBuffer sb = new StringBuffer();
		int n = 0;
		// Index 0 is the status line, whose key is null, so it is skipped; the loop stops at the
		// first index with no value, so Set-Cookie values "a=1" and "b=2" give "a=1;b=2;".
		while (true) {
			String field = conn.getHeaderField(n);
			if (field == null)
				break;
			String key = conn.getHeaderFieldKey(n);
			if ((key != null) && (key.equalsIgnoreCase("set-cookie"))) {
				sb.append(field + ";");
			}
			n++;
		}
		return sb.toString();
	}
	
	
	/**
	 * The four values go into the body exactly as given; a non-HTTPS strURL fails the cast, and
	 * that or any other failure returns "".
	 */
	public String igsPostAndGetFromServer(String strURL, String Data, String Sign, String StartID, String UserID)
	{
		String strReturnValue = "";	   
	      try {         
			String urlParameters = "f_strSignedData="+Data+"" + "&"
					+ "f_strSignature="+Sign+"" + "&"
					+ "f_strStartID="+StartID+"" + "&"
					+ "f_strUserID="+UserID+"";
					
     		URL url = new URL(strURL);
     		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
     		conn.setRequestMethod("POST");
     		conn.setConnectTimeout(20000);
     		conn.setDoOutput(true);
     		conn.setDoInput(true);
     		conn.setRequestProperty("Cookie", cookies);
     		conn.connect();
     		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
     		wr.writeBytes(urlParameters);
     		wr.flush();
     		wr.close();
     		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "Big5"));
     		String sb = "";
     		String reLine = null;
     		while ((reLine = br.readLine()) != null) {
     			sb += reLine;
     		}
     		br.close();
     		strReturnValue = sb;
	      } catch (Exception e) {
	          Log.e("$$$ iAP $$$", "iAP connect server error ");
	      }
	    return strReturnValue;
	}

}
