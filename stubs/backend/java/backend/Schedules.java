// Part of the backend stand-in: concert schedules (session dates are kept as days from today, so the
// data file never goes stale), their gift pages, seat ranges, and the seat information a light stick
// needs: the stand-in checks the seat against the concert's range and computes the stick's location
// values from the seat's place in it, in the format of the stick's family.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

class Schedules {
    static JSONObject list(Backend backend, Request request) throws Exception {
        if (Members.signedIn(backend, request) == null) return Members.notSignedIn();
        JSONArray schedules = new JSONArray();
        JSONArray all = backend.data.getJSONArray("schedules");
        for (int i = 0; i < all.length(); i++) {
            JSONObject concert = all.getJSONObject(i);
            if (!concert.getString("artist_seq").equals(request.param("artist_seq"))) continue;
            JSONArray sessions = concert.getJSONArray("sessions");
            JSONArray concertList = new JSONArray();
            for (int j = 0; j < sessions.length(); j++) {
                JSONObject session = sessions.getJSONObject(j);
                concertList.put(new JSONObject().put("seq", session.getString("seq"))
                        .put("date", date(session) + " " + session.getString("time")).put("stage", session.getString("stage")));
            }
            schedules.put(new JSONObject().put("seq", concert.getString("seq")).put("title", concert.getString("title"))
                    .put("sub_title", concert.getString("sub_title")).put("area", concert.getString("area"))
                    .put("country", concert.getString("country")).put("icon", concert.getString("icon"))
                    .put("start_date", date(sessions.getJSONObject(0)) + " 00:00:00")
                    .put("end_date", date(sessions.getJSONObject(sessions.length() - 1)) + " 23:59:59")
                    .put("concert_list", concertList)
                    .put("gift_info", concert.getJSONObject("gift").toString()));
        }
        return Backend.ok(new JSONObject().put("schedule", schedules));
    }

    static String giftPage(Backend backend, Request request) throws Exception {
        JSONObject concert = Members.find(backend.data.getJSONArray("schedules"), "seq", request.path.substring("/gift/".length()));
        if (concert == null) return null;
        return "<html><body><h1>" + concert.getString("sub_title") + " GIFT</h1><p>Show this page at the gift booth.</p></body></html>";
    }

    /** The floors, zones, rows and columns of a session's concert; needs a key the stand-in issued. */
    static JSONObject range(Backend backend, Request request) throws Exception {
        if (Members.find(backend.data.getJSONArray("members"), "auth_key", request.param("auth_key")) == null
                || request.param("auth_key").isEmpty()) {
            return Members.notSignedIn();
        }
        JSONObject concert = concertOf(backend, request.param("concert_seq"));
        if (concert == null) return Backend.reply(-11, "This concert has no seats to choose.", null);
        return Backend.ok(new JSONObject().put("list", concert.getJSONArray("range")));
    }

    static JSONObject seatInfo(Backend backend, Request request) throws Exception {
        if (Members.signedIn(backend, request) == null) return Members.notSignedIn();
        JSONObject concert = concertOf(backend, request.param("concert_seq"));
        int[] place = concert == null ? null : place(concert.getJSONArray("range"), request);
        if (place == null) return Backend.reply(-10, "This seat is not in the concert's range.", null);
        JSONArray lookups = Sticks.list(backend, "seat_logs");
        String logSeq = String.valueOf(lookups.length() + 1);
        String seatCode = request.param("concert_seq") + "-" + request.param("floor") + request.param("zone")
                + "-" + request.param("row") + "-" + request.param("col");
        lookups.put(new JSONObject().put("log_seq", logSeq).put("seat_code", seatCode).put("stick_id", request.param("stick_id")));
        int concertNo = Integer.parseInt(request.param("concert_seq")) & 0xff;
        return Backend.ok(new JSONObject().put("seat_code", seatCode).put("log_seq", logSeq)
                .put("location", location(request.param("stick_id"), place, concertNo)));
    }

    /** Floor, zone, row and column indexes of the requested seat, or null when it is not in the range. */
    private static int[] place(JSONArray range, Request request) throws Exception {
        for (int f = 0; f < range.length(); f++) {
            JSONObject floor = range.getJSONObject(f);
            if (!floor.getString("floor").equals(request.param("floor"))) continue;
            int zone = indexOf(floor.getJSONArray("zone"), request.param("zone"));
            int row = indexOf(floor.getJSONArray("row"), request.param("row"));
            int col = indexOf(floor.getJSONArray("col"), request.param("col"));
            return zone < 0 || row < 0 || col < 0 ? null : new int[]{f, zone, row, col};
        }
        return null;
    }

    /**
     * The seat as the stick family reads it: X/Y/G/Text hex pairs for SME-EXO-OFL02, 54 hex values
     * a1..a54 for the TVXQ and SHINee fan lights, decimal B01..B08 and B11..B18 for the others.
     */
    static JSONObject location(String stickId, int[] place, int concertNo) throws Exception {
        int x = place[3] * 8 + 4, y = place[2] * 8 + 4;
        JSONObject location = new JSONObject();
        if (stickId.equals("SME-EXO-OFL02")) {
            String[] keys = {"X2", "X1", "x2e", "x1e", "Y2", "Y1", "Y2e", "Y1e", "Gx", "Gy", "Text_x", "Text_xe", "Text_y", "Concert_no"};
            int[] values = {x >> 8, x & 0xff, (x + 7) >> 8, (x + 7) & 0xff, y >> 8, y & 0xff, (y + 7) >> 8, (y + 7) & 0xff,
                    place[0], place[1], place[3], place[3] + 1, place[2], concertNo};
            for (int i = 0; i < keys.length; i++) location.put(keys[i], String.format("0x%02X", values[i]));
        } else if (stickId.equals("SME-TVXQ-OFL01") || stickId.equals("SME-SHINee-OFL01")) {
            for (int i = 1; i <= 54; i++) {
                location.put("a" + i, String.format("0x%02X", (place[i % 4] * 16 + i + concertNo) & 0xff));
            }
        } else {
            int[] first = {place[0], place[1], place[2], place[3], x & 0xff, y & 0xff, concertNo, 1};
            for (int i = 0; i < 8; i++) {
                location.put("B0" + (i + 1), String.valueOf(first[i]));
                location.put("B1" + (i + 1), String.valueOf((first[i] * 3 + i) & 0xff));
            }
        }
        return location;
    }

    /** The concert one of whose sessions has the given seq. */
    static JSONObject concertOf(Backend backend, String sessionSeq) throws Exception {
        JSONArray all = backend.data.getJSONArray("schedules");
        for (int i = 0; i < all.length(); i++) {
            if (Members.find(all.getJSONObject(i).getJSONArray("sessions"), "seq", sessionSeq) != null) return all.getJSONObject(i);
        }
        return null;
    }

    static String date(JSONObject session) throws Exception {
        return LocalDate.now().plusDays(session.getInt("day")).toString();
    }

    private static int indexOf(JSONArray values, String value) throws Exception {
        for (int i = 0; i < values.length(); i++) if (values.getString(i).equals(value)) return i;
        return -1;
    }
}
