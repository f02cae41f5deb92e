/*
 * Integer codes 0x10 to 0x15 (16 to 21), one per kind of result, each value distinct.
 */
package com.miverel.util;

public class ResultID {

	final public static int RS_GETFILEPATH = 0x0010;

	final public static int RS_SENDMESSAGE = 0x0011;

	final public static int RS_HTTPCONNECT = 0x0012;

	final public static int RS_REPAINT = 0x0013;
	
	final public static int RS_GETCONTENT = 0x0014;
	
	final public static int RS_SETREADERBK = 0x0015;
}
