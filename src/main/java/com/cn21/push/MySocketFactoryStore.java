package com.cn21.push;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * MQTT 连接用的 SocketFactory：ssl:// 地址用默认 SSL SocketFactory，其它用带超时的普通 socket。
 */
public class MySocketFactoryStore {

	public static SocketFactory getSocketFactory(int timeoutMillis, String serverUri, MqttConnectOptions options) {
		if (serverUri != null && serverUri.startsWith("ssl://")) {
			return SSLSocketFactory.getDefault();
		}
		return new TimeoutSocketFactory(SocketFactory.getDefault(), timeoutMillis);
	}

	private static class TimeoutSocketFactory extends SocketFactory {
		private final SocketFactory base;
		private final int timeout;

		TimeoutSocketFactory(SocketFactory base, int timeout) {
			this.base = base;
			this.timeout = timeout;
		}

		@Override
		public Socket createSocket() throws IOException {
			Socket s = base.createSocket();
			// Every socket this factory makes gets the read timeout here, because each host/port
			// overload below starts from this no-argument method.
			s.setSoTimeout(timeout);
			return s;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			Socket s = createSocket();
			// The same value caps the connect, so timeoutMillis 30000 allows 30 s to connect and
			// then 30 s for each blocking read.
			s.connect(new InetSocketAddress(host, port), timeout);
			return s;
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			Socket s = createSocket();
			// Binds to the requested local address and port before connecting, so the connection
			// leaves from that interface.
			s.bind(new InetSocketAddress(localHost, localPort));
			s.connect(new InetSocketAddress(host, port), timeout);
			return s;
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			Socket s = createSocket();
			s.connect(new InetSocketAddress(host, port), timeout);
			return s;
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			Socket s = createSocket();
			s.bind(new InetSocketAddress(localAddress, localPort));
			s.connect(new InetSocketAddress(address, port), timeout);
			return s;
		}
	}
}
