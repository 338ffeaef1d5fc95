/*
 * Writes debug log lines only after Init has turned the debug flag on. Each line uses either the
 * tag given to Init or a tag the caller supplies.
 */
package com.fensaria.utility;

import android.util.Log;

public class LogMgr {
	private static String m_LogTag = "";
	private static boolean m_IsDebug = false;
	
	public static String GetLogTag()
	{
		return m_LogTag;
	}
	
	public static boolean GetIsDebug()
	{
		return m_IsDebug;
	}
	
	public static void Init(String LogTag, boolean IsDebug)
	{
		m_LogTag = LogTag;
		m_IsDebug = IsDebug;
	}
	
	public static void LogDebug(String msg)
	{
		if(GetIsDebug())
		{
			Log.d(GetLogTag(), msg);
		}
	}
	
	public static void LogDebug(String Tag, String msg)
	{
		if(GetIsDebug())
		{
			Log.d(Tag, msg);
		}
	}
}
