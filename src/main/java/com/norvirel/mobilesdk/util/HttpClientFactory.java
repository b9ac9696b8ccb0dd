/*
 * Single place where the Apache HttpClient is built, through httpclient's HttpClients factory;
 * each call returns a new client.
 */
package com.norvirel.mobilesdk.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientFactory {

	/**
	 * A client that honours the system's proxy and TLS trust settings.
	 */
	public static HttpClient createHttpClient() {
		return HttpClients.createSystem();
	}
}
