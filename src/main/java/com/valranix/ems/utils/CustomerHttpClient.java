package com.valranix.ems.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 全局共用的HttpClient，带连接池和超时
 */
public class CustomerHttpClient {
	private static final int TIMEOUT = 15 * 1000;
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
			httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager())
					.setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}
}
