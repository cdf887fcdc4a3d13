/*
 * Parses a member profile response made of account strings and a list of past concerts. parseImpl
 * keeps the message and, only for code info 1, reads the profile strings. It then hands each row
 * of the data's history array to ConcertHistory.parse. The histories list is never cleared, so a
 * second parse appends to the first.
 */
package obrovio.com.wyth.Network.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.Network.params.ReqParam;

public class MemProfileRequest extends AbsRequest {

    private String nickname;
    private String email;
    private String regid;
    private String endPoint;
    private String profileImg;
    private String profileImgType;
    private ArrayList<ConcertHistory> histories = new ArrayList<ConcertHistory>();

    public MemProfileRequest(ReqParam.RequestType type, APIType super_type, ReqParam param) {
        super(type, super_type, param);
    }

    public String getEmail() {
        return email;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public ArrayList<ConcertHistory> getHistories() {
        return histories;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getProfileImgType() {
        return profileImgType;
    }

    public String getRegid() {
        return regid;
    }

    @Override
    protected boolean parseImpl() {
        boolean ret = false;

        message = getObject(Key.MESSAGE.get());
        if (getCodeInfo() == 1) {
            ret = true;
            nickname = getDataStringObject(Key.NICKNAME.get());
            email = getDataStringObject(Key.EMAIL.get());
            regid = getDataStringObject(Key.REG_ID.get());
            endPoint = getDataStringObject(Key.END_POINT.get());
            profileImg = getDataStringObject(Key.PROFILE_IMG.get());
            profileImgType = getDataStringObject(Key.PROFILE_IMG_TYPE.get());

            JSONArray rows = getDataObjectArray(Key.CONCERT_HISTORY.get());
            // Each history row is parsed separately; a row that is not a JSON object is logged and
            // skipped. A data object without a history list gives no rows.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                try {
                    ConcertHistory hist = new ConcertHistory();
                    hist.parse(rows.getJSONObject(i));
                    histories.add(hist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * One past concert; its fields stay null until parse sets them.
     */
    public class ConcertHistory {
        private String date;
        private String title;
        private String subTitle;
        private String name;
        private String stage;
        private String icon;

        public String getDate() {
            return date;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getStage() {
            return stage;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        /**
         * This reads with JSONObject.get and a cast rather than the shared helpers. A missing key
         * throws JSONException, which is logged and leaves that field and all later ones null;
         * parseImpl still adds the partly filled row. A value that is not a string throws
         * ClassCastException, which neither this catch nor parseImpl's catch handles.
         */
        private void parse(JSONObject object) {
            try {
                date = (String) object.get(Key.CONCERT_HISTORY_DATE.get());
                title = (String) object.get(Key.CONCERT_HISTORY_TITLE.get());
                subTitle = (String) object.get(Key.CONCERT_HISTORY_SUB_TITLE.get());
                name = (String) object.get(Key.CONCERT_HISTORY_NAME.get());
                stage = (String) object.get(Key.CONCERT_HISTORY_STAGE.get());
                icon = (String) object.get(Key.CONCERT_HISTORY_ICON.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
