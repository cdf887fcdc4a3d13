// Part of the backend stand-in: what the light-stick screens report. /seat/update-match registers
// a seat the member looked up with its stick; connection failures and firmware update results are
// kept as logs; /firmware/<file> serves a firmware zip whose manifest.json names its version.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Sticks {
    static JSONObject updateMatch(Backend backend, Request request) throws Exception {
        JSONObject member = Members.signedIn(backend, request);
        if (member == null) return Members.notSignedIn();
        JSONObject lookup = Members.find(list(backend, "seat_logs"), "log_seq", request.param("log_seq"));
        if (lookup == null || !lookup.getString("seat_code").equals(request.param("seat_code"))) {
            return Backend.reply(-12, "This seat was not looked up.", null);
        }
        list(backend, "seat_matches").put(new JSONObject().put("member", member.getString("id"))
                .put("seat_code", request.param("seat_code")).put("log_seq", request.param("log_seq"))
                .put("match_type", request.param("match_type")));
        return Backend.ok(null);
    }

    /** Keeps a report (connection failures, firmware update results) with all it carries. */
    static JSONObject log(Backend backend, Request request, String name) throws Exception {
        list(backend, name).put(new JSONObject(request.params));
        return Backend.ok(null);
    }

    static byte[] firmware(Backend backend, Request request) throws Exception {
        String file = request.path.substring("/firmware/".length());
        JSONObject versions = backend.data.getJSONObject("firmware");
        if (!versions.has(file)) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(new JSONObject().put("version", versions.getString(file)).toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("application.bin"));
            zip.write(("firmware " + versions.getString(file)).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static JSONArray list(Backend backend, String name) throws Exception {
        if (!backend.data.has(name)) backend.data.put(name, new JSONArray());
        return backend.data.getJSONArray(name);
    }
}
