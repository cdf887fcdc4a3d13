/*
 * Parses the concert schedule response into a list of Schedule objects, each with its own gift
 * info, star info and list of Concert entries. parseImpl reads the message and, only when the code
 * info is 1, walks the data's schedule array. It hands each row to Schedule.parse, which in turn
 * fills GiftInfo, StarInfo and each Concert from the row's nested objects. The inner classes are
 * non-static, so they are created through an enclosing request and use its string helpers and
 * SERVER_URL. createDummyObject adds one fixed sample schedule without any response.
 */
package obrovio.com.wyth.Network.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.Network.params.ReqParam;

public class ConcertScheduleRequest extends AbsRequest {

    /**
     * Filled by parseImpl or createDummyObject and never cleared, so each call appends to what
     * earlier calls added; getSchedules hands out this same list.
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    public ConcertScheduleRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        // The message is read before the code check so it is kept for failed responses too; only
        // code 1 makes parseImpl return true, even when no schedule row parses.
        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
            JSONArray rows = getDataObjectArray(Key.SCHEDULE.get());
            // A row that is not a JSON object is logged and skipped, and the remaining rows still
            // parse. A data object without a schedule list gives no schedules.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                try {
                    Schedule schedule = new Schedule();
                    schedule.parse(rows.getJSONObject(i));
                    schedules.add(schedule);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Appends one schedule of fixed sample values, holding a single concert, after any schedules
     * already parsed.
     */
    public void createDummyObject() {
        Schedule schedule = new Schedule();
        schedule.createDummy();
        schedules.add(schedule);
    }


    /**
     * One schedule row; every field stays null until parse or createDummy sets it.
     */
    public class Schedule {
        private String seq;
        private String title;
        private String subTitle;
        private String concertCount;
        private String icon;
        private String startDate;
        private String endDate;
        private String area;
        private String status;
        private GiftInfo giftInfo;
        private StarInfo starInfo;
        private String country;
        private ArrayList<Concert> concerts = new ArrayList<Concert>();

