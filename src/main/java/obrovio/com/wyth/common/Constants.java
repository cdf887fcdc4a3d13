/*
 * Holds app-wide values as static fields. These include numeric artist codes, the id, description,
 * device name and firmware version strings for each fanlight model, preference key names, the
 * server host and request paths, intent extra names, response field names and push topic ARNs.
 * Many fields are not final and act as shared mutable state: the signed-in user's profile,
 * nickname, auth key and id, the chosen artist and concert, the seat arrays and the active push
 * topic. Any class can overwrite them, so a value reflects whichever code set it last, and every
 * value returns to its initializer when the process restarts.
 */
package obrovio.com.wyth.common;

import org.json.JSONArray;

public class Constants {

    /**
     * Not final; defaults to 0 until assigned.
     */
    public static int APP_UPDATE_STATUS;

    /**
     * Artist codes run consecutively from 0, meaning none, to 9.
     */
    public static final int ARTIST_NONE = 0;
    public static final int ARTIST_EXO = 1;
    public static final int ARTIST_SJ = 2;
    public static final int ARTIST_RV = 3;
    public static final int ARTIST_NCT_127 = 4;
    public static final int ARTIST_NCT_DREAM = 5;
    public static final int ARTIST_SHINEE = 6;
    public static final int ARTIST_TVXQ = 7;
    public static final int ARTIST_GG = 8;
    public static final int ARTIST_WAYV = 9;

    //stick device_id v3
    public static final String EXO_STICK_DEVICE_ID_V3 = "SME-EXO-OFL03";
    public static final String EXO_STICK_DESCRIPTION_V3 = "EXO_Official_Fanlight_3.0";

    public static final String WAYV_STICK_DEVICE_ID_V1 = "SME-WayV-OFL01";
    public static final String WAYV_STICK_DESCRIPTION_V1 = "WayV_Official_Fanlight";
    /**
     * The mixed-case name differs from its siblings, so reference it exactly as written.
     */
    public static final String WayV_STICK_FIRMWARE_VER = "200421";
    public static final String WAYV_STICK_DEVICE_NAME_V1 = "WayV_OFL_V1";

    public static final String NCT_STICK_DEVICE_ID_V1 = "SME-NCT-OFL01";
    public static final String NCT_STICK_DESCRIPTION_V1 = "NCT_Official_Fanlight";
    public static final String NCT_STICK_FIRMWARE_VER = "220718";
    public static final String NCT_STICK_DEVICE_NAME_V1 = "NCT_OFL_V1";

    //stick device_id v2
    public static final String EXO_STICK_DEVICE_ID_V2 = "SME-EXO-OFL02";
    public static final String EXO_STICK_DESCRIPTION_V2 = "EXO_Official_Fanlight_2.0";
    public static final String EXO_STICK_DEVICE_NAME_V2 = "EXO_Official_Stick2";

    /**
     * The EXO firmware version carries no model suffix, and the EXO V3 device name sits here
     * instead of with the other V3 values.
     */
    public static final String EXO_STICK_FIRMWARE_VER = "190714";
    public static final String EXO_STICK_DEVICE_NAME_V3 = "EXO_FANLIGHT";

    public static final String SJ_STICK_DEVICE_ID_V1 = "SME-SJ-OFL01";
    public static final String SJ_STICK_DESCRIPTION_V1 = "SUPER_JUNIOR_Official_Fanlight_1.0";
    public static final String SJ_STICK_DEVICE_NAME_V1 = "SJ_OFL_V1";

    public static final String SJ_STICK_DEVICE_ID_V2 = "SME-SJ-OFL02";
    public static final String SJ_STICK_DESCRIPTION_V2 = "SUPER_JUNIOR_Official_Fanlight_2.0";
    public static final String SJ_STICK_DEVICE_NAME_V2 = "SJ_OFL_V2";

    public static final String RV_STICK_DEVICE_ID_V1 = "SME-RV-OFL01";
    public static final String RV_STICK_DESCRIPTION_V1 = "Red_Velvet_Official_Fanlight";

    public static final String RV_STICK_FIRMWARE_VER = "191118";
    public static final String RV_STICK_DEVICE_NAME_V1 = "RV_OFL_V1";

    public static final String GG_STICK_DEVICE_ID_V1 = "SME-GG-OFL01";
    public static final String GG_STICK_DESCRIPTION_V1 = "GG_Official_Fanlight";
    public static final String GG_STICK_DEVICE_NAME_V1 = "GG_OFL_V1";

    public static final String SHINEE_STICK_DEVICE_ID_V1 = "SME-SHINee-OFL01";
    public static final String SHINEE_STICK_DESCRIPTION_V1 = "SHINee_Official_Fanlight";
    public static final String SHINEE_STICK_DEVICE_NAME_V1 = "SHINee_OFL_V1";
    /**
     * SHINee has a second device name but no second device id or description.
     */
    public static final String SHINEE_STICK_DEVICE_NAME_V2 = "multiM";



    public static final String TVXQ_STICK_DEVICE_ID_V1 = "SME-TVXQ-OFL01";
    public static final String TVXQ_STICK_DESCRIPTION_V1 = "TVXQ!_Official_Fanlight";
    public static final String TVXQ_STICK_DEVICE_NAME_V1 = "TVXQ!_OFL_V1";

