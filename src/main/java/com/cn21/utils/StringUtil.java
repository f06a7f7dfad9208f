package com.cn21.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import android.util.Log;

public class StringUtil {
	
	/**
	 * Reads 1024 chars at a time until end of stream. If an IOException occurs, it returns
	 * whatever was read so far. The finally block closes the reader, and with it the given stream.
	 */
	public static String InputStream2String(InputStream is) {
		StringBuilder fileData = new StringBuilder(1024);  
		BufferedReader reader=null;;  
		reader = new BufferedReader(new InputStreamReader(is)); 
		try {
			char[] buf=new char[1024]; 
			int numRead=0;  
			while((numRead=reader.read(buf, 0, buf.length))!=-1){  
			    fileData.append(buf, 0, numRead);  
			}  	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	        if (reader != null) {  
	            try {  
	                reader.close();  
	            } catch (IOException e) {
	            	
	            }  
	        }  
		}

		return fileData.toString();
	}
	
	public static InputStream String2InputStream(String str) {
		// getBytes() with no argument uses the platform default charset, so callers must decode
		// with that same charset.
		ByteArrayInputStream stringInputStream = new ByteArrayInputStream(str.getBytes());
		return stringInputStream;
	}
	
	public static boolean WriteToOutputStream(String data,OutputStream os){
		boolean bRet = false;
		try {
			// Neither flushes nor closes os; that stays the caller's job, and only the success of
			// this single write is reported.
			os.write(data.getBytes());
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static String Unicode2UTF8(String dataStr) {
		int index = 0;
		final StringBuffer buffer = new StringBuffer();
		while (index < dataStr.length()) {
			if (index <= dataStr.length() - 6 && "\\u".equals(dataStr.substring(index, index + 2))) {
				char letter = (char) Integer.parseInt(dataStr.substring(index + 2, index + 6), 16); // 16进制parse整形字符串。
				buffer.append(letter);
				index += 6;
				continue;
			}
			buffer.append(dataStr.charAt(index));
			index++;
		}
		return buffer.toString();
	}
	public static String enCode(String s) {  
	    String s2 = "";  
	    if (s == null) {  
	      return s2;  
	    } else {  
	      for (int i = 0; i < s.length(); i++) {  
	        int ch = (int)s.charAt(i);  
	        s2 = s2 + "\\u";  
	        String s3 = Integer.toHexString(ch & 0xffff);  
	        for (int m = s3.length(); m < 4; m++) {  
		        s2 = s2 + "0";  
	        }  
	        s2 = s2 + s3;  
	      }  
	      return s2;  
	    }  
	}
	
	public static String charsetConvert(String str ,String scharset, String tcharset){
		String strRet = "";
		if(isEmpty(str)){
			return strRet;
		} else{
			try{
				// Encodes with the source charset and decodes those bytes with the target charset;
				// on any failure, such as an unknown charset name, the input is returned
				// unchanged.
				strRet = new String(str.getBytes(scharset),tcharset);
			} catch(Exception e){
				strRet = str;
				Log.d("StringUtil", "charsetConvert:" + e);
			}
		}
		return strRet;
	}
	
	public static boolean isEmpty(String str){
		boolean bret = false;
		// Whitespace-only strings count as empty.
		if(str == null || str.trim().length() == 0){
			bret = true;
		} 
		return bret;
	}
}
