/*
 * Does a blocking GET in the constructor and keeps the parsed JSON object for later lookups. Each
 * getter walks a fixed path: a top-level key, a key inside one top-level object, or keys under
 * "data" up to two objects deep. It returns the value as text. Network errors and a body that is
 * not a JSON object both reach the caller as IOException.
 */
package obrovio.com.wyth.Network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import obrovio.com.wyth.Option.StaticHelper;

/**
 * Fetches a URL with GET when it is made and reads the JSON answer: top-level values, values of a
 * top-level object, and values under "data". A missing key throws JSONException.
 */
public class JsonHelper {
    /**
     * Set once in the constructor; every getter reads from it.
     */
    private final JSONObject json;

    public JsonHelper(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read that takes longer than 10 s fails with a SocketTimeoutException, which
        // is an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // For an HTTP error status, getInputStream throws an IOException, so only a successful
        // reply is read.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            // The body must be one JSON object. A top-level array or plain text fails here and is
            // rethrown below as an IOException.
            json = new JSONObject(body.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("not a JSON answer: " + url, e);
        } finally {
            // Runs on success and on failure, so the connection is always let go.
            connection.disconnect();
        }
    }

    public String getObject(String key) throws JSONException {
        // toString gives the JSON text of the value: the number 5 becomes "5", and a nested object
        // becomes its JSON text.
        return json.get(key).toString();
    }

    public String getObject(String object, String key) throws JSONException {
        return json.getJSONObject(object).get(key).toString();
    }

    /** The value read as the given StaticHelper type (INT, STRING, FLOAT, DOUBLE, BOOL). */
    public String getObject(String key, int type) throws JSONException {
        switch (type) {
            case StaticHelper.INT:
                return String.valueOf(json.getInt(key));
            case StaticHelper.FLOAT:
            case StaticHelper.DOUBLE:
                // FLOAT and DOUBLE both read a double, so 1 comes back as "1.0".
                return String.valueOf(json.getDouble(key));
            case StaticHelper.BOOL:
                return String.valueOf(json.getBoolean(key));
            default:
                return json.getString(key);
        }
    }

    /**
     * Reads from the "data" object; a reply without "data" throws JSONException.
     */
    public String getdataObject(String key) throws JSONException {
        return json.getJSONObject("data").get(key).toString();
    }

    public String getdataObject(String object, String key) throws JSONException {
        return json.getJSONObject("data").getJSONObject(object).get(key).toString();
    }

    public String getdataObject(String object, String inner, String key) throws JSONException {
        return json.getJSONObject("data").getJSONObject(object).getJSONObject(inner).get(key).toString();
    }
}
