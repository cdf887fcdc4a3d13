// Part of the backend stand-in: the artists of the data file, each member's choice of them, and the
// pushes sent to members.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

class Artists {
    /** Every artist, with whether the member chose it (my_artist_yn Y or N). */
    static JSONObject myList(Backend backend, Request request) throws Exception {
        JSONObject member = Members.signedIn(backend, request);
        if (member == null) return Members.notSignedIn();
        List<String> chosen = chosen(member);
        JSONArray artists = new JSONArray();
        JSONArray all = backend.data.getJSONArray("artists");
        for (int i = 0; i < all.length(); i++) {
            JSONObject artist = new JSONObject(all.getJSONObject(i).toString());
            artist.put("my_artist_yn", chosen.contains(artist.getString("artist_seq")) ? "Y" : "N");
            artists.put(artist);
        }
        return Backend.ok(new JSONObject().put("artist", artists));
    }

    static JSONObject update(Backend backend, Request request) throws Exception {
        JSONObject member = Members.signedIn(backend, request);
        if (member == null) return Members.notSignedIn();
        if (request.param("artist_seq").isEmpty()) return Backend.reply(-3, "Choose at least one artist.", null);
        member.put("my_artist", request.param("artist_seq"));
        return Backend.ok(null);
    }

    /** The artists the member chose, for the home screen. */
    static JSONObject homeList(Backend backend, Request request) throws Exception {
        JSONObject member = Members.signedIn(backend, request);
        if (member == null) return Members.notSignedIn();
        List<String> chosen = chosen(member);
        JSONArray artists = new JSONArray();
        JSONArray all = backend.data.getJSONArray("artists");
        for (int i = 0; i < all.length(); i++) {
            if (chosen.contains(all.getJSONObject(i).getString("artist_seq"))) artists.put(all.getJSONObject(i));
        }
        return Backend.ok(new JSONObject().put("artist", artists));
    }

    static JSONObject pushList(Backend backend, Request request) throws Exception {
        if (Members.signedIn(backend, request) == null) return Members.notSignedIn();
        JSONArray pushes = backend.data.getJSONArray("pushes");
        int limit = request.param("limit").isEmpty() ? pushes.length() : Integer.parseInt(request.param("limit"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < pushes.length() && i < limit; i++) list.put(pushes.getJSONObject(i));
        return Backend.ok(new JSONObject().put("list", list));
    }

    private static List<String> chosen(JSONObject member) {
        return Arrays.asList(member.optString("my_artist").split(","));
    }
}
