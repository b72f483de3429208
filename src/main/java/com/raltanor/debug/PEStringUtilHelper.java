/*
 * Formats bytes as two-digit lowercase hex, each followed by a space. For example, bytes 10 and -1
 * give "0a ff ".
 */
package com.raltanor.debug;

public class PEStringUtilHelper {

	public static String bytearrayToPrintString(byte[] inbuf){
		String rtn = "";
		for(int i=0;i<inbuf.length;i++){
			int v = inbuf[i] & 0xFF;
			rtn += v < 16 ? "0" : "";
			rtn += Integer.toHexString(v) + " ";
		}
		
		return rtn;
	}
}
