/*
 * Sends one HTTP call to an endpoint path and turns the JSON reply into results that subclasses
 * read. request picks GET, POST, PUT or DELETE from reqType, builds the address from the base URL
 * plus the APIType path, and keeps the parsed reply in json. parse then checks the reply's code
 * field and runs the subclass's parseImpl only when that code is 1. Both steps can run on a fresh
 * thread through requestAsync and parseAsync, which report to the listener. The getters walk paths
 * under the reply's data object and give null, -1 or 0 instead of throwing when a level is
 * missing.
 */
package obrovio.com.wyth.Network.request;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.Network.params.ReqParam;
import obrovio.com.wyth.Option.StaticHelper;

/**
 * Abstract Class For manage Request
 * {@link ReqParam}
 */
public abstract class AbsRequest {
    /**
     * Shared and writable. Each instance copies it into baseURL when it is built, so a later
     * change reaches only requests created afterwards.
     */
    public static String SERVER_URL = StaticHelper.WYTHAPI;
    private String baseURL = SERVER_URL;

    /** API Properties */
    protected ReqParam.RequestType reqType;
    /**
     * Its path is appended to baseURL by getApiURL; e.g. MEMBER_LOGIN gives baseURL +
     * "/member/login".
     */
    protected APIType apiType;

    /**
     * Called from the worker threads of requestAsync and parseAsync; when it is null, no callback
     * is made.
     */
    protected IHTTPReqListener listener;

    /** API Params */
    protected ReqParam param;

    /**
     * Last reply, replaced only when a GET or POST reply parses as a JSON object. Every getter
     * reads it, so parse must come after request or setJSONObject.
     */
    protected JSONObject json;
    /**
     * Reply status: 1 lets parseImpl run, and -1 means no code field could be read.
     */
    protected int code;
    /**
     * Filled by subclasses inside parseImpl, as BleConnErrReportRequest does from the message
     * field.
     */
    protected String message;
    /**
     * Set only by parse, and only when code is 1; otherwise it keeps its earlier value, which is
     * false on a new object.
     */
    protected boolean parseResult;
    /**
     * Constructor
     */
    public AbsRequest(ReqParam.RequestType reqType, APIType apiType, ReqParam param) {
        this.reqType = reqType;
        this.apiType = apiType;
        this.param = param;
    }

    public void setEventListener(IHTTPReqListener l) {
        this.listener = l;
    }

    public boolean isSuccess() {
        return parseResult;
    }

    /**
     * Example: with a base URL B and SYSTEM_INFO this gives B + "/service/system"; the GET path
     * then adds "?" and the query text.
     */
    public String getApiURL() {
        return baseURL + apiType.getURL();
    }

