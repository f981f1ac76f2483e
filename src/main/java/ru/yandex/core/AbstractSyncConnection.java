/*
 * Runs one HTTP request for native code and passes its events back on a single Android Handler
 * thread. A concrete subclass does the transfer and reports progress through the package-private
 * didBecomeWritable, didReceiveResponse, didReceiveBodyData and didFinish methods. Each of these
 * fills a pooled GenericMessage and posts it, and handleMessage then calls the matching static
 * native callback with jniHandle. For chunked uploads the caller pushes body pieces with
 * writeToBody and ends with closeWrite; both use the shared bodyQueue. Message objects and 16 KB
 * byte buffers come from two static pools that share one monitor, and handleMessage returns them
 * to those pools.
 */
package ru.yandex.core;

import android.os.Handler;
import android.os.Message;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class AbstractSyncConnection implements Runnable, Comparable<AbstractSyncConnection>, Handler.Callback {
	/**
	 * Size in bytes of every buffer the byte array pool creates.
	 */
	protected static final int CHUNK_SIZE = 16384;

	/**
	 * Lock shared by both pools and by cancel, so cancelling and pool access are serialized
	 * against each other.
	 */
	private static Object reusableMonitor = new Object();
	/**
	 * Both pools build new objects through the factories below; the last argument is the pool size
	 * passed to HttpObjectPool.
	 */
	protected static HttpObjectPool<byte[]> byteArrayPool = new HttpObjectPool<byte[]>(reusableMonitor,
			new ByteArrayFactory(), 50);
	private static HttpObjectPool<GenericMessage> messagePool = new HttpObjectPool<GenericMessage>(reusableMonitor,
			new GenericMessageFactory(), 1000);

	/**
	 * Native peer handle; each native callback receives it, and finalize releases it.
	 */
	protected long jniHandle;
	protected long creationTime;
	protected int timeout;
	protected String method;
	protected URI uri;
	protected boolean chunked;
	protected boolean isRedirectPermitted;
	protected byte[] body;
	protected LinkedBlockingQueue<byte[]> bodyQueue;
	protected Header[] headers;
	private static final int MSG_BECOME_WRITABLE = 0;
	private static final int MSG_RECIEVE_RESPONSE = 1;
	private static final int MSG_RECIEVE_BODY_DATA = 2;
	private static final int MSG_RECIEVE_FINISH = 3;
	/**
	 * Volatile so that a write made by closeWrite on one thread is seen by readers on other
	 * threads.
	 */
	protected volatile boolean bodyWriteClosed = false;
	protected int priority;
	protected boolean isCancelled = false;
	/**
	 * A Handler built with only a callback binds to the looper of the constructing thread, so
	 * every native callback runs on that thread.
	 */
	protected Handler handler = new Handler(this);

	/**
	 * headerValues must be at least as long as headerKeys. A chunked connection ignores body, gets
	 * a fresh queue and at once posts a writable event so that native code can start supplying
	 * data.
	 */
	protected AbstractSyncConnection(long jniHandle, long creationTime, int priority, int timeout, String method, String url, boolean chunked,
			boolean redirects, byte[] body, String[] addParamKeys, String[] addParamValues, String[] headerKeys, String[] headerValues) {
		this.jniHandle = jniHandle;
		this.creationTime = creationTime;
		this.priority = priority;
		this.timeout = timeout;
		this.method = method;
		try {
			// A malformed url is rethrown unchecked, so construction fails instead of leaving uri
			// null.
			this.uri = getURI(url, addParamKeys, addParamValues);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid url:" + url);
		}
		this.chunked = chunked;
		this.isRedirectPermitted = redirects;
		if (chunked) {
			this.body = null;
			bodyQueue = new LinkedBlockingQueue<byte[]>();
			didBecomeWritable();
		} else {
			this.body = body;
			bodyQueue = null;
		}
		headers = new Header[headerKeys.length];
		for (int i = 0; i < headerKeys.length; ++i)
			headers[i] = new BasicHeader(headerKeys[i], headerValues[i]);
	}

	/**
	 * Frees the native peer when the connection is collected.
	 */
	protected void finalize() throws Throwable {
		releaseNative(jniHandle);
		super.finalize();
	}

	public int compareTo(AbstractSyncConnection another) {
		// Higher priority sorts first: priorities 5 and 2 give 2 - 5 = -3, so this one comes
		// first. At equal priority the earlier creationTime comes first, and equal times give 1,
		// never 0.
		return priority == another.priority ? creationTime < another.creationTime ? -1 : 1 : another.priority - priority;
	}

	/**
	 * Once cancelled, events are dropped and only their data buffer is recycled. In both paths the
	 * message is cleared and recycled, and true marks the message as handled.
	 */
	public boolean handleMessage(Message msg) {
		GenericMessage message = (GenericMessage) msg.obj;
		if (isCancelled) {
			if (message.buffer != null) {
				byteArrayPool.recycle(message.buffer);
			}
		} else {
			switch (msg.what) {
			case MSG_BECOME_WRITABLE:
				didBecomeWritable(jniHandle);
				break;

			case MSG_RECIEVE_RESPONSE:
				didReceiveResponse(jniHandle, message.statusCode, message.contentLength, message.headerKeys, message.headerValues);
				break;

			case MSG_RECIEVE_BODY_DATA:
				didReceiveBodyData(jniHandle, message.buffer, message.offset, message.length);
				// The buffer goes back to the pool only after the native call, so native code must
				// copy any data it keeps.
				byteArrayPool.recycle(message.buffer);
				break;

			case MSG_RECIEVE_FINISH:
				didFinish(jniHandle, message.errorCode);
				break;
			}
		}

		// Dropping the array references means a pooled message does not keep old data reachable.
		message.buffer = null;
		message.headerKeys = null;
		message.headerValues = null;
		messagePool.recycle(message);
		return true;
	}

	public void start() {
		HttpEngine.start(this);
	}

	/**
	 * The empty array is the same end marker that closeWrite queues, so anything taking from the
	 * queue sees the body as ended.
	 */
	public void cancel() {
		synchronized (reusableMonitor) {
			isCancelled = true;
			if (chunked) {
				bodyQueue.offer(new byte[] {});
			}
		}
	}

	/**
	 * Only for chunked connections, because bodyQueue is null otherwise; the array is queued as is
	 * and its full length is reported as written.
	 */
	public int writeToBody(byte[] buf) {
		bodyQueue.offer(buf);
		return buf.length;
	}

	public void closeWrite() {
		bodyWriteClosed = true;
		bodyQueue.offer(new byte[] {});
	}

	private static native void didBecomeWritable(long jniHandle);

	private static native void didReceiveResponse(long jniConnection, int statusCode, long contentLength, String[] headers, String[] values);

	private static native void didReceiveBodyData(long jniConnection, byte[] data, int offset, int size);

	private static native void didFinish(long jniHandle, int errorCode);

	private static native void releaseNative(long jniConnection);

	protected static URI getURI(String url, String[] addParamKeys, String[] addParamValues) throws URISyntaxException {
		URI uri = new URI(url);
		if (addParamKeys.length != 0) {
			String scheme = uri.getScheme();
			String userInfo = uri.getRawUserInfo();
			String host = uri.getHost();
			int port = uri.getPort();
			String path = uri.getRawPath();
			String query = uri.getRawQuery();
			String fragment = uri.getRawFragment();
			StringBuilder sb = new StringBuilder();
			if (query != null) {
				sb.append(query);
			}

			for (int i = 0; i < addParamKeys.length; ++i) {
				// The separator is left out only before the first pair when there was no original
				// query.
				if (i != 0 || query != null) {
					sb.append('&');
				}
				sb.append(addParamKeys[i]);
				sb.append('=');
				sb.append(addParamValues[i]);
			}

			StringBuilder res = new StringBuilder();
			if (scheme != null) {
				res.append(scheme);
				res.append("://");
			}

			if (userInfo != null) {
				res.append(userInfo);
				res.append('@');
			}

			if (host != null) {
				res.append(host);
			}

			if (port != -1) {
				res.append(':');
				res.append(port);
			}

			if (path != null) {
				res.append(path);
			}

			if (sb.length() > 0) {
				res.append('?');
				res.append(sb.toString());
			}

			if (fragment != null) {
				res.append('#');
				res.append(fragment);
			}
			uri = new URI(res.toString());
		}
		return uri;
	}

	/**
	 * Flattens a header map into parallel key and value arrays. A null key, such as the status
	 * line entry in HttpURLConnection header maps, becomes "". Several values are joined with ";
	 * ", so ["a","b"] gives "a; b", and an empty list gives "".
	 */
	static String[][] convertHeadersToJni(Map<String, List<String>> headers) {
		String[] headerKeys = new String[headers.size()];
		String[] headerValues = new String[headers.size()];
		int i = 0;
		for (Map.Entry<String, List<String>> it : headers.entrySet()) {
			headerKeys[i] = it.getKey();
			if (headerKeys[i] == null) {
				headerKeys[i] = "";
			}
			if (!it.getValue().isEmpty()) {
				List<String> list = it.getValue();
				if (list.size() == 1) {
					headerValues[i] = list.get(0);
				} else {
					Iterator<String> iter = list.iterator();
					StringBuilder sb = new StringBuilder();
					sb.append(iter.next());
					while (iter.hasNext()) {
						sb.append("; ");
						sb.append(iter.next());
					}
					headerValues[i] = sb.toString();
				}
			} else {
				headerValues[i] = "";
			}
			++i;
		}
		return new String[][] { headerKeys, headerValues };
	}

	/**
	 * Producer-side entry points: each fills a pooled message and posts it to the handler thread
	 * instead of calling native code directly.
	 */
	void didBecomeWritable() {
		GenericMessage message = messagePool.obtain();
		handler.sendMessage(handler.obtainMessage(MSG_BECOME_WRITABLE, message));
	}

	void didReceiveResponse(int statusCode, long contentLength, Map<String, List<String>> headers) {
		String[][] result = convertHeadersToJni(headers);
		String[] headerKeys = result[0];
		String[] headerValues = result[1];
		GenericMessage message = messagePool.obtain();
		message.statusCode = statusCode;
		message.contentLength = contentLength;
		message.headerKeys = headerKeys;
		message.headerValues = headerValues;
		handler.sendMessage(handler.obtainMessage(MSG_RECIEVE_RESPONSE, message));
	}

	/**
	 * Ownership of buffer passes to the handler, which returns it to byteArrayPool after delivery,
	 * so the caller must not reuse it after this call.
	 */
	void didReceiveBodyData(byte[] buffer, int offest, int length) {
		GenericMessage message = messagePool.obtain();
		message.buffer = buffer;
		message.offset = offest;
		message.length = length;
		handler.sendMessage(handler.obtainMessage(MSG_RECIEVE_BODY_DATA, message));
	}

	void didFinish(int errorCode) {
		GenericMessage message = messagePool.obtain();
		message.errorCode = errorCode;
		handler.sendMessage(handler.obtainMessage(MSG_RECIEVE_FINISH, message));
	}

	/**
	 * One reusable carrier for all four event kinds; only the fields that belong to the message's
	 * what code are filled in.
	 */
	private static class GenericMessage {
		int statusCode;
		long contentLength;
		String[] headerKeys;
		String[] headerValues;

		byte[] buffer;
		int offset;
		int length;

		int errorCode;

	}

	private static class ByteArrayFactory implements HttpObjectPoolFactory<byte[]> {
		@Override
		public byte[] newObject() {
			return new byte[CHUNK_SIZE];
		}

	}

	private static class GenericMessageFactory implements HttpObjectPoolFactory<GenericMessage> {
		@Override
		public GenericMessage newObject() {
			return new GenericMessage();
		}

	}
}
