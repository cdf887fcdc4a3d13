/*
 * Shows the user's concert schedules as swipeable pages. Every time the screen resumes it asks the
 * server for the schedule list, and onTaskResult refills itemlist and jumps the ViewPager to the
 * last entry. The inner adapter builds each page from the itemlist entry at its position. An
 * upcoming schedule gets a date range, a D-day count and the user's own recorded concert time from
 * mDbOpenHelper. An ended schedule gets either a gift link or a closing message. nowpage is shared
 * by the page listener, the arrow buttons and the result handler, and it decides when each arrow
 * hides at the ends.
 */
package obrovio.com.wyth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.common.Util;
import obrovio.com.wyth.database.ConcertDataClass;
import obrovio.com.wyth.http.HttpTaskManager;

/**
 * Implementing OnTaskResult lets tManager deliver the raw response text of the request made in
 * onResume back to this activity.
 */
public class ConcertScheduleActivity extends BaseActivity implements HttpTaskManager.OnTaskResult{

    private static final String TAG = ConcertScheduleActivity.class.getSimpleName();
    private ViewPager pager_cs_list;
    /**
     * Holds one JSON object per schedule, in server order. The adapter's page count and every page
     * read from this list, so each change to it must be followed by notifyDataSetChanged.
     */
    List<JSONObject> itemlist = new ArrayList<JSONObject>();
    /**
     * Index of the page currently shown. The arrow handler clamps it to 0..size-1, and
     * onTaskResult sets it to the last index once data arrives.
     */
    int nowpage = 2;
    private ImageButton imgbtn_cs_left_arrow;
    private ImageButton imgbtn_cs_right_arrow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concertschedule);
        setWindowCaptureStatus(getWindow());

        // Stores "home" under "appFirstOpen" each time this screen is created.
        SharedPreferenceManager.getInstance().setSharedPre(ConcertScheduleActivity.this, "appFirstOpen", "home");

        // Registers this activity as the receiver, so the GET issued in onResume ends in
        // onTaskResult.
        tManager.setOnTaskResult(this);

        pager_cs_list = findViewById(R.id.pager_cs_list);
        pager_cs_list.setAdapter(new PagerAdapterClass(ConcertScheduleActivity.this));
        // Hides the right arrow on the last page and the left arrow on the first. With 3 items,
        // page 0 hides left, page 2 hides right and page 1 shows both. It also keeps nowpage in
        // step with swipes.
        pager_cs_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                if(page == itemlist.size()-1){
                    imgbtn_cs_right_arrow.setVisibility(View.GONE);
                } else {
                    imgbtn_cs_right_arrow.setVisibility(View.VISIBLE);
                }
                if(page == 0){
                    imgbtn_cs_left_arrow.setVisibility(View.GONE);
                } else {
                    imgbtn_cs_left_arrow.setVisibility(View.VISIBLE);
                }
                nowpage = page;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The arrows are looked up after the listener is attached, which works because the
        // listener only runs when a page is selected later.
        imgbtn_cs_left_arrow = findViewById(R.id.imgbtn_cs_left_arrow);
        imgbtn_cs_right_arrow = findViewById(R.id.imgbtn_cs_right_arrow);

        // 백그라운드 이미지 세팅
        ImageView img_acs_bg = (ImageView)findViewById(R.id.img_acs_bg);
        concert_schedule_bg_setting(img_acs_bg);
    }

    // 백키 클릭
    public void back_btn_click(View v){
        finish();
    }
    // 좌,우 화살표 버튼 클릭
    public void left_right_arrow_btn_click(View v){

        // A view tag of "0" is treated as the left arrow; any other tag moves right.
        if(v.getTag().toString().equals("0")){
            // Stops at the first page instead of asking the pager for index -1.
            if(nowpage == 0){
                return;
            }
            nowpage--;
        } else {
            // Stops at the last index. With 4 items, pressing right on page 3 returns without
            // moving.
            if(nowpage == itemlist.size()-1){
                return;
            }
            nowpage++;
        }
        // This animated move fires onPageSelected, which updates arrow visibility and reassigns
        // nowpage to the same value.
        pager_cs_list.setCurrentItem(nowpage);
    }

    @Override
    public void onResume(){
        super.onResume();

        // authkey 값, id 값 불러오기
        String auth_key = SharedPreferenceManager.getInstance().getSharedPre( ConcertScheduleActivity.this, "authKey","");
        // Both values fall back to empty strings when they were never saved, and are sent as empty
        // query parameters.
        String id = SharedPreferenceManager.getInstance().getSharedPre( ConcertScheduleActivity.this, "smId","");

        // server 에 콘서트 리스트 요청
        showIndicator();
        // The request is rebuilt on every resume, so coming back from the seat or web screen
        // reloads the list and resets the pager to its last page.
        String url = "https://app.concert.example/schedule/list?auth_key=" + auth_key +
                "&id=" + id +
                "&lang=" + langCD +
                "&artist_seq=" + Constants.ARTIST_SEQ;
        // "version" is the api name handed back to onTaskResult, which does not branch on it.
        tManager.execute_Get(url, "version");

    }
    @Override
    public void onTaskResult(String result, String apiname) {
        // The indicator is hidden first so that every outcome below, including errors, dismisses
        // it.
        hideIndicator();
        Log.d(TAG, "apiname == "+apiname + "\n" + "ontaskresult ===>" + result);
        if(result != null){
            try{
                JSONObject json_Obj = new JSONObject(result);
                String code = json_Obj.get("code").toString();
                String message = json_Obj.get("message").toString();
                // Only code "1" counts as success; any other code shows the server's message as a
                // toast.
                if(code.equals("1")){
                    // 콘서트 세팅
                    itemlist.clear();
                    // Clearing and notifying before the refill removes the old pages even when the
                    // new "schedule" value turns out not to be an array.
                    pager_cs_list.getAdapter().notifyDataSetChanged();
                    json_Obj = (JSONObject)json_Obj.get("data");
                    // If "schedule" is not a JSONArray, the list stays empty, the pager shows no
                    // pages and the arrows keep their previous visibility.
                    if(json_Obj.get("schedule") instanceof JSONArray) {
                        JSONArray infoArray = json_Obj.getJSONArray("schedule");
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject jObject = infoArray.getJSONObject(i);
                            itemlist.add(jObject);
                        }

                        // The pager opens on the last schedule: with 4 items nowpage becomes 3.
                        nowpage = itemlist.size() - 1;

                        // The non-animated jump only happens when there is something to show.
                        if(itemlist.size()>0) {
                            pager_cs_list.getAdapter().notifyDataSetChanged();
                            pager_cs_list.setCurrentItem(nowpage,false);
                        }

                        // With zero or one item there is no earlier page, so the left arrow is
                        // hidden here directly.
                        if(itemlist.size() <= 1){
                            imgbtn_cs_left_arrow.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Toast.makeText(ConcertScheduleActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON and missing "code", "message" or "data" keys all end in the same
                // generic error toast.
                Toast.makeText(ConcertScheduleActivity.this,R.string.httpError,Toast.LENGTH_LONG).show();
            }
        } else {
            // A null result is treated as a failed request.
            Toast.makeText(ConcertScheduleActivity.this,R.string.httpError,Toast.LENGTH_LONG).show();
        }
    }

    // pager adapter
    private class PagerAdapterClass extends PagerAdapter {
        private LayoutInflater mInflater;

        /**
         * The inflater comes from the activity context, so inflated pages use the activity's
         * theme.
         */
        public PagerAdapterClass(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // The count follows itemlist directly, which is why every change to the list is paired
            // with notifyDataSetChanged.
            return itemlist.size();
        }

        /**
         * Builds a new page for position and adds it to the pager at the end of the method. It
         * returns the view itself as the page key, which isViewFromObject then compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup pager, final int position) {
            View v = null;
            v = mInflater.inflate(R.layout.item_schedule, null);
            TextView text_ci_me_name = (TextView) v.findViewById(R.id.text_ci_artist_name);
            TextView text_ci_city = (TextView)v.findViewById(R.id.text_ci_concert_place);

            TextView text_ci_user_name = (TextView) v.findViewById(R.id.text_ci_user_name);
            ImageView img_cs_user_pic = (ImageView)v.findViewById(R.id.img_cs_user_pic);
            TextView text_ci_me_name_1 = (TextView) v.findViewById(R.id.text_ci_artist_name_1);
            ImageView img_cs_artist_pic = (ImageView)v.findViewById(R.id.img_cs_artist_pic);

            RelativeLayout rl_cs_concert_area = (RelativeLayout)v.findViewById(R.id.rl_cs_concert_area);
            TextView text_ci_concert_date = (TextView)v.findViewById(R.id.text_ci_concert_date);
            TextView text_ci_concert_title = (TextView)v.findViewById(R.id.text_ci_concert_title);
            TextView text_ci_concert_place = (TextView)v.findViewById(R.id.text_ci_concert_place_1);
            ImageView img_cs_gift_dday = (ImageView)v.findViewById(R.id.img_cs_gift_dday);
            TextView text_ci_gift_dday = (TextView)v.findViewById(R.id.text_ci_gift_dday);
            TextView text_ci_concert_end_ment = (TextView)v.findViewById(R.id.text_ci_concert_end_ment);

            ImageView img_cs_concert_pic = (ImageView)v.findViewById(R.id.img_cs_concert_pic);
            TextView text_ci_concert_my_date = (TextView)v.findViewById(R.id.text_ci_concert_my_date);
            TextView text_ci_concert_stick = (TextView)v.findViewById(R.id.text_ci_concert_stick);
            ImageView img_cs_stick_pic = (ImageView)v.findViewById(R.id.img_cs_stick_pic);
            TextView text_ci_stick_ment = (TextView)v.findViewById(R.id.text_ci_stick_ment);

            // The click listeners below do not use this object; they read itemlist.get(position)
            // again at click time, so a refreshed list yields whatever entry then sits at that
            // index.
            final JSONObject json_object = itemlist.get(position);
            try {
                text_ci_me_name.setText(Constants.ARTIST_NAME);
                text_ci_city.setText(json_object.getString("area"));
                JSONArray concertlist = json_object.getJSONArray("concert_list");

                text_ci_user_name.setText(Constants.USER_NICKNAME);
                setCircleImageGlide( Constants.USER_PROFILE_PATH , img_cs_user_pic, R.drawable.profile_photo_default);
                img_cs_user_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConcertScheduleActivity.this,MyStoryActivity.class);
                        startActivity(intent);
                    }
                });
                text_ci_me_name_1.setText(Constants.ARTIST_NAME);
                // The artist picture is chosen by matching ARTIST_SEQ against the known constants;
                // with no match, the layout's own image stays.
                if(Constants.ARTIST_SEQ == Constants.ARTIST_EXO) {
                    setCircleImageGlide_drawable(R.drawable.sm_star_img, img_cs_artist_pic, R.drawable.sm_star_img);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_SJ){
                    setCircleImageGlide_drawable(R.drawable.sjv2, img_cs_artist_pic, R.drawable.sjv2);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_RV) {
                    setCircleImageGlide_drawable(R.drawable.rv_logo, img_cs_artist_pic, R.drawable.rv_logo);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_NCT_127) {
                    setCircleImageGlide_drawable(R.drawable.nct_127, img_cs_artist_pic, R.drawable.nct_127);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_NCT_DREAM) {
                    setCircleImageGlide_drawable(R.drawable.nct_dream, img_cs_artist_pic, R.drawable.nct_dream);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_SHINEE) {
                    setCircleImageGlide_drawable(R.drawable.taemin, img_cs_artist_pic, R.drawable.taemin);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_TVXQ) {
                    setCircleImageGlide_drawable(R.drawable.tvxq_1, img_cs_artist_pic, R.drawable.tvxq_1);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_GG) {
                    setCircleImageGlide_drawable(R.drawable.taeyeon_star_img, img_cs_artist_pic, R.drawable.taeyeon_star_img);
                } else if (Constants.ARTIST_SEQ == Constants.ARTIST_WAYV) {
                    setCircleImageGlide_drawable(R.drawable.wayv_logo, img_cs_artist_pic, R.drawable.wayv_logo);
                }

                // Formatting today as yyyy-MM-dd lets it be parsed by the same pattern as the
                // record dates further down.
                String now = Util.getCurrentDateTime("yyyy-MM-dd");
                String concert_date = "";
                for ( int i = 0; i < concertlist.length(); i++) {
                    concert_date = concertlist.getJSONObject(i).getString("date").substring(0, 10);
                    if (now.equals(concert_date)) {

                    }
                }
                // Start and end are cut to their first ten characters (yyyy-MM-dd) and split on
                // "-" into year, month and day parts.
                String start_date = json_object.getString("start_date").substring(0,10);
                String[]startdate = start_date.split("-");
                String end_date = json_object.getString("end_date").substring(0,10);
                String[]enddate = end_date.split("-");

                // These defaults are what an ended schedule keeps; the upcoming branch overwrites
                // them when a record is found.
                setCircleImageGlide("", img_cs_concert_pic, R.drawable.home_btn_concert_register_normal);
                text_ci_concert_my_date.setText(R.string.conert_prepare);
                text_ci_concert_stick.setText(R.string.regist_ticket);
                img_cs_stick_pic.setImageDrawable(ContextCompat.getDrawable(ConcertScheduleActivity.this,R.drawable.home_btn_lightstick_normal));
                text_ci_stick_ment.setText(R.string.ble_connect_0);

                String dday = "";
                String title = "";
                String concertplace = "";

                title = json_object.getString("sub_title");

                // The start date is shown in full and the end date only as month-day, giving the
                // form yyyy-MM-dd~MM-dd.
                text_ci_concert_date.setText(start_date+"~"+enddate[1]+"-"+enddate[2]);
                concertplace = json_object.getString("area") + "," + json_object.getString("country");
                text_ci_concert_place.setText(concertplace);

                // The month part is lowered by one, so getDday receives a zero-based month
                // (January as 0). Its string result is parsed back to an int below.
                dday = Util.getDday(Integer.valueOf(startdate[0]),Integer.valueOf(startdate[1])-1,Integer.valueOf(startdate[2]));
                String enddday = Util.getDday(Integer.valueOf(enddate[0]),Integer.valueOf(enddate[1])-1,Integer.valueOf(enddate[2]));
                Log.d(TAG, "dday ===" + enddday);
                // A non-negative end D-day selects the upcoming card. A negative one selects the
                // ended card with gift or closing message.
                if(Integer.valueOf(enddday) >= 0){
                    text_ci_concert_end_ment.setVisibility(View.GONE);
                    rl_cs_concert_area.setVisibility(View.VISIBLE);

                    text_ci_concert_title.setText(title);
                    img_cs_gift_dday.setImageDrawable(ContextCompat.getDrawable(ConcertScheduleActivity.this,R.drawable.home_dday_bg));
                    // A start D-day of "5" shows " - 5". "0" or any negative value is replaced by
                    // "D-day", covering a schedule that has started but not ended.
                    text_ci_gift_dday.setText(" - "+dday);
                    if(Integer.valueOf(dday) <= 0){
                        text_ci_gift_dday.setText("D-day");
                    }
                    // The "icon" value is a server-relative path, so the host is prefixed.
                    String pic = "https://app.concert.example" + json_object.getString("icon");
                    setCircleImageGlide(pic, img_cs_concert_pic, R.drawable.home_btn_concert_register_normal);
                    // Copies the chosen schedule into static Constants fields for
                    // ConcertSeatActivity before starting it. If a key is missing, seq stays ""
                    // and the seat screen still opens with that empty extra.
                    img_cs_concert_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject concert_Json = itemlist.get(position);
                            String seq = "";
                            try {
                                Constants.CONCERTLIST_DATA = concert_Json.getJSONArray("concert_list");
                                seq = concert_Json.getString("seq");
                                Constants.CONCERT_TITLE = concert_Json.getString("title");
                                Constants.CONCERT_SUBTITLE = concert_Json.getString("sub_title");
                                Constants.CONCERT_PIC = "https://app.concert.example" + concert_Json.getString("icon");
                                String start_date = concert_Json.getString("start_date").substring(0,10);
                                String end_date = concert_Json.getString("end_date").substring(0,10);
                                String[] enddate = end_date.split("-");
                                // The same yyyy-MM-dd~MM-dd form as the page's date text.
                                Constants.CONCERT_DATE = start_date+"~"+enddate[1]+"-"+enddate[2];
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent( ConcertScheduleActivity.this , ConcertSeatActivity.class);
                            intent.putExtra(Constants.CONCERT_SEQ,seq);
                            startActivity(intent);
                        }
                    });

                    // 본인 콘서트 등록 정보
                    String concert_seq = json_object.getString("seq");
                    // mConcertArray is an inherited field that is replaced on each page build, so
                    // afterwards it holds the records of the most recently built page.
                    mConcertArray.clear();
                    mConcertArray = mDbOpenHelper.db_concert_concert_record(concert_seq);

                    // Both today and each record date are parsed with this date-only pattern, so
                    // compareTo compares whole days and ignores the time of day.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    boolean defaultShown = true;
                    Date today = formatter.parse(now);
                    // The first record dated today or later wins. Its month, day and hour come
                    // from fixed positions 5-7, 8-10 and 11-13, which assumes a "yyyy-MM-dd HH"
                    // layout.
                    for(int i =0; i < mConcertArray.size(); i++) {
                        ConcertDataClass concert = mConcertArray.get(i);
                        Date concertDay = formatter.parse(concert.concertDate.substring(0,10));
                        int compare = concertDay.compareTo(today);
                        if ( compare >= 0) { // concert date is today or later
                            String month = concert.concertDate.substring(5,7);
                            String date = concert.concertDate.substring(8,10);
                            String hour = concert.concertDate.substring(11,13);
                            text_ci_concert_my_date.setText(month + ConcertScheduleActivity.this.getString( R.string.month) + " " + date + ConcertScheduleActivity.this.getString(R.string.day) + " " + hour + ConcertScheduleActivity.this.getString(R.string.time));
                            text_ci_concert_stick.setText(R.string.regist_ticket);
                            img_cs_stick_pic.setImageDrawable(ContextCompat.getDrawable(ConcertScheduleActivity.this,R.drawable.home_btn_lightstick_press));
                            // Colours the substring "1개" in the message with #FFAAC0.
                            text_ci_stick_ment.setText(Util.setColorInPartitial("1개의 응원도구가 \n연결되었습니다", "1개", "#FFAAC0"));
                            defaultShown = false;
                            break;
                        }
                    }
                    // When no record is today or later, the two default texts are set again.
                    if (defaultShown){
                        text_ci_concert_my_date.setText(R.string.conert_prepare);
                        text_ci_concert_stick.setText(R.string.regist_ticket);
                    }
                } else {
                    // 콘서트 끝나고 기프트 버튼으로 변경되는 항목
                    boolean gift_show = true;
                    // Scanning the keys acts as a presence check for "gift_info"; gift_show stays
                    // true when the key is absent.
                    Iterator<?> keys = json_object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (key.equals("gift_info")) {
                            gift_show = false;
                            String gift_info = json_object.getString("gift_info");
                            JSONObject gift_obj = new JSONObject(gift_info);
                            String gift_status = gift_obj.getString("gift_status");
                            // A gift_status of "0" falls through to the closing message; any other
                            // value turns the D-day badge into a gift button.
                            if(!gift_status.equals("0")) {
                                text_ci_concert_end_ment.setVisibility(View.GONE);
                                rl_cs_concert_area.setVisibility(View.VISIBLE);
                                text_ci_concert_title.setText( title );
                                img_cs_gift_dday.setImageDrawable(ContextCompat.getDrawable(ConcertScheduleActivity.this,R.drawable.home_btn_gift));
                                text_ci_gift_dday.setText(Constants.ARTIST_NAME + " GIFT");

                                // The icon and the text both open the same gift page for the entry
                                // at this position.
                                img_cs_gift_dday.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        JSONObject json_object = itemlist.get(position);
                                        web_activity_call(json_object);
                                    }
                                });

                                text_ci_gift_dday.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        JSONObject json_object = itemlist.get(position);
                                        web_activity_call(json_object);
                                    }
                                });

                            } else {
                                // gift_no
                                gift_show = true;
                            }
                            // The loop stops at the "gift_info" key once it has been handled.
                            break;
                        }
                    }

                    // Used when there is no gift info or its status is "0": hides the concert area
                    // and shows "Remember " followed by the sub_title.
                    if (gift_show) {
                        text_ci_concert_end_ment.setVisibility(View.VISIBLE);
                        rl_cs_concert_area.setVisibility(View.GONE);
                        text_ci_concert_end_ment.setText("Remember " + title);
                    }
                }
            } catch (JSONException | ParseException e) {
                // A JSON or date-parse error stops filling part way, but the page is still added
                // and shows whatever was set up to that point.
                e.printStackTrace();
            }

            ((ViewPager) pager).addView(v, 0);
            return v;
        }

        /**
         * Removes the view that instantiateItem added, which is possible because the view itself
         * serves as the page key.
         */
        @Override
        public void destroyItem(ViewGroup pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // An identity check works because instantiateItem returns the inflated view as its
            // key.
            return pager == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is kept. The position is restored instead through the reload in onResume,
         * which jumps to the last page.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * Opens the gift page in WebActivity. "gift_info" holds a JSON string that is parsed again to
     * read "gift_url". The replace fills an empty device value, turning "?device=&x=1" into
     * "?device=android&x=1".
     */
    public void web_activity_call(JSONObject json_object)
    {
        String gift_Json_String = null;
        try {
            gift_Json_String = json_object.getString("gift_info");
            JSONObject jsonDatas = new JSONObject(gift_Json_String);
            String gift_url = "https://app.concert.example" + jsonDatas.getString("gift_url");
            gift_url = gift_url.replace("device=","device=android");
            Log.d(TAG, "gifturl === " + gift_url);
            Intent intent = new Intent( ConcertScheduleActivity.this , WebActivity.class);
            intent.putExtra(Constants.WEB_URL,gift_url);
            // Passes "n" as BACK_BTN_HIDDEN to WebActivity.
            intent.putExtra(Constants.BACK_BTN_HIDDEN,"n");
            startActivity(intent);
        } catch (JSONException e) {
            // A missing or malformed gift_info is only logged, and no screen opens.
            e.printStackTrace();
        }
    }
}