    /**
     * Subclasses return false to skip reading code; parse then treats the reply as code 1 and
     * always runs parseImpl.
     */
    protected boolean hasCodeInfo() {
        return true;
    }
    public String getMessage() {
        return message;
    }
    /**
     * Sends the params as a query string and parses the whole reply body as one JSON object. It
     * returns false on any failure: a connect or read timeout after 10 seconds, an error status
     * (getInputStream throws for one), or a body that is not a JSON object. In each of those cases
     * json is left as it was.
     */
    private boolean requestHTTPGet() {

        boolean result = true;
        try {
            URL url = new URL(getApiURL() + "?" + param.getGetParam());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            json = new JSONObject(getStringFromInputStream(in));

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Sends the params as a form-encoded body, then reads and parses the reply the same way as the
     * GET path, with the same false cases.
     */
    private boolean requestHTTPPost() {
        boolean result = true;
        try {
            URL url = new URL(getApiURL());
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            huc.setConnectTimeout(10000);
            huc.setReadTimeout(10000);
            huc.setRequestMethod("POST");
            huc.setDoInput(true);
            huc.setDoOutput(true);
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = huc.getOutputStream();

            // getBytes() with no argument encodes the body in the platform default charset.
            os.write(param.getPostParam().getBytes());

            os.flush();
            // The body has to be fully written before getInputStream is called, because reading
            // the reply ends the sending side.
            os.close();

            InputStream in = new BufferedInputStream(huc.getInputStream());
            json = new JSONObject(getStringFromInputStream(in));

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private boolean requestHTTPPut() {
        boolean result = true;
        try {
            URL url = new URL(getApiURL());
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            huc.setDoOutput(true);
            huc.setRequestMethod("PUT");

            // Sends no body and reads no reply, so json keeps whatever it held before. True only
            // means no exception was thrown. The reply stream is closed, which frees the
            // connection.
            huc.getInputStream().close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = false;
        } catch (ProtocolException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * MalformedURLException and ProtocolException both extend IOException, so this single catch
     * also covers a bad address and a rejected method.
     */
    private boolean requestHTTPDelete() {
        boolean result = true;
        try {
            URL url = new URL(getApiURL());
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            huc.setDoOutput(true);
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            huc.setRequestMethod("DELETE");
            // The reply is taken and its stream closed, which frees the connection; json is not
            // updated. An error status makes the result false.
            huc.connect();
            huc.getInputStream().close();

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * Joins the reply lines with no separator, since readLine drops line endings; JSON still
     * parses because line breaks there are only whitespace. A read error part way through returns
     * the text read so far. The reader is closed either way, which also closes the wrapped stream.
     */
    private String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;

        try {

            // No charset is given, so the bytes are decoded with the platform default.
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }



    /**
     * Runs request on a new thread and returns true at once, before any I/O. The real outcome
     * arrives only through listener.requestComplete, which runs on that worker thread, not on the
     * caller's.
     */
    public boolean requestAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = request();
                if (listener != null)
                    listener.requestComplete(success);
            }
        }).start();
        return true;
    }


    /**
     * Blocks the calling thread for the whole exchange, so it must be called off any thread that
     * has to stay responsive.
     */
    public boolean request() {
        boolean success = true;

        // GET and CREATE send a GET, POST and READ send a POST, UPDATE sends a PUT and DELETE
        // sends a DELETE. Any other type sends nothing and returns true.
        switch (reqType) {
            case GET:
            case CREATE:
                success = requestHTTPGet();
                break;
            case POST:
            case READ:
                success = requestHTTPPost();
                break;
            case UPDATE:
                success = requestHTTPPut();
                break;
            case DELETE:
                success = requestHTTPDelete();
                break;
            default:
                break;
        }

        return success;
    }

    /**
     * Reads the code field as text and converts it; e.g. {"code":"1"} gives 1, and a missing field
     * or a null json gives -1. Text that is not an integer makes parseInt throw
     * NumberFormatException, which is not caught here.
     */
    public int getCodeInfo() {
        String codeStr = getObject(Key.CODE.get());
        if (codeStr != null) {
            code = Integer.parseInt(codeStr);
        } else {
            code = -1;
        }
        return code;
    }

    /**
     * Works like requestAsync but for parse. It returns nothing, so the result comes only through
     * listener.parseComplete on the worker thread. It reads json, so start it after
     * requestComplete has fired.
     */
    public void parseAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = parse();
                if (listener != null)
                    listener.parseComplete(success);
            }
        }).start();


    }

    /**
     * Example: a reply {"code":"0"} sets code to 0, skips parseImpl and returns the previous
     * parseResult.
     */
    public boolean parse() {
        if(hasCodeInfo()) {
            getCodeInfo();
        } else {
            code = 1;
        }

        if (this.code == 1)
            parseResult = parseImpl();

        return parseResult;

    }

    /**
     * Subclasses read the reply here through the getters below and return whether it held what
     * they need; it runs only when code is 1.
     */
    protected abstract boolean parseImpl();

    /**
     * Lets a caller parse a JSON object obtained elsewhere without calling request first.
     */
    public void setJSONObject(JSONObject obj) {
        json = obj;
    }

    protected String getObject(String key) {
        return getObjectString(json, key);
    }

