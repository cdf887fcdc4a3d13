/*
 * Holds a request's parameter map and turns it into a URL-encoded query string. GET and POST get
 * the same string from it.
 */
package obrovio.com.wyth.Network.params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request's parameters. getGetParam and getPostParam give "k=v&k=v", URL-encoded in UTF-8, without
 * the leading "?" (AbsRequest adds it); null values are left out.
 */
public class ReqParam {
    public enum RequestType {GET, POST, CREATE, READ, UPDATE, DELETE}

    /**
     * The caller's map is kept as given, so later changes to it show up in the next query string.
     */
    private final Map<String, String> params;

    public ReqParam(Map<String, String> params) {
        this.params = params;
    }

    public String getGetParam() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A pair with a null key or a null value is skipped.
            if (param.getKey() == null || param.getValue() == null) continue;
            // The separator goes only between pairs, so there is no leading or trailing "&".
            if (query.length() > 0) query.append('&');
            // For example, {"id": "a b"} becomes "id=a+b".
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    public String getPostParam() {
        return getGetParam();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