        public String getConcertCount() {
            return concertCount;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getArea() {
            return area;
        }

        public String getIcon() {
            return icon;
        }

        public String getSeq() {
            return seq;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getStatus() {
            return status;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public GiftInfo getGiftInfo() {
            return giftInfo;
        }

        public StarInfo getStarInfo() {
            return starInfo;
        }

        public String getCountry() {
            return country;
        }

        public ArrayList<Concert> getConcerts() {
            return concerts;
        }

        /**
         * Returns the first concert whose status is the string "0", else the first concert in list
         * order. With an empty concerts list the fallback get(0) throws IndexOutOfBoundsException.
         */
        public Concert getAvailableConcert() {
            for (Concert concert : concerts) {
                if ("0".equals(concert.status)) {
                    return concert;
                }
            }
            return concerts.get(0);
        }

        /**
         * SERVER_URL is prepended unless the value already contains it anywhere, so a relative
         * "/img/a.png" becomes SERVER_URL + "/img/a.png" while a value holding SERVER_URL is kept;
         * null stays null.
         */
        private void setIconURL(String url) {
            icon = url;
            if (icon != null && !icon.contains(SERVER_URL)) {
                icon = SERVER_URL + icon;
            }
        }

        /**
         * A null row leaves every field null. Fields are read in order, and any exception from a
         * step, including reading the concert list, is logged by the outer catch and ends parsing
         * there, keeping the fields set before it.
         */
        private void parse(JSONObject object) {
            if (object != null) {
                try {
                    seq = getObjectString(object, Key.SCHEDULE_SEQ.get());
                    title = getObjectString(object, Key.SCHEDULE_TITLE.get());
                    subTitle = getObjectString(object, Key.SCHEDULE_SUB_TITLE.get());
                    concertCount = getObjectString(object, Key.SCHEDULE_CONCERT_COUNT.get());
                    country = getObjectString(object, Key.SCHEDULE_COUNTRY.get());
                    setIconURL(getObjectString(object, Key.SCHEDULE_ICON.get()));
                    startDate = getObjectString(object, Key.SCHEDULE_START_DATE.get());
                    endDate = getObjectString(object, Key.SCHEDULE_END_DATE.get());
                    area = getObjectString(object, Key.SCHEDULE_AREA.get());
                    status = getObjectString(object, Key.SCHEDULE_STATUS.get());
                    // GiftInfo and StarInfo are assigned before their nested objects are parsed,
                    // so once this line runs the getters return non-null holders even if the
                    // nested parse fails.
                    giftInfo = new GiftInfo();
                    giftInfo.parse(getObject(object, Key.SCHEDULE_GIFT_INFO.get()));
                    starInfo = new StarInfo();
                    starInfo.parse(getObject(object, Key.SCHEDULE_STAR_INFO.get()));

                    JSONArray concertsObject = getObjectArray(object, Key.CONCERT_LIST.get());
                    for (int i = 0; i < concertsObject.length(); i++) {
                        // Inner catch: a concert row that is not a JSON object is logged and
                        // skipped, so the other concerts still load.
                        try {
                            Concert concert = new Concert();
                            concert.parse(concertsObject.getJSONObject(i));
                            concerts.add(concert);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The icon is assigned directly, bypassing setIconURL, so it gets no SERVER_URL prefix;
         * the one concert has status "1", so getAvailableConcert returns it through the fallback.
         */
        public void createDummy() {
            seq = "1";
            title = "EXO PLANET #3";
            subTitle = "The EXO'rDIUM";
            concertCount = "1";
            icon = "";
            startDate = "2016-07-22 20:00:00";
            endDate = "2016-07-31 23:59:59";
            area = "Seoul";
            status = "1";

            giftInfo = new GiftInfo();
            giftInfo.status = 0;
            giftInfo.url = "";

            starInfo = new StarInfo();
            starInfo.starSeq = "1";
            starInfo.starType = "1";
            starInfo.starName = "EXO";

            Concert concert = new Concert();
            concert.seq = "1";
            concert.schedule_seq = "1";
            concert.date = "2016-07-22 20:00:00";
            concert.name = "1차";
            concert.country = "kr";
            concert.stage = "올림픽 체조경기장";
            concert.status = "1";
            concert.seatCount = "16305";
            concert.hasBarcode = true;
            concerts.add(concert);
        }
    }

    /**
     * One performance within a schedule; its fields are public and filled by parse or by
     * Schedule.createDummy.
     */
    public class Concert {
        public String seq;
        public String date;
        public String schedule_seq;
        public String name;
        public String country;
        public String stage;
        public String status;
        public String seatCount;
        /**
         * Seat field values in the order given by the field list.
         */
        public ArrayList<String> seatFields = new ArrayList<String>();
        /**
         * Maps each field name to the seat field at the same index; LinkedHashMap keeps the names
         * in insertion order.
         */
        public Map<String, String> seatFieldMap = new LinkedHashMap<String, String>();
        public boolean hasBarcode;

        /**
         * Compares only the part of date before the first space, expected as year-month-day joined
         * by dashes. The parts are parsed as numbers, so leading zeros do not matter: "2016-07-22
         * 20:00:00" matches (2016, 7, 22). A null date, or one without three numeric
         * dash-separated parts, throws.
         */
        public boolean isSameDate(int year, int month, int day){
            String[] dateAndTime = date.split(" ");
            String[] ymd = dateAndTime[0].split("-");

            int y = Integer.parseInt(ymd[0]);
            int m = Integer.parseInt(ymd[1]);
            int d = Integer.parseInt(ymd[2]);
            return (year == y && month == m && day == d);
        }

        private void parse(JSONObject object) {
            if (object != null) {
                seq = getObjectString(object, Key.CONCERT_LIST_SEQ.get());
                schedule_seq = getObjectString(object, Key.CONCERT_LIST_SCHEDULE_SEQ.get());
                date = getObjectString(object, Key.CONCERT_LIST_DATE.get());
                name = getObjectString(object, Key.CONCERT_LIST_NAME.get());
                country = getObjectString(object, Key.CONCERT_LIST_COUNTRY.get());
                stage = getObjectString(object, Key.CONCERT_LIST_STAGE.get());
                status = getObjectString(object, Key.CONCERT_LIST_STATUS.get());
                seatCount = getObjectString(object, Key.CONCERT_LIST_SEAT_COUNT.get());
                // Only an int value of 1 counts as barcode-active; any other value gives false.
                hasBarcode = (getInt(object, Key.CONCERT_LIST_BARCODE_ACTIVE.get()) == 1);
                String seatFieldsStr = getObjectString(object, Key.CONCERT_LIST_FIELD_LIST.get());
                if (seatFieldsStr != null) {
                    // split drops trailing empty tokens, so "a,b," gives [a, b] while "a,,b" keeps
                    // an empty middle token.
                    String[] toks = seatFieldsStr.split(",");
                    for (String tok : toks) {
                        if (tok != null) {
                            seatFields.add(tok);
                        }
                    }
                }

                String seatFieldMapStr = getObjectString(object, Key.CONCERT_LIST_FIELD_NAME_LIST.get());
                if (seatFieldMapStr != null) {
                    String[] toks = seatFieldMapStr.split(",");
                    // Pairs the name list with seatFields by index and stops at the shorter list:
                    // fields "a,b,c" with names "X,Y" give {X=a, Y=b}. A repeated name keeps its
                    // first position but takes the later value. This relies on seatFields being
                    // filled just above.
                    for (int i = 0; i < toks.length && i < seatFields.size(); i++) {
                        seatFieldMap.put(toks[i], seatFields.get(i));
                    }
                }
            }
        }
    }

    /**
     * status starts at 0, which equals NONE, so a gift object with no status leaves url unset.
     */
    public class GiftInfo {
        public byte status;
        public String url;

        /**
         * Same prefix rule as Schedule.setIconURL: SERVER_URL is prepended unless the url already
         * contains it.
         */
        private void setEventURL(String url) {
            this.url = url;
            if (this.url != null && !this.url.contains(SERVER_URL)) {
                this.url = SERVER_URL + this.url;
            }
        }

        public void parse(JSONObject object) {
            if (object != null) {
                String giftStatus = getObjectString(object, Key.GIFT_STATUS.get());
                // Byte.parseByte accepts only -128 to 127, so text like "abc" or "300" falls back
                // to NONE; a parsed value outside the four constants is kept as is.
                if (giftStatus != null) {
                    try {
                        status = Byte.parseByte(giftStatus);
                    } catch (NumberFormatException e) {
                        status = NONE;
                    }
                }

                // The url is read only for a status other than NONE, and the final value comes
                // from setEventURL, so url ends up prefixed.
                if (status != NONE) {
                    url = getObjectString(object, Key.GIFT_URL.get());
                    setEventURL(getObjectString(object, Key.GIFT_URL.get()));
                }
            }
        }

        public static final byte NONE = 0;
        public static final byte ING = 1;
        public static final byte PENDING = 2;
        public static final byte END = 3;
    }

    public class StarInfo {
        public String starSeq;
        public String starType;
        public String starName;

        public void parse(JSONObject object) {
            starSeq = getObjectString(object, Key.STAR_SEQ.get());
            starType = getObjectString(object, Key.STAR_TYPE.get());
            starName = getObjectString(object, Key.STAR_NAME.get());
        }
    }
}
