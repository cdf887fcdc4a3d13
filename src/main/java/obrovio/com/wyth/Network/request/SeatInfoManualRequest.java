/*
 * Parses the server reply to a seat guide request into a seat description, a set of location
 * values, a seat code and a log sequence. parseImpl uses the base request's response accessors.
 * Only when the reply code is 1 does it fill the public fields, building the inner SeatInfo and
 * LocationInfo holders from nested data objects. Callers read the public fields after parseImpl
 * reports success.
 */
package obrovio.com.wyth.Network.request;

import org.json.JSONObject;

import obrovio.com.wyth.Network.params.ReqParam;

// 공연장 좌석안내를 요청
public class SeatInfoManualRequest extends AbsRequest {

    /**
     * Stays null when the reply has no seat object or the code is not 1.
     */
    public SeatInfo seat;
    /**
     * Stays null when the reply has no location object or the code is not 1.
     */
    public LocationInfo location;
    public String seatCode;
    public String logSeq;

    public SeatInfoManualRequest(ReqParam.RequestType reqType, APIType apiType, ReqParam param) {
        super(reqType, apiType, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean isSuccess = false;

        // The message is read before the code check, so it is kept for failed replies too.
        message = getObject(Key.MESSAGE.get());
        // Only code 1 counts as success; any other code leaves every data field untouched and
        // returns false.
        if (getCodeInfo() == 1) {
            isSuccess = true;
            JSONObject seatObject = getDataObject(Key.SEAT.get());
            // Each nested object is optional; a missing one leaves its holder field as it was
            // instead of creating an empty holder.
            if (seatObject != null) {
                seat = new SeatInfo();
                seat.parse(seatObject);
            }
            JSONObject locationObject = getDataObject(Key.LOCATION.get());
            if (locationObject != null) {
                location = new LocationInfo();
                location.parse(locationObject);
            }
            seatCode = getDataStringObject(Key.SEAT_CODE.get());
            logSeq = getDataStringObject(Key.LOG_SEQ.get());

        }
        return isSuccess;
    }


    /**
     * This is a non-static inner class, so parse can call the outer request's getObjectString.
     * Every field starts as an empty string, so a holder that has not been parsed reads as empty
     * strings.
     */
    public class SeatInfo {
        public String company = "";
        public String type = "";
        public String floor = "";
        public String zone = "";
        public String row = "";
        public String col = "";
        public String block = "";
        public String status = "";

        /**
         * Copies the eight seat keys one by one into the matching fields; a null object keeps the
         * defaults.
         */
        private void parse(JSONObject seatObject) {

            if (seatObject != null) {

                company = getObjectString(seatObject, Key.SEAT_COMPANY.get());
                type = getObjectString(seatObject, Key.SEAT_TYPE.get());
                floor = getObjectString(seatObject, Key.SEAT_FLOOR.get());
                zone = getObjectString(seatObject, Key.SEAT_ZONE.get());

                row = getObjectString(seatObject, Key.SEAT_ROW.get());
                col = getObjectString(seatObject, Key.SEAT_COL.get());
                block = getObjectString(seatObject, Key.SEAT_BLOCK.get());
                status = getObjectString(seatObject, Key.SEAT_STATUS.get());
            }
        }

    }

    /**
     * Keeps the location values as raw strings exactly as read; no numeric conversion happens
     * here, so callers convert them if they need numbers.
     */
    public class LocationInfo {

        public String X2 = "";
        public String X1 = "";
        public String x2e = "";
        public String x1e = "";
        public String Y2 = "";
        public String Y1 = "";
        public String Y2e = "";
        public String Y1e = "";

        /**
         * Reads fourteen keys: the X and Y values with their e variants, Gx and Gy, the three text
         * values and Concert_no.
         */
        private void parse(JSONObject locationObject) {

            if (locationObject != null) {

                X2 = getObjectString(locationObject, Key.LOCATION_X2.get());
                X1 = getObjectString(locationObject, Key.LOCATION_X1.get());
                x2e = getObjectString(locationObject, Key.LOCATION_x2e.get());
                x1e = getObjectString(locationObject, Key.LOCATION_x1e.get());

                Y2 = getObjectString(locationObject, Key.LOCATION_Y2.get());
                Y1 = getObjectString(locationObject, Key.LOCATION_Y1.get());
                Y2e = getObjectString(locationObject, Key.LOCATION_Y2e.get());
                Y1e = getObjectString(locationObject, Key.LOCATION_Y1e.get());

                Gx = getObjectString(locationObject, Key.LOCATION_Gx.get());
                Gy = getObjectString(locationObject, Key.LOCATION_Gy.get());

                Text_x = getObjectString(locationObject, Key.LOCATION_Text_x.get());
                Text_xe = getObjectString(locationObject, Key.LOCATION_Text_xe.get());
                Text_y = getObjectString(locationObject, Key.LOCATION_Text_y.get());
                Concert_no = getObjectString(locationObject, Key.LOCATION_Concert_no.get());
            }
        }

        /**
         * These are declared after parse but still start as empty strings, because field
         * initialisers run when the holder is constructed.
         */
        public String Gx = "";
        public String Gy = "";
        public String Text_x = "";
        public String Text_xe = "";
        public String Text_y = "";
        public String Concert_no = "";
    }
}
