package com.foxykeep.datadroid.network;

import android.content.Context;
import android.os.Build;

import com.foxykeep.datadroid.exception.RestClientException;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for DataDroid's NetworkConnection: one blocking HTTP request over HttpURLConnection.
 * Method 0 GET, 1 POST, 2 PUT, 3 DELETE. Parameters go URL-encoded into the query for GET/DELETE
 * and into a form body for POST/PUT when no body text is given; a body text is sent as UTF-8.
 * Every given header is set on the connection. Any 2xx is accepted and its body read as UTF-8;
 * another status throws RestClientException; network errors propagate as IOException.
 */
public final class NetworkConnection {

    private static final int METHOD_POST = 1;
    private static final int METHOD_PUT = 2;

    private static final String[] METHOD_NAMES = { "GET", "POST", "PUT", "DELETE" };

    private static volatile String sDefaultUserAgent;

    /** The outcome of a request: the response body. */
    public static final class NetworkConnectionResult {
        public final String wsResponse;

        NetworkConnectionResult(String wsResponse) {
            this.wsResponse = wsResponse;
        }
    }

    private NetworkConnection() {
    }

    /** Builds the User-Agent sent when a request names none. */
    public static void generateDefaultUserAgent(Context context) {
        sDefaultUserAgent = context.getPackageName() + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    public static NetworkConnectionResult retrieveResponseFromService(String url, int method)
            throws IllegalStateException, IOException, URISyntaxException, RestClientException {
        return retrieveResponseFromService(url, method, null, null, false, null, null);
    }

    public static NetworkConnectionResult retrieveResponseFromService(String url, int method,
            Map<String, String> parameters, List<Header> headers)
            throws IllegalStateException, IOException, URISyntaxException, RestClientException {
        return retrieveResponseFromService(url, method, parameters, headers, false, null, null);
    }

    public static NetworkConnectionResult retrieveResponseFromService(String url, int method,
            Map<String, String> parameters, List<Header> headers, boolean isGzipEnabled, String userAgent,
            String postText) throws IllegalStateException, IOException, URISyntaxException, RestClientException {
        String query = parameters == null ? "" : encode(parameters);
        boolean hasBody = method == METHOD_POST || method == METHOD_PUT;
        if (!hasBody && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }

        HttpURLConnection conn = (HttpURLConnection) new URI(url).toURL().openConnection();
        try {
            conn.setRequestMethod(METHOD_NAMES[method]);
            String agent = userAgent != null ? userAgent : sDefaultUserAgent;
            if (agent != null) {
                conn.setRequestProperty("User-Agent", agent);
            }
            if (isGzipEnabled) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (headers != null) {
                for (Header header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }

            if (hasBody) {
                byte[] body;
                if (postText != null) {
                    body = postText.getBytes("UTF-8");
                } else {
                    body = query.getBytes("UTF-8");
                    if (conn.getRequestProperty("Content-Type") == null) {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    }
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }

            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new RestClientException("Invalid response from server: " + status + " "
                        + conn.getResponseMessage() + " (" + METHOD_NAMES[method] + " " + url + ")");
            }

            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new NetworkConnectionResult(new String(bytes.toByteArray(), "UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> parameters) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
