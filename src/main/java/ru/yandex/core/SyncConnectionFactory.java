/*
 * Builds every connection native code requests as a URLConnectionImpl, passing the request
 * arguments through unchanged.
 */
package ru.yandex.core;

public class SyncConnectionFactory {
	public static AbstractSyncConnection create(long jniHandle, long creationTime, int priority, int timeout, String method,
			String url, boolean chunked, boolean redirects, byte[] body, String[] addParamKeys, String[] addParamValues, String[] headerKeys,
			String[] headerValues) {
		return new URLConnectionImpl(jniHandle, creationTime, priority, timeout, method, url, chunked, redirects, body, addParamKeys,
				addParamValues, headerKeys, headerValues);
	}
}
