/*
 * Performs one HTTP exchange with HttpURLConnection, using the request fields inherited from
 * AbstractSyncConnection. run sends the headers, then either a chunked body streamed from
 * bodyQueue, a fixed-length body, or no body. It then reports the status and headers, passes body
 * data in pooled buffers, and ends with didFinish. isCancelled is checked between blocking steps,
 * and flattenByteQueue joins queued chunks into single writes.
 */
package ru.yandex.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;

public class URLConnectionImpl extends AbstractSyncConnection {

  URLConnectionImpl(final long id, final long expire, final int priority,
      final int timeout, final String method, final String url,
      final boolean chunked, final boolean followRedirects,
      final byte[] body, final String[] keys, final String[] vals,
      final String[] headerKeys, final String[] headerVals) {
    super(id, expire, priority, timeout, method, url, chunked, followRedirects,
        body, keys, vals, headerKeys, headerVals);
  }

  @Override
  public void run() {
    // Once past this check, the finally block always runs, so didFinish is still called after any
    // early return on cancellation.
    if (!isCancelled) {
      HttpURLConnection connection = null;
      int respCode = -1;
      OutputStream out = null;
      InputStream in = null;
      try {
        final URL url;
        url = new URL(uri.toASCIIString());
        connection = (HttpURLConnection) url.openConnection();
        connection.setAllowUserInteraction(false);
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        for (final Header h : headers) {
          connection.setRequestProperty(h.getName(), h.getValue());
        }
        if (isCancelled) {
          return;
        }
        connection.setDoInput(true);
        // Chunked mode takes precedence even when body is null; a non-empty body on its own gets a
        // fixed length; otherwise nothing is written.
        if (chunked || (body != null) && (body.length > 0)) {
          if (chunked) {
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            connection.connect();
            if (isCancelled) {
              return;
            }
            out = connection.getOutputStream();
            // Each pass blocks until at least one chunk is queued and then writes everything
            // queued so far; the loop ends once bodyWriteClosed is set.
            while (!bodyWriteClosed && !isCancelled) {
              byte[] bodyChunk = flattenByteQueue(bodyQueue, true);
              if (bodyChunk.length > 0) {
                out.write(bodyChunk);
                out.flush();
              }
            }
            if (isCancelled) {
              out.close();
              return;
            } else {
              // This drain does not wait, so it picks up chunks queued after the last pass; an
              // empty queue writes zero bytes.
              byte[] lastChunk = flattenByteQueue(bodyQueue, false);
              out.write(lastChunk);
              out.flush();
              out.close();
              out = null;
            }
          } else {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.connect();
            out = connection.getOutputStream();
            out.write(body);
            out.flush();
            out.close();
            out = null;
          }
        } else {
          connection.connect();
        }
        if (isCancelled) {
          return;
        }
        respCode = connection.getResponseCode();
        if (isCancelled) {
          return;
        }
        final Map<String, List<String>> respHeaders =
            connection.getHeaderFields();
        // a redirect to another host is refused unless redirects are permitted
        final String original_url_host = url.getHost();
        // HttpURLConnection may have followed a redirect, so the host of the final URL is compared
        // with the requested one. On refusal, didReceiveResponse is skipped and the finally block
        // reports -2.
        if (isRedirectPermitted
            || original_url_host.equals(connection.getURL().getHost())) {
          didReceiveResponse(respCode, connection.getContentLength(),
              respHeaders);
        } else {
          respCode = -2;
          return;
        }
        try {
          in = connection.getInputStream();
        } catch (final IOException e) {
          // no readable body, reported as a failed exchange
          respCode = -1;
          return;
        }
        if (isCancelled) {
          return;
        }
        // Each buffer comes from byteArrayPool and is handed to didReceiveBodyData; only the
        // buffer from the final read, which is empty or cancelled, is recycled here.
        while (!isCancelled) {
          byte[] buf = byteArrayPool.obtain();
          int bytesRead = in.read(buf, 0, 16384);
          if ((bytesRead < 0) || isCancelled) {
            byteArrayPool.recycle(buf);
            break;
          } else {
            didReceiveBodyData(buf, 0, bytesRead);
          }
        }
      } catch (final MalformedURLException e) {
        // After an exception, respCode keeps its last value: -1 if the failure came before the
        // status was read, otherwise the real status.
        Log.e("HttpNativeExchange", "MalformedURLException: " + uri);
      } catch (final IOException e) {
        Log.e("HttpNativeExchange",
            e.getClass().toString() + " " + e.getMessage() + " on: " + uri);
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (IOException ex) {
            Log.d("HttpNativeExchange", "out.close error");
          }
        }
        if (in != null) {
          try {
            in.close();
          } catch (IOException ex) {
            Log.d("HttpNativeExchange", "in.close error");
          }
        }
        if (connection != null) {
          connection.disconnect();
        }
        didFinish(respCode);
      }
    }
  }

  /**
   * Concatenates the queued chunks in queue order, so chunks of 3 and 5 bytes become one 8-byte
   * array. With canWait it first blocks for one chunk; an interrupt during that wait returns an
   * empty array.
   */
  private byte[] flattenByteQueue(final LinkedBlockingQueue<byte[]> queue,
      final boolean canWait) {
    final ArrayList<byte[]> byteArrayList = new ArrayList<byte[]>();
    byte[] res;
    if (canWait) {
      final byte[] first;
      try {
        first = queue.take();
      } catch (InterruptedException e) {
        res = new byte[0];
        return res;
      }
      byteArrayList.add(first);
    }
    queue.drainTo(byteArrayList);
    int len = 0;
    for (byte[] elem : byteArrayList) {
      len = len + elem.length;
    }
    res = new byte[len];
    int offset = 0;
    for (byte[] elem : byteArrayList) {
      System.arraycopy(elem, 0, res, offset, elem.length);
      offset = offset + elem.length;
    }
    return res;
  }
}
