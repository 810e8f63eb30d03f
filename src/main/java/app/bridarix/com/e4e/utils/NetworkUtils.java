/*
 * Connectivity checks plus a minimal POST client that copies an HttpURLConnection answer into an
 * Apache HttpResponse. sendRequest gathers the status, the headers and the whole body in memory.
 * readResponse turns that into a string or a fallback, and it accepts the null that sendRequest
 * returns on I/O failure. headersToMap flattens a header array.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no default network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same check as isNetworkAvailable, as is isOnline below.
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * POSTs credentials as the request body. Returns null when no answer is received.
     */
    public static HttpResponse sendRequest(String url, String credentials) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(credentials.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
            // HttpURLConnection lists the status line under a null key, so skipping that key keeps
            // only real headers. A repeated header is added once per value.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
                if (header.getKey() != null)
                    for (String value : header.getValue())
                        response.addHeader(header.getKey(), value);
            // Below 400 the body comes from the input stream, and from 400 on it comes from the
            // error stream. The error stream can be null when there is no body, which leaves the
            // entity unset.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                AppUtils.copyStream(in, body);
                response.setEntity(new ByteArrayEntity(body.toByteArray()));
            }
            connection.disconnect();
            return response;
        } catch (IOException e) {
            // Every I/O failure, whether while connecting, writing or reading, ends here.
            return null;
        }
    }

    /**
     * The body of a 2xx answer, otherwise (no answer, an error status, no body) defaultValue.
     */
    public static String readResponse(HttpResponse response, String defaultValue) {
        // A null response becomes code 0 and falls through to defaultValue. Any non-2xx status
        // does too, so a 404 with a body still returns defaultValue.
        int code = response == null ? 0 : response.getStatusLine().getStatusCode();
        if (code < 200 || code > 299 || response.getEntity() == null)
            return defaultValue;
        try {
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            return defaultValue;
        }
    }

    public static Map<String, String> headersToMap(Header[] headers) {
        Map<String, String> map = new HashMap<>();
        // A repeated name keeps only its last value, so two Set-Cookie headers leave only the
        // second.
        for (Header header : headers)
            map.put(header.getName(), header.getValue());
        return map;
    }
}
