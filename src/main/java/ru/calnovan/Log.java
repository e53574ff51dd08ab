/*
 * Tagged console logging gated by the constant doLog, sending debug and warning lines to standard
 * output and errors to standard error.
 */
package ru.calnovan;

public class Log {

	final static boolean doLog = true;
	
	public static void d(String tag, String fmt) {
		// The message is passed as a %s argument, so a '%' in it prints literally.
		if (doLog)
			System.out.printf("D [%s] %s\n", tag, fmt);
	}

	public static void w(String tag, String fmt) {
		if (doLog)
			System.out.printf("W [%s] %s\n", tag, fmt);
	}

	public static void e(String tag, String fmt) {
		if (doLog)
			System.err.printf("E [%s] %s\n", tag, fmt);
	}
	
	public static void e(String tag, Exception e) {
		if (doLog) {
			System.err.printf("E [%s] %s\n", tag, e.toString());
			e.printStackTrace(System.out);
		}
	}
}
