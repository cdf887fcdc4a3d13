// Part of the backend stand-in: members. /member/auth finds or creates the member of a signed-in
// account and issues a key; the other calls check that key (except the nickname check, which the
// app sends without one) and read or change the member.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class Members {
    static final int IN_USE = -23;

    static JSONObject auth(Backend backend, Request request) throws Exception {
        JSONObject account = find(backend.data.getJSONArray("accounts"), "no", request.param("auth_id"));
        if (account == null || !account.getString("email").equalsIgnoreCase(request.param("email"))) {
            return Backend.reply(-1, "This account could not be signed in.", null);
        }
        JSONArray members = backend.data.getJSONArray("members");
        JSONObject member = find(members, "auth_id", request.param("auth_id"));
        if (member == null) {
            member = new JSONObject().put("id", "sm" + account.get("no")).put("auth_id", request.param("auth_id"))
                    .put("email", account.getString("email")).put("nickname", account.getString("name"))
                    .put("profile_img", "");
            members.put(member);
        }
        member.put("auth_key", UUID.randomUUID().toString().replace("-", ""));
        member.put("lang", request.param("lang"));
        return Backend.ok(new JSONObject().put("auth_key", member.getString("auth_key")).put("id", member.getString("id")));
    }

    static JSONObject login(Backend backend, Request request) throws Exception {
        JSONObject member = signedIn(backend, request);
        if (member == null) return notSignedIn();
        return Backend.ok(new JSONObject().put("profile_img", member.getString("profile_img"))
                .put("profile_img_type", "wyth").put("nickname", member.getString("nickname"))
                .put("email", member.optString("email")).put("regid", member.optString("regid"))
                .put("endpoint", member.optString("endpoint")));
    }

    static JSONObject duplicateNickname(Backend backend, Request request) throws Exception {
        if (find(backend.data.getJSONArray("members"), "nickname", request.param("nickname")) != null) {
            return Backend.reply(IN_USE, "This nickname is already in use.", null);
        }
        return Backend.ok(null);
    }

    /** Nickname, picture (multipart upload_profile_img), push token and endpoint, as sent. */
    static JSONObject update(Backend backend, Request request) throws Exception {
        JSONObject member = signedIn(backend, request);
        if (member == null) return notSignedIn();
        String nickname = request.param("nickname");
        if (!nickname.isEmpty()) {
            JSONObject holder = find(backend.data.getJSONArray("members"), "nickname", nickname);
            if (holder != null && holder != member) return Backend.reply(IN_USE, "This nickname is already in use.", null);
            member.put("nickname", nickname);
        }
        byte[] picture = request.files.get("upload_profile_img");
        if (picture != null) storePicture(backend, member, picture);
        for (String key : new String[]{"regid", "endpoint"}) {
            if (request.params.containsKey(key)) member.put(key, request.param(key));
        }
        return Backend.ok(new JSONObject().put("nickname", member.getString("nickname"))
                .put("profile_img", member.getString("profile_img")));
    }

    /** The key ends (logout, which names the key only) or the member goes (delete). */
    static JSONObject logout(Backend backend, Request request, boolean delete) throws Exception {
        JSONArray members = backend.data.getJSONArray("members");
        JSONObject member = delete ? signedIn(backend, request) : find(members, "auth_key", request.param("auth_key"));
        if (member == null || request.param("auth_key").isEmpty()) return notSignedIn();
        if (delete) {
            for (int i = 0; i < members.length(); i++) if (members.get(i) == member) members.remove(i);
        } else {
            member.put("auth_key", "");
        }
        return Backend.ok(null);
    }

    /** The member's profile; the concerts are the seats the member registered. */
    static JSONObject profile(Backend backend, Request request) throws Exception {
        JSONObject member = signedIn(backend, request);
        if (member == null) return notSignedIn();
        JSONArray history = new JSONArray();
        JSONArray matches = Sticks.list(backend, "seat_matches");
        for (int i = 0; i < matches.length(); i++) {
            if (!matches.getJSONObject(i).getString("member").equals(member.getString("id"))) continue;
            String session = matches.getJSONObject(i).getString("seat_code").split("-")[0];
            JSONObject concert = Schedules.concertOf(backend, session);
            JSONObject held = Members.find(concert.getJSONArray("sessions"), "seq", session);
            history.put(new JSONObject().put("date", Schedules.date(held) + " " + held.getString("time"))
                    .put("title", concert.getString("title")).put("sub_title", concert.getString("sub_title"))
                    .put("concert_name", concert.getString("title")).put("stage", held.getString("stage"))
                    .put("icon", concert.getString("icon")));
        }
        return Backend.ok(login(backend, request).getJSONObject("data").put("concert_history", history));
    }

    /** An earlier sign-in still holds: its id and key. */
    static JSONObject authSmtown(Backend backend, Request request) throws Exception {
        JSONObject member = signedIn(backend, request);
        if (member == null) return notSignedIn();
        return Backend.ok(new JSONObject().put("id", member.getString("id")).put("auth_key", member.getString("auth_key")));
    }

    /** The other version's picture upload: stored like /member/update's, answered with its address. */
    static JSONObject uploadProfile(Backend backend, Request request) throws Exception {
        JSONObject member = signedIn(backend, request);
        if (member == null) return notSignedIn();
        byte[] picture = request.files.get("upload_profile_img");
        if (picture == null) return Backend.reply(-14, "No picture was sent.", null);
        String name = storePicture(backend, member, picture);
        return Backend.ok(new JSONObject().put("profile_img_url", "/service/get-image?type=profile&name=" + name)
                .put("profile_img_type", "wyth"));
    }

    /** Keeps the picture for /service/get-image as the member's; returns its name. */
    private static String storePicture(Backend backend, JSONObject member, byte[] picture) throws Exception {
        String name = "profile_" + member.getString("id") + "_" + (backend.images.size() + 1) + ".jpg";
        backend.images.put(name, picture);
        member.put("profile_img", name);
        return name;
    }

    /** The member whose id and key the request carries, or null. */
    static JSONObject signedIn(Backend backend, Request request) throws Exception {
        JSONObject member = find(backend.data.getJSONArray("members"), "id", request.param("id"));
        return member != null && member.optString("auth_key").equals(request.param("auth_key")) && !request.param("auth_key").isEmpty()
                ? member : null;
    }

    static JSONObject notSignedIn() throws Exception {
        return Backend.reply(-2, "Please log in again.", null);
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }
}
