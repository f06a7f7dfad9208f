/*
 * Client-side SOCKS5 steps over a socket's streams: method negotiation with username/password or
 * an extended method whose reply carries traffic quota, the connect request with reply parsing,
 * and token and user-agent helpers. Callers run authenticate before connectRequest on the same
 * streams and pass one shared request buffer, which each call overwrites. readFully sits under
 * every read and turns an early end of stream into an IOException. Numbers and addresses in
 * replies are decoded through ByteUtils.
 */
package com.cn21.flowcon.sdk;

import android.text.TextUtils;

import com.cn21.flowcon.model.TwoTuple;
import com.cn21.flowcon.utils.DigestUtil;
import com.cn21.flowcon.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * socks5代理
 */
public class Socks5Client {
	/**代理服务器回复*/
	public static class ProxyReply{
		/**
		 * The raw reply byte, where 0 means success. The other fields are filled only on success.
		 */
		public int replyCode;
		public byte addressType;
		public String boundAddress;
		public int boundPort;
		public byte[] extraBytes;
	}
	/**认证时返回的流量信息*/
	public static class FlowQuota {
		/**
		 * Stays -1 unless an extended-method reply was read into this object.
		 */
		public int flowStatus = -1;//流量状态
		public long remainingFlow;//剩余流量
		public long usedFlow;//已使用流量
		public long totalFlow;//总流量
	}

	/**
	 * 构造代理访问服务器令牌值
	 * @return 键值对象：键表示令牌名称， 值表示令牌内容
	 */
	public static TwoTuple<String,String> buildTokenPair(ProxyConfig config,String callbackUrl){
		// Returns null unless the config, app info and order info are all present and the order
		// status is 3. one holds "ua|sessionToken" in plain text; two holds the digest of
		// "ua|orderKey|callbackUrl".
		TwoTuple<String, String> token = null;
		if(config != null && config.appInfo != null
				&& config.orderInfo != null && config.orderInfo.getStatus() == 3){
			token = new TwoTuple<String, String>();
			
			String userToken = config.uaInfo + "|" + config.appInfo.getSessionToken();
			token.one = userToken;
			
			String appOrderToken = config.uaInfo + "|"
			+ config.orderInfo.getKey() + "|" + callbackUrl;
			token.two = DigestUtil.digest(appOrderToken);
		}
		return token;
	}

	/**
	 * 代理服务器进行基于用户名/密码的认证
	 */
	public static int authenticate(byte[] requestBuf, String userName, String password,
			InputStream is, OutputStream os, FlowQuota quota) throws IOException{
		// Returned as is when either credential is empty; every other return value is a byte from
		// the server.
		int replyCode = -7;//默认失败代码
		
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
			return replyCode;
		}
		
		//代理服务器进行握手，请求自定义扩展的认证方式
		requestBuf[0] = 0x05;//Socks5协议
		requestBuf[1] = 0x01;//1种支持的AUTHENTICATE方式
		// Offers only method 0x81, so a standard server answers 0xFF and that value is returned
		// unchanged.
		requestBuf[2] = (byte) 0x81;//0x80为自定义扩展方式，0x01为GSSAPI方式，0x02为用户名/密码
		os.write(requestBuf, 0, 3);
		os.flush();
		readFully(is, requestBuf, 2);
		// The byte is signed, so 0x81 reads back as -127; comparing it with (byte) 0x81 keeps that
		// case matching.
		replyCode = requestBuf[1];
		if(replyCode == 0x02 || replyCode == (byte) 0x81){
			//开始用户名/密码认证的过程
			requestBuf[0] = 0x01;
			// Sub-negotiation layout: version 1, a length byte, the username, a length byte, the
			// password. Each length must fit in one byte, and the buffer must hold 3 plus both
			// lengths.
			byte[] userNameByte = userName.getBytes("UTF-8");
			requestBuf[1] = (byte) userNameByte.length;
			System.arraycopy(userNameByte, 0, requestBuf, 2, userNameByte.length);
			int offset = 2 + userNameByte.length;
			byte[] passwordByte = password.getBytes("UTF-8");
			requestBuf[offset++] = (byte) passwordByte.length;
			System.arraycopy(passwordByte, 0, requestBuf, offset, passwordByte.length);
			offset += passwordByte.length;
			os.write(requestBuf, 0, offset);
			os.flush();
			if(replyCode == 0x02){//普通用户名代理认证
				readFully(is, requestBuf, 2);
			}else{//自定义扩展方式的认证，回复中带有流量信息
				// Reply layout, 19 bytes: version, status, flow status, then remaining flow (4
				// bytes), used flow (4) and total flow (8), all little-endian.
				readFully(is, requestBuf, 19);
				if(quota != null){
					//依次为流量状态、剩余流量、已使用流量、总流量
					quota.flowStatus = requestBuf[2];
					quota.remainingFlow = ByteUtils.readLittleEndianInt(requestBuf, 3, 4);
					quota.usedFlow = ByteUtils.readLittleEndianInt(requestBuf, 7, 4);
					quota.totalFlow = ByteUtils.readLittleEndianLong(requestBuf, 11, 8);
				}
			}
			// The status byte of the sub-negotiation reply; 0 means the credentials were accepted.
			replyCode = requestBuf[1];
		}
		
