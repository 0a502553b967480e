/*
 * Maps protocol result codes to string resource IDs by reflection. Each code constant's name,
 * minus its 10-character WPROTOCOL_ prefix, names a field in R.string. The private constants are
 * read only through switchResult.
 */
package com.garralio.fastmeeting.util;

import com.garralio.fastmeeting.R;

import java.lang.reflect.Field;

public class ProtocolError {
	
	/**
	 * Names must keep the WPROTOCOL_ prefix and, after it, match an R.string field, since
	 * switchResult derives the string name from them.
	 */
	private static final int WPROTOCOL_RESULT_UNKNOWN = 0x1001;		
	private static final int WPROTOCOL_RESULT_EXCEPTION = 0x1002;
	private static final int WPROTOCOL_RESULT_SERVERERROR = 0x1003;
	private static final int WPROTOCOL_RESULT_INVALIDSESSION = 0x1004;
	private static final int WPROTOCOL_RESULT_USERNOTFOUND = 0x1005;
	private static final int WPROTOCOL_RESULT_VERIFYFAILED = 0x1006;
	private static final int WPROTOCOL_RESULT_ACCESSDENIED = 0x1007;
	private static final int WPROTOCOL_RESULT_INVALIDARG = 0x1008;
	private static final int WPROTOCOL_RESULT_NOWMAINTENANCE = 0x1009;
	private static final int WPROTOCOL_RESULT_TOOACCESS = 0x100A;
	private static final int WPROTOCOL_RESULT_FILENOTFOUND = 0x2001;
	private static final int WPROTOCOL_RESULT_LISTNOTFOUND = 0x2002;
	private static final int WPROTOCOL_RESULT_LISTEXISTED = 0x2003;
	private static final int WPROTOCOL_RESULT_CHANNELNOTFOUND = 0x2004;
	private static final int WPROTOCOL_RESULT_FILEUPLOADING = 0x2005;
	private static final int WPROTOCOL_RESULT_FILEOVERSIZE = 0x2006;
	private static final int WPROTOCOL_RESULT_FILENOTUPLOADED = 0x2007;
	private static final int WPROTOCOL_RESULT_FILEEXISTED = 0x2008;
	private static final int WPROTOCOL_RESULT_PASSWORDERROR = 0x2101;
	private static final int WPROTOCOL_RESULT_ROOMNOTFOUND = 0x2102;
	private static final int WPROTOCOL_RESULT_ROOMOVERFLOW = 0x2103;
	private static final int WPROTOCOL_RESULT_APPMISMATCH = 0x2104;
	private static final int WPROTOCOL_RESULT_SRVMISMATCH = 0x2105;	
	private static final int WPROTOCOL_RESULT_SRVNOTFOUND = 0x2106;
	private static final int WPROTOCOL_RESULT_SRVOVERFLOW = 0x2107;
	private static final int WPROTOCOL_RESULT_USEREXISTED = 0x2108;	
	private static final int WPROTOCOL_RESULT_NEEDROOMPASSWORD = 0x2109;	
	private static final int WPROTOCOL_RESULT_ROOMLOCKED = 0x210A;	
	private static final int WPROTOCOL_RESULT_ROOMOVERTIME = 0x210B;	
	private static final int WPROTOCOL_RESULT_ROOMOFF = 0x210C;	
	private static final int WPROTOCOL_RESULT_DENYKNOCK = 0x210D;
	private static final int WPROTOCOL_RESULT_MULTIDENYKNOCK = 0x210E;
	private static final int WPROTOCOL_RESULT_SERVERCASFAILED = 0x210F;
	private static final int WPROTOCOL_RESULT_SRVNOSTART = 0x2110;	
	private static final int WPROTOCOL_RESULT_SRVSTOPED = 0x2111;	
	private static final int WPROTOCOL_RESULT_NEEDPAYMENT = 0x2112;	
	private static final int WPROTOCOL_RESULT_PRODUCTSRVSTOPED = 0x2113;
	private static final int WPROTOCOL_RESULT_USERPWDLOG = 0x2116;
	
	
	public static int switchResult(int mResult) {

		// Kept when no constant matches the code.
		int msg = R.string.RESULT_UNKNOWN;

		Class<?> c = ProtocolError.class;
		Field[] fields = c.getDeclaredFields();
		// Scans every declared field. A value match turns, for example,
		// WPROTOCOL_RESULT_ROOMNOTFOUND (0x2102) into R.string.RESULT_ROOMNOTFOUND. The loop does
		// not stop at a match, so with duplicate values the last match wins. A field that cannot
		// be read as an int, or has no string counterpart, throws; the exception is printed and
		// the field is skipped.
		for (int i = 0; i < fields.length; i++) {
			try {
				if (fields[i].getInt(c) == mResult) {
					Class<?> t = R.string.class;
					Field field = t.getDeclaredField(fields[i].getName()
							.substring(10));
					msg = field.getInt(t);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
}
