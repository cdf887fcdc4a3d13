/*
 * Provides a shared base for the app's screens: a full-window loading overlay, keyboard and
 * notification helpers, artist-dependent artwork, Glide image loading, URL builders and Volley
 * requests for seat lookup and seat confirmation, and a camera, gallery, crop and upload flow for
 * the profile picture. The seat lookup stores floor, zone, row, column, seat code and log number
 * in Constants and fills Constants.seatData or seatData_fanlight before it opens the screen for
 * the chosen stick. The later seat-match request reads those same Constants, so it has to run
 * after a successful lookup. Both Volley requests show the overlay before sending and hide it
 * first thing in their success and error listeners. The picture flow creates a temp file in the
 * app's pictures directory and hands it to the camera or the crop library, and HttpMultiPart
 * uploads the result on a background thread, reporting back through multipart_result_msg_fun on
 * the main looper.
 */
package obrovio.com.wyth.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.ArtistChoiceActivity;
import obrovio.com.wyth.MainActivity;
import obrovio.com.wyth.R;
import obrovio.com.wyth.database.ConcertDataClass;
import obrovio.com.wyth.database.DbOpenHelper;
import obrovio.com.wyth.http.HttpTaskManager;
import obrovio.com.wyth.stick.BeatroV2Activity;
import obrovio.com.wyth.stick.BeatroV3Activity;
import obrovio.com.wyth.stick.FanLightActivity;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Created in onCreate with this activity as its context; it is not used elsewhere in this
     * class.
     */
    public HttpTaskManager tManager;

    /**
     * Holds the inflated overlay while it is attached to the window and is null otherwise, so its
     * nullness is what showIndicator and hideIndicator test.
     */
    private ViewGroup mFrame;

    /**
     * Static, so one list is shared by every activity in the process and outlives any single
     * screen; nothing in this class adds to it or reads it.
     */
    public static ArrayList<Activity> actList = new ArrayList<Activity>();

    /**
     * Opened in onCreate and used by httpRequest_set_seat_info to insert the confirmed concert
     * row.
     */
    public DbOpenHelper mDbOpenHelper;
    /**
     * Prefix given to every temp image by createImageFile; img_file_delete_fun deletes files by
     * matching this same text, so changing it changes both.
     */
    public String fileName = "user_profile_";

    /**
     * Request codes passed to startActivityForResult; a result handler has to compare against
     * these values, 100 for gallery and 200 for camera.
     */
    public int PICK_FROM_GALLERY = 100;
    public int PICK_FROM_CAMERA = 200;

    /**
     * Target file for the camera output and for the crop output; cropImage creates one only when
     * this is still null.
     */
    public File tempFile;
    /**
     * Set true by openCamera and false by openPhotoLibrary; isPicing is set true by both and is
     * not cleared anywhere in this class.
     */
    public Boolean isCamera = false;

    /**
     * Absolute path of the last file made by createImageFile, overwritten on each call.
     */
    public String imageFilePath = "";
    /**
     * When this equals "selfie", RotateBitmap mirrors the image before rotating it.
     */
    public String cameraFlag = "";
    public Boolean isPicing = false;

    /**
     * Defaults used only until onCreate replaces both with the device locale's country and
     * language; langCD is later sent as the lang parameter of the seat-match request.
     */
    public String countryCD = "KR";
    public String langCD = "ko";

    /**
     * Matches one character from the bracketed set, including the space, so callers need find() to
     * detect any such character in a longer string; matches() only succeeds on a one-character
     * input.
     */
    public Pattern pattern = Pattern.compile("[ !@#$%^&*(),.?\":{}|<>]"); // 특수문자 검증

    public ArrayList<ConcertDataClass> mConcertArray = new ArrayList<ConcertDataClass>();

    // Http Request
    public RequestQueue  requestQueueVolly  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 통신 관련 클래스
        tManager = new HttpTaskManager(this);
        mDbOpenHelper = new DbOpenHelper(this);
        // The database is opened once per activity here, before any request callback can call
        // db_concert_insert on it.
        mDbOpenHelper.open();

        // 국가 코드
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        // 나라명
        locale.getDisplayCountry();
        // 나라코드
        countryCD = locale.getCountry();
        // 언어코드
        langCD = locale.getLanguage();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Despite its name, this only finishes the current activity; other activities on the back
     * stack stay alive.
     */
    public void finishApplication() {
        finish();
    }

    /**
     * Shows the overlay with its text area visible and a dimmed background.
     */
    public void showIndicator() {
        showIndicator(false, false);
    }

    /**
     * Adds the overlay only when none is attached; while mFrame is non-null, further calls do
     * nothing, even with different flags, until hideIndicator runs.
     */
    public void showIndicator(boolean isHideText, boolean isTransparent) {
        if (mFrame == null) {
            Window window = getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Inflated with attachToRoot false so the layout params come from the addContentView
            // call below instead of the decor view.
            mFrame = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.indicator_spinner, decorView, false);
            LinearLayout mLayout = (LinearLayout) mFrame.findViewById(R.id.indicator_spinner_layout);
            // 인디케이터 뒤쪽 터치 차단
            mLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            // The empty click listener plus clickable=true makes this full-screen layout consume
            // taps, so views underneath cannot be pressed while the spinner is up.
            mLayout.setClickable(true);

            if (isTransparent) {
                mLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                // ARGB colour whose alpha byte 0x22 is 34 of 255, roughly 13% opacity, giving a
                // light black dim over the screen.
                mLayout.setBackgroundColor(Color.parseColor("#22000000"));
            }

            LinearLayout mPadding__layout = (LinearLayout) mFrame.findViewById(R.id.indicator_spinner_padding_layout);

            if (isHideText) {
                mPadding__layout.setVisibility(View.GONE);
            }else{
                mPadding__layout.setVisibility(View.VISIBLE);
            }

            // Added on top of the existing content with MATCH_PARENT in both directions, so it
            // covers the whole window.
            window.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideIndicator() {
        // Safe to call when nothing is shown; the listeners below and onDestroy rely on this
        // because they call it unconditionally.
        if (mFrame != null) {
            try{
                // If the overlay has no parent, the removal throws, the exception is logged, and
                // mFrame keeps its value.
                ViewGroup vg = (ViewGroup) mFrame.getParent();
                vg.removeView(mFrame);
                mFrame = null;
            }catch (Exception e){
                Log.d("Indicator error ==== ", String.valueOf(e));
            }
        }
    }

    public void setWindowCaptureStatus(Window target) {
        // When Constants.enableCapture is true, FLAG_SECURE is set on this activity's window,
        // which keeps its content out of screenshots and non-secure displays; otherwise the flag
        // is cleared.
        if (Constants.enableCapture)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Cancels a notification posted by this app with the given id and no tag.
     */
    public void hideNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }


    /**
     * Returns false only for a null EditText; true means the request was passed to the input
     * method manager, not that the keyboard actually appeared, which generally needs the view to
     * have focus.
     */
    public static boolean showSoftInputWindow(Context context, EditText editText) {
        if (editText == null)
            return false;

        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editText, 0);
        return true;
    }

    /**
     * Uses the EditText only for its window token, so any view in the same window would close the
     * same keyboard; returns false only for a null EditText.
     */
    public static boolean hideSoftInputWindow(Context context, EditText editText) {
        if (editText == null)
            return false;

        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 저장된 상태를 복원하지 않음
    }

    /**
     * Used as a layout onClick target, hence the unused View parameter.
     */
    public void moveHome(View v) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP closes every activity above an existing MainActivity, and SINGLE_TOP passes
        // the intent to that instance instead of creating a new one; this activity then finishes
        // itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the overlay from the window before the activity is torn down so it is not left
        // attached to a destroyed window.
        hideIndicator();

        super.onDestroy();
    }

    /**
     * [UTIL METHOD] 이메일 체크
     *
     * @param email
     * @return
     */
    public static boolean isValidEmail(String email) {
        boolean valid = false;
        String regex = "^[_a-z0-9-]+(.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        if (m.matches()) {
            valid = true;
        }

        return valid;
    }


    // Concert Bground setting
    public void concert_schedule_bg_setting(ImageView v){

        // Chooses the background by comparing Constants.ARTIST_SEQ with each artist constant in
        // turn; when none matches, the ImageView keeps whatever image it already had.
        if(Constants.ARTIST_SEQ == Constants.ARTIST_EXO){
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_exo_bg));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_SJ){
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_suju_bg));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_RV) {
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_rv_bg));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_NCT_127) {
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_nct127_bg));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_NCT_DREAM) {
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_nctdream_bg));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_SHINEE) {
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_tamin_bg));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_TVXQ) {
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_tvxq_bg));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_GG) {
            v.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_taeyeon_bg));
        }
    }

    // Mypage 그래프 아티스트별 초기 이미지 변경
    public Drawable mypage_artist_img_settiing(){
        // Same artist comparison as the background setter, but any value not matched by the first
        // seven branches falls through to the last drawable, so this never returns without an
        // image.
        if(Constants.ARTIST_SEQ == Constants.ARTIST_EXO){
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_exo));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_SJ){
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_suju));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_RV) {
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_rv));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_NCT_127) {
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_nct127));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_NCT_DREAM) {
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_nctdream));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_SHINEE) {
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_tamin));
        }else if(Constants.ARTIST_SEQ == Constants.ARTIST_TVXQ) {
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_tvxq));
        }else{
            return (ContextCompat.getDrawable(getBaseContext(), R.drawable.skin_common_my_taeyeon));
        }
    }

    // Basic Alert Dialog flag : 1 스토어 페이지 이동 후 앱 종료
    public void basic_alert_dialog(String title, String ment, boolean cancel_btn, final int flag){

            // Dialog uses this activity as its context, so it must be built while the activity is
            // alive and on the main thread.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // AlertDialog 셋팅
            builder.setTitle(title)
                    .setMessage(ment);

            // Ok 버튼
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only flag 1 does anything beyond closing the dialog: it opens the
                            // app's store listing through ACTION_VIEW and then ends the whole
                            // process with System.exit(0), which also drops every other activity
                            // and pending task.
                            if(flag == 1){
                                String app_url = "https://play.google.com/store/apps/details?id=smtown.wyth.com";
                                Uri url = Uri.parse(app_url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                                startActivity(intent);
                                dialog.dismiss();
                                System.exit(0);
                            }
                        }
                    });

            // cancel 버튼
            if(cancel_btn) {
                // The negative button exists only when cancel_btn is true; its only action is a
                // short toast.
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 취소 버튼 클릭 시 TOAST 생성
                                Toast.makeText(getApplicationContext(), "Cancel Click", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            // 다이얼로그 표시
            builder.create().show();
        }

    /**
     * Glide 이미지 로드
     *
     * @param url
     * @param imageView
     * @param ph
     */
    public void setCircleImageGlide(String url, ImageView imageView, int ph) {

        // The same placeholder resource is shown while loading and again if the load fails, and
        // the circle crop is applied to the loaded image; Glide.with(this) ties the request to
        // this activity's lifecycle.
        Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).placeholder(ph).error(ph).into(imageView);
    }

    /**
     * Drawable overload of the circular loader, with the drawable used as both placeholder and
     * error image.
     */
    public void setCircleImageGlide(String url, ImageView imageView, Drawable ph) {

        Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).placeholder(ph).error(ph).into(imageView);
    }

    /**
     * Loads a drawable resource id instead of a URL, still circle-cropped, with ph as placeholder
     * and error image.
     */
    public void setCircleImageGlide_drawable(int url, ImageView imageView, int ph) {

        Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).placeholder(ph).error(ph).into(imageView);
    }

    /**
     * Same as the circular loaders but leaves the image uncropped.
     */
    public void setImageGlide(String url, ImageView imageView, int ph) {

        Glide.with(this).load(url).placeholder(ph).error(ph).into(imageView);
    }

    public void setImageGlide(String url, ImageView imageView, Drawable ph) {

        Glide.with(this).load(url).placeholder(ph).error(ph).into(imageView);
    }

    /* Http Request Start */

    // 국내 유저 로그인시 Auth Key 가져오기
    public String httpRequest_user_login(){

        // Reads the saved authKey and smId into Constants as a side effect, so later requests that
        // read Constants.USER_SMID and USER_AUTHKEY use these values; an unsaved key gives an
        // empty string.
        Constants.USER_AUTHKEY  = SharedPreferenceManager.getInstance().getSharedPre(this, "authKey", "");
        Constants.USER_SMID     = SharedPreferenceManager.getInstance().getSharedPre(this, "smId", "");

        // Only builds the URL string and sends nothing; the values are appended as given, with no
        // encoding.
        String urlstr = "https://app.fanservice.example/member/login?device=android";
        urlstr = urlstr + "&auth_key=" + Constants.USER_AUTHKEY;
        urlstr = urlstr + "&id=" + Constants.USER_SMID;

        return urlstr;
    }

    // 국내 유저 닉네임 업데이트
    public String httpRequest_user_nick_change(String auth, String id, String nickname){

        // Returns the URL for the nickname update without sending it; auth, id and nickname are
        // concatenated as given.
        String urlstr = "https://app.fanservice.example/member/update?";
        urlstr = urlstr + "auth_key=" + auth;
        urlstr = urlstr + "&id=" + id;
        urlstr = urlstr + "&nickname=" + nickname;

        return urlstr;
    }

    /**
     * Starts a GET request for seat data. 'name' is sent as stick_id and selects the activity and
     * data layout, while device_name is only passed on as the STICK_NAME extra. The screen's queue
     * is made on the first request and serves the later ones.
     */
    public void httpRequest_get_seat_info(final String concert_seq, final String floor, final String zone, final String row, final String col, final  String name, final  String device_name){

        // Volley.newRequestQueue starts its worker threads on creation, so the queue is made once
        // per activity and reused by both seat requests.
        if (requestQueueVolly == null) requestQueueVolly = Volley.newRequestQueue(this);

        // The caller's floor, zone, row and column strings go straight into the query, and name is
        // sent as stick_id.
        String urlstr = "https://app.fanservice.example/seat/get-info?";
        urlstr = urlstr + "id="            + Constants.USER_SMID;
        urlstr = urlstr + "&auth_key="     + Constants.USER_AUTHKEY;
        urlstr = urlstr + "&concert_seq="  + concert_seq;
        urlstr = urlstr + "&floor="        + floor;
        urlstr = urlstr + "&zone="         + zone;
        urlstr = urlstr + "&row="          + row;
        urlstr = urlstr + "&col="          + col;
        urlstr = urlstr + "&stick_id="     + name;

        // Overlay is shown before the request is queued; both listeners below hide it before doing
        // anything else, so it is removed on success, on error and on a JSON failure.
        showIndicator(false, false);
        StringRequest seat_info_request = new StringRequest(Request.Method.GET, urlstr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this callback on the main thread, so the views and
                        // toasts touched here need no extra posting.
                        hideIndicator();
                        JSONObject json_data;
                        try {
                            Log.d(TAG, "response === " + response);
                            System.out.print("response === "+response);
                            json_data = new JSONObject(response);

                            // The server reports success in the body: a code of "1" is success and
                            // anything else has its message shown as a toast.
                            String code = json_data.get("code").toString();
                            String msg  = json_data.get("message").toString();

                            if (code.equals("1")) {

                                JSONObject data = (JSONObject) json_data.get("data");
                                // 좌석정보 전역변수 셋팅
                                Constants.CONCERTSEATFLOOR   = floor;
                                Constants.CONCERTSEATZONE    = zone;
                                Constants.CONCERTSEATROW     = row;
                                Constants.CONCERTSEATCOL     = col;
                                // These seat globals are assigned before the location block is
                                // read, so they keep the new values even if a later key is missing
                                // and a JSONException is thrown.
                                Constants.CONCERTSEATCODE    = data.getString("seat_code");
                                Constants.CONCERTSEATLOG     = data.getString("log_seq");

                                // Holds the per-stick values; which keys are read depends on the
                                // stick name, and a missing key throws JSONException, which ends
                                // in the httpError toast.
                                JSONObject location = (JSONObject) data.get("location");

                                Intent intent;

                                // This stick id fills seatData[0] to [13] from fourteen named hex
                                // keys, each converted by beatro_v2_byte_data.
                                if (name.equals("SME-EXO-OFL02")) {
                                    intent = new Intent(BaseActivity.this, BeatroV2Activity.class);
                                    Constants.seatData[0] = beatro_v2_byte_data(location.getString("X2"));
                                    Constants.seatData[1] = beatro_v2_byte_data(location.getString("X1"));
                                    Constants.seatData[2] = beatro_v2_byte_data(location.getString("x2e"));
                                    Constants.seatData[3] = beatro_v2_byte_data(location.getString("x1e"));
                                    Constants.seatData[4] = beatro_v2_byte_data(location.getString("Y2"));
                                    Constants.seatData[5] = beatro_v2_byte_data(location.getString("Y1"));
                                    Constants.seatData[6] = beatro_v2_byte_data(location.getString("Y2e"));
                                    Constants.seatData[7] = beatro_v2_byte_data(location.getString("Y1e"));
                                    Constants.seatData[8] = beatro_v2_byte_data(location.getString("Gx"));
                                    Constants.seatData[9] = beatro_v2_byte_data(location.getString("Gy"));
                                    Constants.seatData[10] = beatro_v2_byte_data(location.getString("Text_x"));
                                    Constants.seatData[11] = beatro_v2_byte_data(location.getString("Text_xe"));
                                    Constants.seatData[12] = beatro_v2_byte_data(location.getString("Text_y"));
                                    Constants.seatData[13] = beatro_v2_byte_data(location.getString("Concert_no"));
                                }else if (name.equals("SME-TVXQ-OFL01")||name.equals("SME-SHINee-OFL01")){
                                    // These two stick ids share the fan-light screen and data
                                    // layout.
                                    intent = new Intent(BaseActivity.this, FanLightActivity.class);

                                    // The keys are "a1" to "a54". Values land in
                                    // seatData_fanlight[0] to [53], so that array needs at least
                                    // 54 slots.
                                    for(int i = 1; i < 55; i++ ){

                                        String key = "a"+i;
                                        Constants.seatData_fanlight[i-1] = getHexToDec(location.getString(key));
                                        Log.d(TAG, "value ==" + String.valueOf(i-1) + " == " + getHexToDec(location.getString(key)));
                                    }
                                } else {
                                    // Any other stick id is treated as the V3 device, whose values
                                    // are decimal strings.
                                    intent = new Intent(BaseActivity.this, BeatroV3Activity.class);
                                    // Keys "B01" to "B08" go to seatData[0] to [7].
                                    for(int i = 1; i < 9; i++){
                                        Constants.seatData[i - 1] = beatro_v3_byte_data(location.getString("B0"+i));
                                    }
                                    // Keys "B11" to "B18" go to seatData[i - 3]; for example i =
                                    // 11 gives index 8 and i = 18 gives 15, so with the loop above
                                    // this fills sixteen consecutive slots and seatData needs at
                                    // least 16 entries.
                                    for(int i = 11; i < 19; i++){
                                        Constants.seatData[i - 3] = beatro_v3_byte_data(location.getString("B"+i));
                                    }
                                }

                                // The seat code and log number are passed both as extras and in
                                // Constants; ACT_FLAG "n" matches the value
                                // beator_v3_activity_call_setting sends for flag 0.
                                intent.putExtra(Constants.SEAT_CODE, Constants.CONCERTSEATCODE);
                                intent.putExtra(Constants.LOG_SEQ, Constants.CONCERTSEATLOG);
                                intent.putExtra(Constants.STICK_NAME, device_name);
                                intent.putExtra(Constants.ACT_FLAG, "n");
                                startActivity(intent);

                            } else {
                                // A non-"1" code leaves the seat globals untouched and shows the
                                // server's message.
                                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing field ends here with the generic
                            // httpError toast, after the overlay has already been hidden.
                            e.printStackTrace();
                            Toast.makeText(BaseActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and non-2xx responses arrive here; only the overlay and a toast
                // are handled, and no Constants change.
                hideIndicator();
                Toast.makeText(BaseActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        requestQueueVolly.add(seat_info_request);
    }

    // BeatroV2 좌석정보 받은후 byte array data로 변환
    public int beatro_v2_byte_data(String value){

        // Removes the "0x" prefix and parses the rest as base 16, so "0x1F" becomes 31 and "1F"
        // gives the same result.
        return Integer.parseInt(value.replace("0x",""),16);
    }

    // BeatroV3 좌석정보 받은후 byte array data로 변환
    public int beatro_v3_byte_data(String value){

        // Parses the text as a base-10 integer, so "12" gives 12 and "0x0C" throws
        // NumberFormatException.
        return Integer.valueOf(value);
    }

    //좌석정보 16to10진 변환
    public static int getHexToDec(String hex) {

        // Splitting on "0x" and keeping only the last piece drops the prefix, so "0x1F" splits to
        // ["", "1F"] and yields 31.
        String[] result = hex.split("0x");

        StringBuffer sb = null;
        // Each pass replaces sb, so only the final element survives; for a string without "0x"
        // that is the whole input.
        for(String param : result) {
            sb = new StringBuffer();
            sb.append(param);
        }

        return Integer.parseInt(sb.toString(), 16);
    }


    // 좌석인증 업데이트
    public void httpRequest_set_seat_info(final String name){

        // Shares the queue created by whichever seat request runs first.
        if (requestQueueVolly == null) requestQueueVolly = Volley.newRequestQueue(this);

        // Sends the seat code and log number stored by a successful httpRequest_get_seat_info, so
        // calling this before one leaves those parameters as whatever Constants held before.
        String urlstr = "https://app.fanservice.example/seat/update-match?";
        urlstr = urlstr + "id="            + Constants.USER_SMID;
        urlstr = urlstr + "&auth_key="     + Constants.USER_AUTHKEY;
        urlstr = urlstr + "&seat_code="    + Constants.CONCERTSEATCODE;
        urlstr = urlstr + "&log_seq="      + Constants.CONCERTSEATLOG;
        // match_type and type are fixed literals; only the identity, seat fields and language vary
        // between calls.
        urlstr = urlstr + "&match_type="   + "manual";
        urlstr = urlstr + "&lang="         + langCD;
        urlstr = urlstr + "&type="         + "deeplink";


        showIndicator(false, false);
        StringRequest seat_info_request = new StringRequest(Request.Method.GET, urlstr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing so every outcome, including a JSON failure,
                        // removes the overlay.
                        hideIndicator();
                        JSONObject json_data;
                        try {
                            Log.d(TAG, "/seat/update-match == " + response);

                            json_data = new JSONObject(response);

                            String code = json_data.get("code").toString();
                            String msg  = json_data.get("message").toString();

                            // Only a "1" code writes a local record; any other code shows the
                            // server message and stores nothing.
                            if (code.equals("1")) {
                                // SQLITE INSERT
                                String useremail = SharedPreferenceManager.getInstance().getSharedPre(BaseActivity.this, "userEmail", "");
                                // Inserts the concert details from Constants along with the fixed
                                // value "1", the stick name passed to this method, and the floor,
                                // zone, row and column saved by the lookup.
                                mDbOpenHelper.db_concert_insert(useremail, Constants.ARTIST_SEQ, Constants.CONCERTSEQ, Constants.CONCERTSUBSEQ, Constants.CONCERT_TITLE, Constants.CONCERT_SUBTITLE, Constants.CONCERT_DATE, Constants.CONCERT_PIC, Constants.CONCERT_STAGE, "1", name, Constants.CONCERTSEATFLOOR, Constants.CONCERTSEATZONE, Constants.CONCERTSEATROW, Constants.CONCERTSEATCOL );
                            } else  {
                                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BaseActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideIndicator();
                Toast.makeText(BaseActivity.this, R.string.httpError, Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        requestQueueVolly.add(seat_info_request);
    }


    //////////////////////////
    //////// Platform
    ////////////////////////

    // BeatroV3 Activity 콜
    public void beator_v3_activity_call_setting(int flag, String name){
        // Opens the V3 screen directly, without a seat lookup, so seatData is whatever an earlier
        // lookup left there.
        Intent intent = new Intent(getApplicationContext(), BeatroV3Activity.class);

        // 0 sends ACT_FLAG "n"; every other value sends "firm_up".
        if (flag == 0) {
            intent.putExtra(Constants.ACT_FLAG, "n");
        } else {
            intent.putExtra(Constants.ACT_FLAG, "firm_up");
        }
        intent.putExtra(Constants.STICK_NAME, name );
        startActivity(intent);
    }


    ////////////////////////////
    /////////// mypage user Profile Picture start
    //////////////////////////////
    // 사진가져오는 다이얼로그
    public void pic_choice_dialog(){

        // A plain Dialog with a custom layout; each choice dismisses it after starting the next
        // step.
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_camera_gallery);

        LinearLayout ll_camera = (LinearLayout)dialog.findViewById(R.id.ll_dcg_camera);
        ll_camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The camera activity is started before the dismiss, and its result comes back to
                // this activity under PICK_FROM_CAMERA.
                openCamera();
                dialog.dismiss();
            }
        });

        LinearLayout ll_gallery = (LinearLayout)dialog.findViewById(R.id.ll_dcg_gallery);
        ll_gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The picked image's URI is delivered to this activity's result handler under
                // PICK_FROM_GALLERY.
                openPhotoLibrary();
                dialog.dismiss();
            }
        });

        Button btn_cancel = (Button)dialog.findViewById(R.id.btn_dcg_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    // 카메라 오픈
    private void openCamera() {

        // Both flags are set before the camera intent is sent, even if the file creation below
        // fails and no activity starts.
        isCamera = true;
        isPicing = true;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A failure here shows a retry toast; the camera is launched only when tempFile is
        // non-null afterwards.
        try {
            tempFile = createImageFile();
        } catch (IOException e) {
            Toast.makeText(this, R.string.imgErrorRetry, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (tempFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority string must equal the one declared for the FileProvider, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "smtown.wyth.com.fileprovider",
                        tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                } else {
                    List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName,
                                photoURI,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                // The camera writes the full image into tempFile; the data returned with the
                // result is not the picture itself.
                startActivityForResult(intent, PICK_FROM_CAMERA);
            } else {

                // Before N the raw file URI is accepted, so no provider or permission grant is
                // used.
                Uri photoUri = Uri.fromFile(tempFile);
                Log.d(TAG, "takePhoto photoUri : " + photoUri);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, PICK_FROM_CAMERA);
            }
        }
    }

    // 사진 라이브러리 오픈
    private void openPhotoLibrary() {

        // Unlike openCamera, this creates no file; cropImage creates one later if tempFile is
        // still null.
        isCamera = false;
        isPicing = true;
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to images, and the chosen image's content URI comes back in the
        // result intent.
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    // 이미지 자르기
    public void cropImage(Uri uri) {
        Log.d(TAG, "tempFile : " + tempFile);
        // A file left by openCamera is reused, so the crop output overwrites the camera image in
        // place.
        if (tempFile == null) {
            try {
                tempFile = createImageFile();
            } catch (IOException e) {
                Toast.makeText(this, R.string.cancel_ment, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // asSquare forces a 1:1 crop; the library starts its own activity and delivers the result
        // to this activity's onActivityResult.
        Crop.of(uri, Uri.fromFile(tempFile)).asSquare().start(this);
    }

    // 사진을 저장할 파일 생성
    public File createImageFile() throws IOException {
        File imageFile = null;
        // App-specific external directory; files here need no storage permission on API 19 and
        // later and are removed when the app is uninstalled.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a unique number between prefix and suffix, so each call makes a
        // new file named like the prefix plus digits plus .jpg, and never overwrites an earlier
        // one.
        imageFile = File.createTempFile(fileName, ".jpg", storageDir);
        // Records the new file's path as a side effect of every call, including the calls made by
        // openCamera and cropImage.
        imageFilePath = imageFile.getAbsolutePath();


        return imageFile;
    }

    /**
     * Returns a new bitmap; the one passed in is left as it was and not recycled.
     */
    public Bitmap RotateBitmap(Bitmap bitmap, float degrees) {
        Matrix m = new Matrix();
        // For "selfie", scale (-1, 1) mirrors horizontally; because postRotate is applied after
        // it, the image is mirrored first and then rotated.
        if (cameraFlag.equals("selfie")) {
            m.setScale(-1, 1);
        }
        m.postRotate(degrees);

        // The full-size area with filter true smooths the transformed pixels; rotating by 90 swaps
        // width and height, so a 400x300 input becomes 300x400.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to path, replacing any existing file;
     * Bitmap.compress writes pixel data only, so no EXIF metadata ends up in the file.
     */
    public void saveExifFile(Bitmap bitmap, String path) {

        OutputStream out = null;
        try {
            File imgfile = new File(path);
            out = new FileOutputStream(imgfile);
            // A compress failure only returns false and is not checked; IOExceptions are
            // swallowed, so the caller gets no signal of failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception es) {
                }
            }
        } finally {
            // The stream is closed here on every path.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception es) {
                }
            }
        }
    }


////////////////////////////////////////////
    ///////// user info change with picture
    //////////////////////////////////////////
    public void HttpMultiPart(final String name, final String nickname, final File profile_file){

        // Shown on the calling thread; it is hidden later by multipart_result_msg_fun on the main
        // looper.
        showIndicator(false, false);

        // 인증 정보
        final String auth_key = SharedPreferenceManager.getInstance().getSharedPre(this, "authKey", "");
        // Credentials are read before the task starts so the background thread does not touch
        // SharedPreferences.
        final String smId     = SharedPreferenceManager.getInstance().getSharedPre(this, "smId", "");

        // AsyncTask runs doInBackground on a worker thread, so the body below must not touch views
        // directly, which is why results are posted through multipart_result_msg_fun.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                String multi_url = "https://app.fanservice.example/member/update";
                HttpURLConnection conn = null;
                JSONObject result = null;
                int code = 0;

                // code is passed as the flag on each failure path: 11 for "userInfo" and 10
                // otherwise. In multipart_result_msg_fun flag 11 opens the artist choice screen,
                // while 10 shows the error message.
                if(name.equals("userInfo")){
                    code = 11;
                }else{
                    code = 10;
                }

                try {

                    // The boundary sent in the header must be the same text used to separate each
                    // part, and the closing marker appends "--" to it.
                    String BOUNDARY = "^-----^";
                    String CHARSET = "UTF-8";

                    URL url = new URL(multi_url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "multipart/form-data;charset=utf-8;boundary=" + BOUNDARY);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(15000);

                    // The writer and the raw stream share this output stream; text goes through
                    // the writer and the file bytes go straight to the stream.
                    OutputStream outputStream = conn.getOutputStream();
                    // The true flag only autoflushes on println, printf and format, not on append,
                    // so the explicit flush calls below are what push text out.
                    PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, CHARSET), true);

                    String LINE_FEED = "\r\n";

                    // Each text field is a part: a boundary line, its headers, a blank line, then
                    // the value followed by CRLF.
                    writer.append("--" + BOUNDARY).append(LINE_FEED);
                    writer.append("Content-Disposition: form-data; name=\"auth_key\"").append(LINE_FEED);
                    writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
                    writer.append(LINE_FEED);
                    writer.append(auth_key).append(LINE_FEED);
                    // Flushing after each part keeps text in the writer from reaching the stream
                    // after bytes written directly to outputStream.
                    writer.flush();

                    writer.append("--" + BOUNDARY).append(LINE_FEED);
                    writer.append("Content-Disposition: form-data; name=\"id\"").append(LINE_FEED);
                    writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
                    writer.append(LINE_FEED);
                    writer.append(smId).append(LINE_FEED);
                    writer.flush();

                    // An empty nickname leaves the part out, so the server keeps the current one;
                    // a null nickname would throw NullPointerException here.
                    if(nickname.length() != 0){
                        writer.append("--" + BOUNDARY).append(LINE_FEED);
                        writer.append("Content-Disposition: form-data; name=\"nickname\"").append(LINE_FEED);
                        writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
                        writer.append(LINE_FEED);
                        writer.append(nickname).append(LINE_FEED);
                        writer.flush();
                    }

                    // With no file the request carries only the text fields, so the same method
                    // serves a nickname-only update.
                    if(profile_file != null){
                        writer.append("--" + BOUNDARY).append(LINE_FEED);
                        writer.append(
                                "Content-Disposition: form-data; name=\"upload_profile_img\"; filename=\""
                                        + profile_file.getName() + "\"")
                                .append(LINE_FEED);
                        // The type is guessed from the file extension, e.g. "user_profile_123.jpg"
                        // gives image/jpeg.
                        writer.append(
                                "Content-Type: "
                                        + URLConnection.guessContentTypeFromName(profile_file.getName()))
                                .append(LINE_FEED);
                        writer.append(
                                "Content-Transfer-Encoding: binary")
                                .append(LINE_FEED);
                        writer.append(LINE_FEED);
                        writer.flush();

                        // File bytes are copied in 4096-byte chunks directly to the connection
                        // stream, after the writer has flushed the part headers.
                        FileInputStream inputStream = new FileInputStream(profile_file);
                        byte[] buffer = new byte[4096];
                        int bytesRead = -1;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();
                        inputStream.close();
                        // The CRLF after the binary data must precede the next boundary line.
                        writer.append(LINE_FEED);
                        writer.flush();
                    }

                    // Closing boundary; closing the writer also closes the underlying output
                    // stream, which finishes the request body.
                    writer.append("--" + BOUNDARY + "--").append(LINE_FEED);
                    writer.close();

                    // checks server's status code first
                    int status = conn.getResponseCode();
                    // Anything other than 200 or 201 is read from the error stream; if that body
                    // is not JSON the constructor throws and the outer catch reports instead, so
                    // this path reports once either way.
                    if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) { //200  error 검사
                        BufferedReader errorReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String line = null;
                        StringBuffer error = new StringBuffer();
                        while ((line = errorReader.readLine()) != null) {
                            error.append(line);
                        }
                        errorReader.close();
                        result = new JSONObject(error.toString());
                        // Reports with the name-based code, so a "userInfo" failure still leads to
                        // the artist choice screen.
                        multipart_result_msg_fun(code, getString(R.string.httpError));
                        return result;
                    } else {  // 200 ok
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;
                        StringBuffer data = new StringBuffer();
                        while ((line = reader.readLine()) != null) {
                            data.append(line);
                        }
                        reader.close();

                        try {
                            // A body without a "data" object or without "nickname" throws
                            // JSONException and goes to the catch below.
                            result = new JSONObject(data.toString());
                            JSONObject object  = (JSONObject) result.get("data");

                            // profile_img is optional; when present, only its relative part is
                            // saved to preferences, while Constants gets the full address built
                            // from the host and USER_PROFILE_SUB_PATH.
                            if(object.has("profile_img")){
                                String profileurl = object.getString("profile_img");
                                Constants.USER_PROFILE_PATH = "https://app.fanservice.example" + Constants.USER_PROFILE_SUB_PATH + profileurl;
                                // profile url 저장
                                SharedPreferenceManager.getInstance().setSharedPre(getBaseContext(), "userProfile", profileurl);

                            }

                            // The nickname returned by the server, not the one sent, becomes the
                            // stored display name.
                            Constants.USER_NICKNAME = object.getString("nickname");
                            // User Profile Nick Name Save
                            SharedPreferenceManager.getInstance().setSharedPre(getBaseContext(), "userName", Constants.USER_NICKNAME);

                            // Success uses flag 0 for "userInfo", which opens the artist choice
                            // screen, and flag 1 otherwise, which only hides the overlay.
                            if(name.equals("userInfo")){
                                multipart_result_msg_fun(0,"");
                            }else{
                                multipart_result_msg_fun(1,"");
                            }

                      } catch (JSONException e) {
                            e.printStackTrace();
                            multipart_result_msg_fun(code, getString(R.string.httpError));
                        }

                    }

                } catch (ConnectException e) {
                    Log.e(TAG, "ConnectException");
                    e.printStackTrace();
                    // Connection failures report the same httpError text as other exceptions; only
                    // the log line differs.
                    multipart_result_msg_fun(code, getString(R.string.httpError));
                } catch (Exception e) {
                    e.printStackTrace();
                    multipart_result_msg_fun(code, getString(R.string.httpError));
                }

                // Returns null when the catch blocks ran, otherwise the parsed response; nothing
                // downstream reads it.
                return result;

            }

            // Adds nothing to the default; all user-visible outcomes were already posted from
            // doInBackground.
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
            }

        }.execute();

    }

    /**
     * Callable from any thread: posting to the main looper with zero delay moves the overlay
     * removal, activity start and toast onto the UI thread.
     */
    public void multipart_result_msg_fun(final int flag, final String errorMsg) {
        Handler mHandler = new Handler( Looper.getMainLooper() );
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Hides the overlay for every flag before deciding what else to do.
                hideIndicator();
                // update intent 콜
                if(flag == 0 || flag == 11){

                    // Flags 0 and 11 open the artist choice screen with BACK_BTN_HIDDEN "y"; flag
                    // 1 does nothing further; any other flag, such as 10, shows errorMsg.
                    Intent intent = new Intent(getApplication(), ArtistChoiceActivity.class);
                    intent.putExtra(Constants.BACK_BTN_HIDDEN, "y");
                    startActivity(intent);

                }else{
                    // intent 콜 없음
                    if(flag == 1){

                    }else{
                        // Reached for flags other than 0, 1 and 11, for example 10 from a failed
                        // update whose name was not "userInfo".
                        Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }, 0);
    }

    public void img_file_delete_fun(){

        // Lists the same app-specific pictures directory used by createImageFile.
        File[] filelist = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();

        if (filelist != null) {

            // Walks the array from the end; the order does not affect which files are removed.
            for(int i = filelist.length-1; i >= 0; i--){

                String delete_item = filelist[i].getAbsolutePath();
                // Matches on the full path, so any file whose path contains the fileName prefix is
                // deleted; the boolean result of delete is ignored, so a file that cannot be
                // removed is skipped silently.
                if(delete_item.contains(fileName)) {
                    System.out.println("filename ====" + filelist[i].getName());
                    filelist[i].delete();
                }
            }
        }

    }

}
