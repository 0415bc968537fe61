package app.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Builds a GET URL from a base URL plus a parameter map and sends it. The connection is cast to
 * HttpsURLConnection, so a URL that is not https fails with ClassCastException inside execute.
 */
public class HttpGetRequest {

    private final Map<String, String> params;
    private final String baseUrl;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.baseUrl = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Returns a {@code String} built from Url params in a format {@code key=value&key=value&.....}
     *
     * @param params {@code Map<String, String>}
     * @return {@code String}
     * @throws UnsupportedEncodingException
     */

    private String buildQuery(Map<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // An empty map gives "", which appendQuery treats as "leave the URL unchanged".
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry<String, String> param = iterator.next();
        // Keys are appended as given; only values go through URLEncoder, and a null value becomes
        // "key=". Pairs follow the map's iteration order. Example: {q="a b", n=null} gives
        // "q=a+b&n=".
        result.append(param.getKey());
        result.append("=");
        result.append((param.getValue() != null) ? URLEncoder.encode(param.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            param = iterator.next();
            result.append("&");
            result.append(param.getKey());
            result.append("=");
            result.append((param.getValue() != null) ? URLEncoder.encode(param.getValue(), "UTF-8") : "");
        }

        return result.toString();
    }

    /**
     * Appends URL params received as {@code Map<String, String>} to the URL.
     * @param baseUrl {@code String}
     * @param params {@code Map<String, String>}
     * @return {@code String}
     * @throws UnsupportedEncodingException
     */
    private String appendQuery(String baseUrl, Map<String, String> params) throws UnsupportedEncodingException {
        String queryString = buildQuery(params);
        if (queryString.isEmpty())
            return baseUrl;

        String finalUrl;
        if (baseUrl.contains("?")) {
            if (!baseUrl.endsWith("&")) {
                finalUrl = baseUrl + "&" + queryString;
            } else {
                finalUrl = baseUrl + queryString;
            }
        } else {
            finalUrl = baseUrl + "?" + queryString;
        }
        return finalUrl;
    }

    private String readBody(InputStream in) throws IOException {
        // The body is always decoded as UTF-8 whatever charset the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] buffer = new char[8192];
        int read;

        StringBuilder result = new StringBuilder();
        while ((read = reader.read(buffer)) != -1) {
            result.append(buffer, 0, read);
        }

        return result.toString();
    }

    /**
     * Executes the request.
     * @return {@link HttpResponse}
     * @throws IOException
     */
    public HttpResponse execute() throws IOException {
        InputStream in = null;
        HttpsURLConnection connection = null;
        try {
            String finalUrl = appendQuery(baseUrl, params);
            Log.d("HttpGetRequest", "GET Request URL: " + finalUrl);
            URL url = new URL(finalUrl);
            connection = (HttpsURLConnection) url.openConnection();
            // Each timeout is 10 000 ms, in milliseconds.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            for (Map.Entry<String, String> entry :
                    headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            connection.connect();
            // For an error status, getInputStream throws IOException, so the body is only read on
            // success.
            int responseCode = connection.getResponseCode();
            in = connection.getInputStream();
            String body = null;
            if (in != null) {
                body = readBody(in);
            }

            return new HttpResponse(responseCode, body);

        } finally {
            // Runs on success and on failure, closing the stream before the connection is dropped.
            if (in != null) {
                in.close();
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Adds the specified {@code value} for the given {@code name} as header param.
     * Returns this {@link HttpGetRequest}. Considered useful to enable fluent API.
     *
     * @param name  {@code String}
     * @param value {@code String}
     * @return {@link HttpGetRequest}
     */
    public HttpGetRequest addHeader(String name, String value) {
        // A repeated name replaces the earlier value. Headers apply to every later execute call.
        headers.put(name, value);
        return this;
    }
}