    /**
     * Returns null for a null key or object, or when the key is missing; the JSONException is
     * printed, not thrown.
     */
    protected String getObjectString(JSONObject json, String key) {
        String object = null;

        if (key == null || json == null) {
            return object;
        }

        try {
            object = json.getString(key);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Follows the same null-on-failure rule, for a nested object.
     */
    protected JSONObject getObject(JSONObject json, String key) {
        JSONObject object = null;

        if (key == null || json == null) {
            return object;
        }

        try {
            object = json.getJSONObject(key);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Returns -1 when the value is missing or not numeric, so a stored -1 cannot be told apart
     * from a failure.
     */
    protected int getInt(JSONObject json, String key) {
        int value = -1;

        if (key == null || json == null) {
            return value;
        }

        try {
            value = json.getInt(key);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Reads json[key1][key2] and returns null if either level is missing.
     */
    protected String getObject(String key1,
                               String key2) {
        String object = null;

        if (key1 == null || key2 == null) {
            return object;
        }

        try {
            if(json != null) {
                object = json.getJSONObject(key1)
                        .getString(key2);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Reads the object at data.<key>.
     */
    protected JSONObject getDataObject(String key) {
        JSONObject object = null;

        if (key == null) {
            return object;
        }

        try {
            if(json != null) {
                object = json.getJSONObject(Key.DATA.get()).getJSONObject(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Returns null for null arguments, or when the key is missing or holds something other than an
     * array.
     */
    protected JSONArray getObjectArray(JSONObject baseObj, String key) {
        JSONArray array = null;

        if (key == null || baseObj == null) {
            return array;
        }

        try {
            array = baseObj.getJSONArray(key);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return array;
    }

    /**
     * Reads the array at data.<key>.
     */
    protected JSONArray getDataObjectArray(String key) {
        JSONArray object = null;

        if (key == null) {
            return object;
        }

        try {
            if(json != null) {
                object = json.getJSONObject(Key.DATA.get()).getJSONArray(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Reads the string at data.<key>.
     */
    protected String getDataStringObject(String key) {
        String object = null;

        if (key == null) {
            return object;
        }

        try {
            if(json != null) {
                object = json.getJSONObject(Key.DATA.get()).getString(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Reads data.key1.key2 as a string, and any missing level gives null.
     */
    protected String getDataStringObject(String key1, String key2) {
        String object = null;

        if (key1 == null && key2 == null) {
            return object;
        }

        try {
            if(json != null) {
                object = json.getJSONObject(Key.DATA.get()).getJSONObject(key1).getString(key2);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Counts the elements of data.list; e.g. {"data":{"list":[1,2,3]}} gives 3, while a null json
     * or a missing data or list gives 0.
     */
    protected int getdataArray() {

        JSONArray list = null;

            try {
                if(json != null) {
                    list = (JSONArray) json.getJSONObject(Key.DATA.get()).get(Key.LIST.get());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        // no list available: report an empty one
        if (list == null) {
            return 0;
        }
        return list.length();
    }

    /**
     * Reads data.<objectKey>.<arrayKey>[0].<key>. Only the first element is used, and an
     * empty array gives null.
     */
    protected String getDataStringObject(String objectKey, String arrayKey, String key) {
        String object = null;

        try {
            if (json != null && (objectKey != null || arrayKey != null || key != null)) {
                object = json.getJSONObject(Key.DATA.get()).getJSONObject(objectKey).getJSONArray(arrayKey).getJSONObject(0).getString(key);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * Returns the object data.objectKey.arrayKey[0], and an empty array or any missing level gives
     * null.
     */
    protected JSONObject getDataObject(String objectKey, String arrayKey, String key) {
        JSONObject object = null;

        try {
            if (json != null && (objectKey != null || arrayKey != null || key != null)) {
                object = json.getJSONObject(Key.DATA.get()).getJSONObject(objectKey).getJSONArray(arrayKey).getJSONObject(0);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /** Key Value */
    public enum Key {
        DEVICE("device"),
        ANDROID("android"),
        CODE("code"),
        DATA("data"),
        LIST("list"),
        MESSAGE("message"),
        SUCCESS("success"),
        MODE("mode"),
        DEV("dev"),
        MAJOR_VER("major_version"),
        MINOR_VER("minor_version"),
        ANTI_CAPTURE("anti_capture"),
        EMERGENCY("emergency"),
        TITLE("title"),
        CONTENTS("contents"),
        AUTH_TYPE("auth_type"),
        AUTH_KEY("auth_key"),
        AUTH_ID("auth_id"),
        ID("id"),
        NO("no"),
        LOCALE("locale"),
        LANGUAGE("lang"),
        NICKNAME("nickname"),
        EMAIL("email"),
        NAME("name"),
        PROFILE_IMG("profile_img"),
        PROFILE_IMG_TYPE("profile_img_type"),
        PROFILE_IMG_URL("profile_img_url"),
        REG_ID("regid"),
        END_POINT("endpoint"),
        POPUP("popup"),
        POPUP_USE("popup_use"),
        POPUP_URL("popup_url"),
        POPUP_TYPE("popup_type"),
        GALLERY_USE("exogift_url"),
        GALLERY_URL("exogallery_url"),
        LAST_SEQ("last_seq"),
        LIMIT("limit"),
        LIST_SEQ("seq"),
        LIST_CONTENT("contents"),
        LIST_DATE("date"),
        LIST_PUSH_TYPE("push_type"),
        LIST_DATE_TEXT("dateText"),
        CONCERT_SEQ("concert_seq"),
        FLOOR("floor"),
        ZONE("zone"),
        ROW("row"),
        COL("col"),
        BLOCK("block"),
        FIELD_COUNT("field_count"),
        FLOOR_LIST("floor"),
        ZONE_LIST("zone"),
        BLOCK_LIST("block_list"),
        ROW_LIST("row"),
        COL_LIST("col"),
        SEAT("seat"),
        SEAT_COMPANY("company"),
        SEAT_TYPE("type"),
        SEAT_FLOOR("floor"),
        SEAT_ZONE("zone"),
        SEAT_ROW("row"),
        SEAT_COL("col"),
        SEAT_BLOCK("block"),
        SEAT_STATUS("status"),
        LOCATION("location"),
        LOCATION_X2("X2"),
        LOCATION_X1("X1"),
        LOCATION_x2e("x2e"),
        LOCATION_x1e("x1e"),
        LOCATION_Y2("Y2"),
        LOCATION_Y1("Y1"),
        LOCATION_Y2e("Y2e"),
        LOCATION_Y1e("Y1e"),
        LOCATION_Gx("Gx"),
        LOCATION_Gy("Gy"),
        LOCATION_Text_x("Text_x"),
        LOCATION_Text_xe("Text_xe"),
        LOCATION_Text_y("Text_y"),
        LOCATION_Concert_no("Concert_no"),
        SEAT_CODE("seat_code"),
        LOG_SEQ("log_seq"),
        CONCERT_HISTORY("concert_history"),
        CONCERT_HISTORY_DATE("date"),
        CONCERT_HISTORY_TITLE("title"),
        CONCERT_HISTORY_SUB_TITLE("sub_title"),
        CONCERT_HISTORY_NAME("concert_name"),
        CONCERT_HISTORY_STAGE("stage"),
        CONCERT_HISTORY_ICON("icon"),
        SCHEDULE("schedule"),
        SCHEDULE_SEQ("seq"),
        SCHEDULE_TITLE("title"),
        SCHEDULE_SUB_TITLE("sub_title"),
        SCHEDULE_CONCERT_COUNT("concert_count"),
        SCHEDULE_COUNTRY("country"),
        SCHEDULE_ICON("icon"),
        SCHEDULE_START_DATE("start_date"),
        SCHEDULE_END_DATE("end_date"),
        SCHEDULE_AREA("area"),
        SCHEDULE_STATUS("status"),
        SCHEDULE_GIFT_INFO("gift_info"),
        GIFT_STATUS("gift_status"),
        GIFT_URL("gift_url"),
        GIFT_START_DATE("gift_start_date"),
        GIFT_END_DATE("gift_end_date"),
        SCHEDULE_STAR_INFO("star_info"),
        STAR_SEQ("star_seq"),
        STAR_TYPE("star_type"),
        STAR_NAME("star_name"),
        CONCERT_LIST("concert_list"),
        CONCERT_LIST_SEQ("seq"),
        CONCERT_LIST_SCHEDULE_SEQ("schedule_seq"),
        CONCERT_LIST_DATE("date"),
        CONCERT_LIST_NAME("name"),
        CONCERT_LIST_COUNTRY("country"),
        CONCERT_LIST_STAGE("stage"),
        CONCERT_LIST_STATUS("status"),
        CONCERT_LIST_SEAT_COUNT("seat_count"),
        CONCERT_LIST_BARCODE_ACTIVE("barcode_active"),
        CONCERT_LIST_FIELD_LIST("use_field_list"),
        CONCERT_LIST_FIELD_NAME_LIST("use_field_name_list"),
        STICK_REG_MOVIE_LINK("link"),
        STICK_REG_MOVIE_IMG("img"),
        STICK_ERR_STATUS("status"),
        DEVICE_OS_VERSION("device_os_version"),
        DEVICE_MODEL("device_model"),
        DEVICE_MANUFACTURER("device_manufacturer"),
        STICK_DEVICE_MAC_ADDRESS("target_device_mac_address"),
        STICK_DEVICE_MODEL("target_device_model"),
        STICK_DEVICE_FIRMWARE("target_device_firmware");

        String key;

        Key(String key) {
            this.key = key;
        }

        public String get() {
            return key;
        }
    }

    /**
     * requestAsync reports through requestComplete and parseAsync through parseComplete, each on
     * its own worker thread.
     */
    public interface IHTTPReqListener {
        void requestComplete(boolean success);
        void parseComplete(boolean success);
    }

}
