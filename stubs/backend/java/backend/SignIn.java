// Part of the backend stand-in: the sign-in service's page. GET shows a form; its POST checks the
// account in the data file and answers with a page whose script hands the account
// {no, email, name, profile_picture} to the app's JavaScript bridge, Android.toastShort.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class SignIn {
    static String page(Backend backend, Request request) throws Exception {
        if (!"POST".equals(request.method)) return form("");
        JSONArray accounts = backend.data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("email").equalsIgnoreCase(request.param("email"))
                    && account.getString("password").equals(request.param("password"))) {
                JSONObject user = new JSONObject();
                for (String key : new String[]{"no", "email", "name", "profile_picture"}) user.put(key, account.get(key));
                return "<html><body><script>Android.toastShort('" + user.toString().replace("'", "\\'") + "');</script></body></html>";
            }
        }
        return form("<p>Wrong email or password.</p>");
    }

    private static String form(String notice) {
        return "<html><body>" + notice + "<form method=\"post\" action=\"/login/login-smtown?device=android\">"
                + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }
}