    public static final String KEY_APP_FIRST_OPEN = "appFirstOpen";
    public static final String KEY_PUSH_ON_OFF = "pushOnOff";
    public static final String KEY_USER_EMAIL = "userEmail";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_NO = "userNo";
    public static final String KEY_USER_PROFILE = "userProfile";
    public static final String KEY_SM_ID = "smId";
    public static final String KEY_SERVER_VER = "serverVer";
    public static final String KEY_AUTH_KEY = "authKey";
    public static final String KEY_FCM_TOKEN = "fcmToken";

    /**
     * The host has no trailing slash and every PATH_ value starts with one, so SERVER_HOST +
     * PATH_MEMBER_LOGIN joins directly.
     */
    public static final String SERVER_HOST = "https://app.fanlight-service.example";
    /**
     * Ends in name=, so a profile image name is appended after it; it is not final.
     */
    public static String USER_PROFILE_SUB_PATH = "/service/get-image?type=profile&name=";

    public static final String PATH_SMTOWN_LOGIN_URL	= "/login/login-smtown";
    public static final String PATH_USER_INFO_UPDATE	= "/member/update";
    public static final String PATH_NICK_DUPLICATE		= "/member/duplicate-nickname";
    public static final String PATH_MYARTIST_UPDATE		= "/my_artist/update";
    public static final String PATH_MYARTIST_LIST		= "/my_artist/list";
    public static final String PATH_FOR_VERSION			= "/service/system";
    public static final String PATH_MEMBER_LOGIN		= "/member/login";
    public static final String PATH_MEMBER_AUTH			= "/member/auth";

    public static final String PATH_ARTIST_LIST			= "/artist/list";
    public static final String PATH_CONCERT_SCHEDULE_LIST = "/schedule/list";

    public static final String PATH_SEAT_GET_INFO			= "/seat/get-info";
    public static final String PATH_SEAT_GET_RANGE			= "/seat/get-range";
    public static final String PATH_SEAT_UPDATE_MATCH		= "/seat/update-match";
    public static final String PATH_MEMBER_PUSH_LIST		= "/member/push-list";

    /**
     * Session values start as empty strings, not null, and are filled at run time.
     */
    public static String USER_PROFILE_PATH = "";
    public static String USER_NICKNAME = "";
    public static String USER_AUTHKEY = "";
    public static String USER_SMID = "";


    /**
     * These extra key names are not final, so assigning one changes the key for every reader.
     */
    public static String ACT_FLAG = "actFlag";
    public static String STICK_NAME = "stickName";
    public static String BACK_BTN_HIDDEN = "backBtnHidden";
    public static String WEB_URL = "webUrl";
    public static String FIRMWARE_SERVER_URL = "firmwareServerUrl";

    public static String CONCERT_SEQ = "concertSeq";
    public static String CONCERT_SUB_SEQ = "concertSubSeq";
    public static String SEAT_FLOOR = "seatFloor";
    public static String SEAT_ZONE = "seatZone";
    public static String SEAT_ROW = "seatRow";
    public static String SEAT_COL = "seatCol";
    public static String SEAT_CODE = "seatCode";
    public static String LOG_SEQ = "logSeq";

    /**
     * These are shared int buffers of 20 and 54 entries, zeroed at class load; writers must stay
     * within these lengths.
     */
    public static int[] seatData = new int[20];
    public static int[] seatData_fanlight = new int[54];

    public static final String AWS_SNS_ARN = "arn:aws:sns:ap-northeast-1:YOUR_AWS_ACCOUNT_ID:app/GCM/YOUR_APP_NAME";

    public static final String AWS_SNS_ARN_TOPICS_DEV = "arn:aws:sns:ap-northeast-1:YOUR_AWS_ACCOUNT_ID:dev-all";
    public static final String AWS_SNS_ARN_TOPICS_COM = "arn:aws:sns:ap-northeast-1:YOUR_AWS_ACCOUNT_ID:all";
    /**
     * The mutable topic starts equal to AWS_SNS_ARN_TOPICS_COM; AWS_SNS_ARN_TOPICS_DEV is the
     * other value it can take.
     */
    public static  String AWS_SNS_ARN_TOPICS = "arn:aws:sns:ap-northeast-1:YOUR_AWS_ACCOUNT_ID:all";

    public static final String FIRMWARE_URL = "https://firmware-host.example/firmware";

    /**
     * A response signals success when its code field equals the string "1", and message holds its
     * text.
     */
    public static final String RESPONSE_RESULT = "code";
    public static final String RESPONSE_RESULT_MSG = "message";
    public static final String RESPONSE_RESULT_SUCCESS = "1";

    public static String ACCESS_KEY = "";
    public static String ACCESS_ID = "";

    /**
     * This is a boxed Boolean, so it can hold null, and unboxing null in a condition throws
     * NullPointerException.
     */
    public static Boolean APP_PUSH_UPDATE =true;

    public static boolean enableCapture = true;

    public static int ARTIST_SEQ = 0;
    public static String ARTIST_NAME = "";

    /**
     * Null until assigned, so readers must check before use. The concert and seat fields after it
     * default to empty strings.
     */
    public static JSONArray CONCERTLIST_DATA = null;
    public static String CONCERTSEQ= "";
    public static String CONCERTSUBSEQ= "";
    public static String CONCERT_TITLE= "";
    public static String CONCERT_SUBTITLE= "";
    public static String CONCERT_PIC= "";
    public static String CONCERT_DATE= "";
    public static String CONCERT_STAGE= "";
    public static String CONCERTSEATFLOOR= "";
    public static String CONCERTSEATZONE= "";
    public static String CONCERTSEATROW= "";
    public static String CONCERTSEATCOL= "";
    public static String CONCERTSEATCODE= "";
    public static String CONCERTSEATLOG= "";
}
