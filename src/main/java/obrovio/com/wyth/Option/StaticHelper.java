/*
 * Holds app-wide constants and a few static utilities. The constants cover local broadcast action
 * names, server base addresses with endpoint URLs built from them, push topic identifiers,
 * activity request codes and value-type tags. The utilities are a hex-string parser, a network
 * connectivity check and a helper that hides the system bars. Everything is static.
 */
package obrovio.com.wyth.Option;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class StaticHelper {
	public static final String LOCAL_BR_UPDATE_NICKNAME = "wyth.local.broadcast.update.name";
	public static final String LOCAL_BR_UPDATE_PROFILE_PIC = "wyth.local.broadcast.update.pic";
	public static final String LOCAL_BR_UPDATE_STICK_INFO = "wyth.local.broadcast.update.stick";
	public static final String LOCAL_BR_UPDATE_SEAT_INFO = "wyth.local.broadcast.update.seat";

	// network
	public final static String WYTHAPI_COM = "https://app.service.example";
	public final static String WYTHAPI_TEST = "https://test-app.service.example";
	public final static String WYTHAPI_DEV = "https://dev-app.service.example";
	/**
	 * WYTHAPI is not final, but every endpoint constant below is concatenated from it once, at
	 * class initialization. Reassigning it later leaves those URLs on the original base.
	 */
	public static String WYTHAPI = WYTHAPI_COM;

	public static final String SYSTEMINFO_URL = WYTHAPI + "/service/system";
	public static final String WRITE_CLIENT_URL = WYTHAPI + "/login/auth";
	public static final String PROFILE_URL = WYTHAPI + "/member/profile";
	public static final String CONCERT_URL = WYTHAPI + "/concert/main";
	public static final String SMTOWN_LOGIN_CHECK = WYTHAPI + "/login/auth-smtown";
	public static final String PERSON_LAW_URL = WYTHAPI + "/info/terms";
	public static final String SERVICE_LAW_URL = WYTHAPI + "/info/privacy";
	public static final String BANNER_URL = WYTHAPI + "//assets/img/left/left_img_01.png";

	public static final String EXO_DO = WYTHAPI + "/star/get-skin-image?star=9";
	public static final String EXO_SEHUN = WYTHAPI + "/star/get-skin-image?star=8";
	public static final String EXO_KAI = WYTHAPI + "/star/get-skin-image?star=7";
	public static final String EXO_CHANYEL = WYTHAPI + "/star/get-skin-image?star=6";
	public static final String EXO_CHEN = WYTHAPI + "/star/get-skin-image?star=5";
	public static final String EXO_LAY = WYTHAPI + "/star/get-skin-image?star=4";
	public static final String EXO_XIUMIN = WYTHAPI + "/star/get-skin-image?star=3";
	public static final String EXO_BAEKHYEN = WYTHAPI + "/star/get-skin-image?star=2";
	public static final String EXO_SUHO = WYTHAPI + "/star/get-skin-image?star=1";

	public static final String DEFAULT_INSTRUCION_URL = "https://youtu.be/t5ITmfpVfWU";

	public static final String AWS_SNS_ARN = "arn:aws:sns:ap-northeast-1:ACCOUNT_ID:app/GCM/APP_NAME";
	public static final String AWS_SNS_ARN_TOPICS_COM = "arn:aws:sns:ap-northeast-1:ACCOUNT_ID:all";
	public static final String AWS_SNS_ARN_TOPICS_DEV = "arn:aws:sns:ap-northeast-1:ACCOUNT_ID:dev-all";

	/**
	 * Not final; it starts as AWS_SNS_ARN_TOPICS_COM, and readers see whatever value was last
	 * assigned.
	 */
	public static String AWS_SNS_ARN_TOPICS = AWS_SNS_ARN_TOPICS_COM;

	public static final String EXO_STICK_NAME = "EXO_Official_Stick2";
	public static final boolean DEBUG = false;

	// request codes
	public final static int PICK_FROM_GALLERY = 100;
	public final static int PICK_FROM_CAMERA = 200;
	public final static int PICK_FROM_CROP_GALLERY = 202;

	// options
	public final static int option = 4;

	/**
	 * Five distinct tags numbered 1 to 5, one per value type.
	 */
	public final static int INT = 1;
	public final static int STRING = 2;
	public final static int FLOAT = 3;
	public final static int DOUBLE = 4;
	public final static int BOOL = 5;

	// parses the part after the last "0x" as a hexadecimal number, 0 if invalid
	public static int dec(String hex) {
		String temp[];
		// Example: "0x1F" splits into an empty string and "1F". The loop keeps only the last
		// piece, and parsing it base 16 gives 31. Input without 0x is parsed whole, and an empty
		// string yields 0.
		temp = hex.split("0x");
		StringBuffer dec = new StringBuffer();
		for (String strArr : temp) {

			// Replacing the buffer on each pass means only the final piece survives the loop.
			dec = new StringBuffer();
			dec.append(strArr);
		}

		int returnint = 0;
		try {
			returnint = Integer.parseInt(dec.toString(), 16);
		} catch (NumberFormatException nfe) {

		}

		return returnint;
	}

	public static boolean isOnline(Activity activity) {

		// getActiveNetworkInfo returns null when no network is active, which counts as offline. A
		// connection still being set up counts as online.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static void hideKey(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		// Hides both the navigation bar and the status bar. The effect lasts only until the system
		// clears these flags, which it does when the user touches the screen.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}
}
