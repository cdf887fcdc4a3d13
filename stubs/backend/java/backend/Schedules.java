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
                JSONObject entry = new JSONObject().put("seq", session.getString("seq")).put("schedule_seq", concert.getString("seq"))
                        .put("date", date(session) + " " + session.getString("time")).put("stage", session.getString("stage"))
                        .put("name", concert.getString("title")).put("country", concert.getString("country"))
                        .put("seat_count", String.valueOf(seatCount(concert.getJSONArray("range"))));
                for (String key : new String[]{"status", "barcode_active", "use_field_list", "use_field_name_list"}) {
                    entry.put(key, concert.get(key));
                }
                concertList.put(entry);
            }
            schedules.put(new JSONObject().put("seq", concert.getString("seq")).put("title", concert.getString("title"))
                    .put("sub_title", concert.getString("sub_title")).put("area", concert.getString("area"))
                    .put("country", concert.getString("country")).put("icon", concert.getString("icon"))
                    .put("start_date", date(sessions.getJSONObject(0)) + " 00:00:00")
                    .put("end_date", date(sessions.getJSONObject(sessions.length() - 1)) + " 23:59:59")
                    .put("concert_list", concertList).put("concert_count", String.valueOf(sessions.length())).put("status", "1")
                    .put("gift_info", concert.getJSONObject("gift")));
        }
        return Backend.ok(new JSONObject().put("schedule", schedules));
    }

    /** The other version's home: EXO's (artist 1) next concert, or its last one. */
    static JSONObject now(Backend backend, Request request) throws Exception {
        if (Members.signedIn(backend, request) == null) return Members.notSignedIn();
        JSONObject now = null;
        JSONArray all = backend.data.getJSONArray("schedules");
        for (int i = 0; i < all.length(); i++) {
            JSONObject concert = all.getJSONObject(i);
            if (!concert.getString("artist_seq").equals("1")) continue;
            JSONArray sessions = concert.getJSONArray("sessions");
            if (now == null || sessions.getJSONObject(sessions.length() - 1).getInt("day") >= 0) now = concert;
            if (sessions.getJSONObject(sessions.length() - 1).getInt("day") >= 0) break;
        }
        if (now == null) return Backend.reply(-11, "No concert is planned.", null);
        JSONArray sessions = now.getJSONArray("sessions");
        JSONObject schedule = new JSONObject().put("title", now.getString("title")).put("sub_title", now.getString("sub_title"))
                .put("icon", now.getString("icon")).put("start_date", date(sessions.getJSONObject(0)) + " 00:00:00")
                .put("end_date", date(sessions.getJSONObject(sessions.length() - 1)) + " 23:59:59")
                .put("concert", new JSONObject().put("stage", sessions.getJSONObject(0).getString("stage")));
        return Backend.ok(new JSONObject().put("now_schedule", schedule));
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
        int[] place = concert == null ? null : place(concert.getJSONArray("range"), request.params);
        if (place == null) return Backend.reply(-10, "This seat is not in the concert's range.", null);
        int concertNo = Integer.parseInt(request.param("concert_seq")) & 0xff;
        return Backend.ok(logLookup(backend, request.params, request.param("stick_id"))
                .put("location", location(request.param("stick_id"), place, concertNo)));
    }

    /** Floor, zone, row and column indexes of the requested seat, or null when it is not in the range. */
    private static int[] place(JSONArray range, java.util.Map<String, String> seat) throws Exception {
        for (int f = 0; f < range.length(); f++) {
            JSONObject floor = range.getJSONObject(f);
            if (!floor.getString("floor").equals(seat.get("floor"))) continue;
            int zone = indexOf(floor.getJSONArray("zone"), seat.get("zone"));
            int row = indexOf(floor.getJSONArray("row"), seat.get("row"));
            int col = indexOf(floor.getJSONArray("col"), seat.get("col"));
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

    private static int seatCount(JSONArray range) throws Exception {
        int seats = 0;
        for (int i = 0; i < range.length(); i++) {
            JSONObject floor = range.getJSONObject(i);
            seats += floor.getJSONArray("zone").length() * floor.getJSONArray("row").length() * floor.getJSONArray("col").length();
        }
        return seats;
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

    /** Numbers match whatever their leading zeros (a ticket's "0003" is seat "3"). */
    private static int indexOf(JSONArray values, String value) throws Exception {
        String wanted = value == null ? "" : value.replaceFirst("^0+(?=.)", "");
        for (int i = 0; i < values.length(); i++) if (values.getString(i).equals(wanted)) return i;
        return -1;
    }

    /**
     * The other version's seat lookup, by the seat typed in (manual) or by the ticket's barcode:
     * the seat, the EXO stick's location values, the seat code and the lookup's number.
     */
    static JSONObject ticketSeat(Backend backend, Request request, boolean barcode) throws Exception {
        if (Members.signedIn(backend, request) == null) return Members.notSignedIn();
        java.util.Map<String, String> seat = request.params;
        if (barcode) {
            JSONObject ticket = Members.find(backend.data.getJSONArray("tickets"), "no", request.param("no"));
            if (ticket == null) return Backend.reply(-13, "This ticket is not known.", null);
            seat = new java.util.HashMap<>();
            for (String key : new String[]{"concert_seq", "floor", "zone", "row", "col"}) seat.put(key, ticket.getString(key));
        }
        JSONObject concert = concertOf(backend, seat.get("concert_seq"));
        int[] place = concert == null ? null : place(concert.getJSONArray("range"), seat);
        if (place == null) return Backend.reply(-10, "This seat is not in the concert's range.", null);
        JSONObject range = concert.getJSONArray("range").getJSONObject(place[0]);
        JSONObject seatOut = new JSONObject().put("company", "WYTH").put("type", barcode ? "barcode" : "manual")
                .put("floor", range.getString("floor")).put("zone", range.getJSONArray("zone").getString(place[1]))
                .put("row", range.getJSONArray("row").getString(place[2])).put("col", range.getJSONArray("col").getString(place[3]))
                .put("block", "").put("status", "1");
        return Backend.ok(logLookup(backend, seat, "SME-EXO-OFL02").put("seat", seatOut)
                .put("location", location("SME-EXO-OFL02", place, Integer.parseInt(seat.get("concert_seq")) & 0xff)));
    }

    /** Keeps the lookup, which /seat/update-match later checks; the answer's seat_code and log_seq. */
    private static JSONObject logLookup(Backend backend, java.util.Map<String, String> seat, String stickId) throws Exception {
        JSONArray lookups = Sticks.list(backend, "seat_logs");
        String logSeq = String.valueOf(lookups.length() + 1);
        String seatCode = seat.get("concert_seq") + "-" + seat.get("floor") + seat.get("zone") + "-" + seat.get("row") + "-" + seat.get("col");
        lookups.put(new JSONObject().put("log_seq", logSeq).put("seat_code", seatCode).put("stick_id", stickId));
        return new JSONObject().put("seat_code", seatCode).put("log_seq", logSeq);
    }
}