		return replyCode;
	}
	
	/**
	 * 代理服务器进行连接请求
	 */
	public static ProxyReply connectRequest(byte[] requestBuf, byte command, byte addressType, String domain, int port,
			InputStream is, OutputStream os) throws IOException{
		//服务器进行连接操作
		int offset = 0;
		// Request layout: VER, CMD, RSV, ATYP, address, then a two-byte port.
		requestBuf[offset++] = 0x05;//Socks协议版本号
		requestBuf[offset++] = command;//请求的命令码
		requestBuf[offset++] = 0x00;//RESERVED字段
		//请求的地址类型：1-IP V4 address，3-DOMAINNAME，4-IP V6 address
		requestBuf[offset++] = addressType;
		switch(addressType){
		case 0x01:
			byte[] ipv4 = Inet4Address.getByName(domain).getAddress();
			System.arraycopy(ipv4, 0, requestBuf, offset, ipv4.length);
			offset += ipv4.length;
			break;
		case 0x03:
			byte[] domainByte = domain.getBytes("UTF-8");
			requestBuf[offset++] = (byte) domainByte.length;
			// The count comes back from the length byte just written, and the domain follows it
			// directly.
			System.arraycopy(domainByte, 0, requestBuf, offset, requestBuf[offset - 1]);
			offset += requestBuf[offset - 1];
			break;
		case 0x04:
			byte[] ipv6 = Inet6Address.getByName(domain).getAddress();
			System.arraycopy(ipv6, 0, requestBuf, offset, ipv6.length);
			offset += ipv6.length;
			break;
		}
		// The port is written big-endian; 443 becomes 0x01, 0xBB.
		requestBuf[offset++] = (byte) (port >> 8);
		requestBuf[offset++] = (byte) (port & 0xFF);
		os.write(requestBuf, 0, offset);
		os.flush();
		
		//服务器连接回复部分
		readFully(is, requestBuf, 4);
		ProxyReply reply = new ProxyReply();
		reply.replyCode = requestBuf[1];
		if(requestBuf[1] == 0x00){
			reply.addressType = requestBuf[3];
			switch(requestBuf[3]){
			case 0x01:
				readFully(is, requestBuf, 4);
				reply.boundAddress = ByteUtils.toIpv4String(requestBuf, 0, 4);
				break;
			case 0x03:
				readFully(is, requestBuf, 1);
				// The length byte stays at index 0 and the name is read from index 1, so the
				// String below can use both.
				readFully(is, requestBuf, 1, requestBuf[0]);
				reply.boundAddress = new String(requestBuf, 1, requestBuf[0], "UTF-8");
				break;
			case 0x04:
				readFully(is, requestBuf, 16);
				reply.boundAddress = ByteUtils.toIpv6String(requestBuf, 0, 16);
				break;
			}
			readFully(is, requestBuf, 2);
			// The bound port arrives big-endian in two bytes.
			reply.boundPort = ByteUtils.readBigEndianInt(requestBuf, 0, 2);
			LogUtil.d("代理服务器连接返回的地址和端口：" + reply.boundAddress + "," + reply.boundPort);
			// Command 0x04 gets eight more reply bytes, stored apart from the shared buffer.
			if(command == 0x04){//命令码为0x04时，会多返回8个字节
				reply.extraBytes = new byte[8];
				readFully(is, reply.extraBytes, 8);
			}
		}
		
		return reply;
	}

	/**
	 * 关闭对象的链接通道进行清理工作
	 */
	public static void closeQuietly(Socket closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.log(e);
			}
		}
	}
	
	/**替换UA：按模式匹配替换已有内容，没有匹配时把目标UA追加到最后*/
	public static String replaceUserAgent(String oldUserAgent, String newUserAgent){
		LogUtil.d("旧的UA字符串是：" + oldUserAgent);
		// An empty old UA yields just the new one. A match replaces the first match only. With no
		// match, or on an exception, the new UA is appended after a space. appendReplacement
		// treats $ and backslash in newUserAgent as group syntax.
		String replacedUserAgent = newUserAgent;
		
		try{
			if(!TextUtils.isEmpty(oldUserAgent)){
				Pattern pattern = Pattern.compile("");
				StringBuffer sb = new StringBuffer();
				Matcher matcher = pattern.matcher(oldUserAgent);
				if(matcher.find()){
					matcher.appendReplacement(sb, newUserAgent);
					matcher.appendTail(sb);
					replacedUserAgent = sb.toString();
				}else{//没有找到可替换的对象，则直接加到最后
					replacedUserAgent = oldUserAgent + " " + newUserAgent;
				}
			}
		}catch(Exception e){
			LogUtil.e("", e);
			replacedUserAgent = oldUserAgent + " " + newUserAgent;
		}
		
		return replacedUserAgent;
	}
	
	/**读取指定长度的字节，流提前结束时抛出异常*/
	public static void readFully(InputStream in, byte[] buffer, int len) throws IOException {
		readFully(in, buffer, 0, len);
	}
	
	/**读取指定长度的字节到缓冲区的指定位置，流提前结束时抛出异常*/
	public static void readFully(InputStream in, byte[] buffer, int offset, int len) throws IOException {
		// read may return fewer bytes than asked, so the loop keeps going until len bytes arrive.
		// A return of 0 or -1 before then throws. A len of 0 reads nothing.
		int total = 0;
		int bytesRead = 0;
		while (total < len) {
			bytesRead = in.read(buffer, offset + total, len - total);
			if(bytesRead > 0){
				total += bytesRead;
			}else{
				throw new IOException("socks5认证过程突然断开");
			}
		}
	}
}
