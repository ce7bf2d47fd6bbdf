/*
 * Debug thread that fetches a single HTTPS page and logs the total bytes read, plus up to the
 * first 100 bytes of the response as text.
 */
package com.google.android.clockwork.home.proxy;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Debugging thread that issues HttpS requests.
 */
public class HttpRequestTestThread extends Thread {

  @Override
  public void run() {
    try {
      URL url = new URL("https://www.google.com");

      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, null, new SecureRandom());
      // Replaces the process-wide default factory for every later HttpsURLConnection, not only
      // this one; null key and trust managers select the platform defaults.
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

      InputStream is = null;

      try {
        Log.e("HttpRequestTestThread", "Sending HTTP request to " + url.toString());
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        is = http.getInputStream();
        byte[] buffer = new byte[10240];
        int totalbytesread = 0;
        int len;
        byte[] firstbuffer = new byte[0];
        // Loops until read returns -1 or 0. Only the first read feeds the preview: for example, a
        // first read of 1460 bytes keeps bytes 0 to 99.
        while ((len = is.read(buffer)) > 0) {
          if (totalbytesread == 0) {
            firstbuffer = Arrays.copyOfRange(buffer, 0, Math.min(100, len));
          }
          totalbytesread += len;
        }
        Log.d("HttpRequestTestThread",
            "Http OK: read " + totalbytesread + " bytes, starting with " + new String(firstbuffer));
      } catch (Exception e) {
        Log.e("HttpRequestTestThread", "Http failure: " + e.getMessage());
      } finally {
        if (is != null) {
          is.close();
        }
      }
    } catch (Exception e) {
      Log.e("HttpRequestTestThread", "http testing thread error: " + e.getMessage());
    }
  }
}
