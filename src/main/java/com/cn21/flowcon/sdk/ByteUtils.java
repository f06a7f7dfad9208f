/*
 * Converts raw bytes from a buffer into dotted IPv4 text, colon-grouped hexadecimal IPv6 text, and
 * integers read in big-endian or little-endian order. Each method reads length bytes starting at
 * offset. Instead of throwing on a bad range it logs the exception and returns a fixed fallback:
 * the -1 dotted string, an empty string, or zero.
 */
package com.cn21.flowcon.sdk;

import com.cn21.flowcon.utils.DigestUtil;
import com.cn21.flowcon.utils.LogUtil;

/**
 * 字节的工具类
 */
public class ByteUtils {
	
	/**将字节数组转换成IPv4的地址字符串*/
	public static String toIpv4String(byte[] bytes, int offset, int length) {
		if(length == 4){
			try{
				StringBuilder sb = new StringBuilder("");
				for (int i = offset, maxI = offset + length; i < maxI; i++) {
					sb.append(bytes[i] & 0xFF);
					if (i < maxI - 1) {
						sb.append(".");
					}
				}
				return sb.toString();
			}catch(Exception e){
				LogUtil.e("", e);
			}
		}
		return "-1.-1.-1.-1";
	}
	
	/**将字节数组转换成IPv6的地址字符串*/
	public static String toIpv6String(byte[] bytes, int offset, int length) {
		if(length == 16){
			try{
				String ipv6 = DigestUtil.toHex(bytes, offset, length);
				StringBuilder sb = new StringBuilder(ipv6);
				// A colon goes after every fourth hex digit. symbols counts the colons already
				// inserted, so each later insert index shifts right by one. For a 32-character hex
				// string, seven colons give eight groups such as "2001:0db8:...".
				for (int i = 4, maxI = 32, symbols = 0; i < maxI; i += 4, symbols++) {
					sb.insert(i + symbols, ":");
				}
				return sb.toString();
			}catch (Exception ex){
				LogUtil.e("", ex);
			}
		}
		return "";
	}

	/**大端的字节转换成整数值（低位在后，高位在前）*/
	public static int readBigEndianInt(byte[] bytes, int offset, int length) {
		int amount = 0;
		try {
			for (int i = offset, maxI = offset + length; i < maxI; i++) {
				// The first byte gets the highest shift. Example with length 2 and bytes 01 02: (1
				// << 8) | 2 = 258.
				amount |= (bytes[i] & 0xff) << ((length - (i - offset) - 1) * 8);
			}
		} catch (Exception e) {
			LogUtil.e("字节数组转换成功数字（低位在后，高位在前）失败", e);
			amount = 0;
		}
		return amount;
	}
	
	/**小端的字节转换成整数值（低位在前，高位在后）*/
	public static int readLittleEndianInt(byte[] bytes, int offset, int length) {
		int amount = 0;
		try {
			for (int i = offset, maxI = offset + length; i < maxI; i++) {
				// The first byte gets shift 0. Example with bytes 01 02: 1 | (2 << 8) = 513. With
				// four bytes and a last byte of 0x80 or more, the int comes out negative.
				amount |= (bytes[i] & 0xff) << ((i - offset) * 8);
			}
		} catch (Exception e) {
			LogUtil.e("字节数组转换成功数字（低位在前，高位在后）失败", e);
			amount = 0;
		}
		return amount;
	}
	
	/**小端的字节转换成整数值（低位在前，高位在后）*/
	public static long readLittleEndianLong(byte[] bytes, int offset, int length) {
		long amount = 0;
		try {
			for (int i = offset, maxI = offset + length; i < maxI; i++) {
				// The cast to long comes before the shift, so bytes five to eight land in bits 32
				// to 63 instead of wrapping inside an int.
				amount |= ((long) (bytes[i] & 0xff)) << ((i - offset) * 8);
			}
		} catch (Exception e) {
			LogUtil.e("字节数组转换成功数字（低位在前，高位在后）失败", e);
			amount = 0;
		}
		return amount;
	}
	
}
