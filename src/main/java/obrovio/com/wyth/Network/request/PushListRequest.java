/*
 * Parses a list response into PushData rows held in the public pushes list. parseImpl keeps the
 * message and, only when the code info is 1, reads the data's list array. Each row is parsed into
 * a new PushData and appended. pushes is never cleared between parses.
 */
package obrovio.com.wyth.Network.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.Network.params.ReqParam;

public class PushListRequest extends AbsRequest {

    public ArrayList<PushData> pushes = new ArrayList<PushData>();


    public PushListRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;

            JSONArray rows = getDataObjectArray(Key.LIST.get());
            // A data object without a list gives no rows.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                // A row that is not a JSON object is logged and skipped; the other rows still
                // load.
                try {
                    PushData pushData = new PushData();
                    pushData.parse(rows.getJSONObject(i));
                    pushes.add(pushData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public class PushData {
        public String seq;
        public String date;
        public String contents;
        public String pushType;
        public String dateText;

        /**
         * A null object leaves all five fields null; each field is read with the shared string
         * helper.
         */
        private void parse(JSONObject object) {
            if (object != null) {
                seq = getObjectString(object, Key.LIST_SEQ.get());
                date = getObjectString(object, Key.LIST_DATE.get());
                contents = getObjectString(object, Key.LIST_CONTENT.get());
                pushType = getObjectString(object, Key.LIST_PUSH_TYPE.get());
                dateText = getObjectString(object, Key.LIST_DATE_TEXT.get());
            }
        }
    }

}
