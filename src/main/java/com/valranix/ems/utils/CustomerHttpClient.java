/*
 * Lazily builds one shared Apache HttpClient with a pooling connection manager and fixed timeouts,
 * and hands that same client to every caller.
 */
package com.valranix.ems.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 全局共用的HttpClient，带连接池和超时。服务器地址是http，只注册http，
 * 不去加载系统里旧版本org.apache.http的SSL类。
 */
public class CustomerHttpClient {
	/**
	 * 15000 ms applies to three limits: opening a connection, waiting for a pooled connection and
	 * waiting for socket data.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static HttpClient httpClient;

	/**
	 * synchronized, so two threads making the first call cannot build two clients; later calls
	 * only return the field.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// Because only "http" has a socket factory, a request to an https address finds no
			// scheme to connect with and fails.
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
			// The pooling manager keeps its default pool sizes, since only the registry is passed
			// to it.
			httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(registry))
					.setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}
}
