/*
 * Performs GET requests and returns the body as a string, optionally through a small in-memory
 * cache. sendGetServer reads the stream opened by sendGetInputStream, then disconnects the
 * connection that method stored in the static con field, so the two must run in that order.
 * sendGet looks the URL up in the cache and fetches only on a miss.
 */
package com.brinerex.forphone.request;

import android.util.SparseArray;

import com.brinerex.forphone.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpRequest {


    private static final String USER_AGENT = "TPcom/1.0 ";

    public static String sendGet(String url) throws Exception {
        return getCache(url);
    }

    public static String sendGetServer(String url) throws Exception {
        try {
            InputStream in = sendGetInputStream(url);
            if (in == null) return "";

            return Utils.getString(in);

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static HttpURLConnection con;

    public static InputStream sendGetInputStream(String url) throws Exception {
        URL obj = new URL(url);
        con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");
        String userAgent = System.getProperty("http.agent");
        con.setRequestProperty("User-Agent", USER_AGENT + userAgent);
        String encoding = "";
        try {
            encoding = con.getContentEncoding();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wraps the stream in GZIP decoding when the Content-Encoding header mentions gzip.
        return ((null != encoding) && (encoding.indexOf("gzip") >= 0)) ? (new GZIPInputStream(con.getInputStream())) : con.getInputStream();

    }

    private static final SparseArray<String> cacheData = new SparseArray<>();
    private static final int CACHE_SIZE = 10;

    private static String getCache(String url) throws Exception {
        // the cache key ignores the mobileid parameter and the domain
        String shortURL = url;
        if (shortURL.indexOf("mobileid=") > 0)
            shortURL = shortURL.substring(0, shortURL.indexOf("mobileid="));
        int key = shortURL.replace(URLBuilder.getInstance().getDomain(), "").hashCode();


        String data;
        if (cacheData.indexOfKey(key) >= 0) {
            data = cacheData.get(key);
        } else {
            if (cacheData.size() > CACHE_SIZE)
                cacheData.clear();
            data = sendGetServer(url);
            cacheData.put(key, data);
        }
        return data;
    }

    public static void cleanCache() {
        cacheData.clear();
        System.gc();
    }
}
