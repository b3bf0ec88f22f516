/*
 * Logging entry points named after the Android log levels. All five methods have empty bodies, so
 * every LogI, LogD, LogW, LogE and LogV call does nothing and its message is dropped.
 */
package ic.buzzebeeslib.util;

public class LogUtil {
	//=====================log.i==========================
	public static void LogI(String tag, String msg)	{
	}

	//=====================log.d==========================
	public static void LogD(String tag, String msg)	{
	}

	//=====================log.w==========================
	public static void LogW(String tag, String msg)	{
	}

	//=====================log.e==========================
	public static void LogE(String tag, String msg)	{
	}

	//=====================log.v==========================
	public static void LogV(String tag, String msg)	{
	}
}
