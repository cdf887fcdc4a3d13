/*
 * Home screen reached after artist setup. It lists artists from the server and holds a left menu
 * drawer and a right drawer of push messages. onCreate marks the first-open state as "home" and
 * requests the artist list. While Constants.APP_PUSH_UPDATE is true, onCreate also starts
 * ArnRegisterTask with the stored id and token. Every server reply comes back through
 * onTaskResult, which tells the replies apart by the flag string given to tManager. Tapping an
 * artist picture stores its number and name in Constants and opens ConcertScheduleActivity, except
 * for one artist number that only shows a notice.
 */
package obrovio.com.wyth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.adapter.PushListAdapter;
import obrovio.com.wyth.common.BackPressCloseHandler;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.ListViewData;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.fcm.aws.ArnRegisterTask;
import obrovio.com.wyth.http.HttpTaskManager;

public class ConcertChoiceActivity extends BaseActivity implements HttpTaskManager.OnTaskResult, ArnRegisterTask.OnArnRegisterTaskResult {
    private static final String TAG = ConcertChoiceActivity.class.getSimpleName();
    private ListView mListView = null;
    private ListViewAdapter mAdapter = null;
    private DrawerLayout mDrawerLayout;

    //----------------------------------------------------------------------------------------------
    // 로그인 사용 변수
    //----------------------------------------------------------------------------------------------
    String token        = "";
    String authKey      = "";
    String smid         = "";

    private BackPressCloseHandler backPressCloseHandler;
    private ImageView img_ac_user_pic, imgview_home_push_new;
    private TextView text_ac_user_nickname;
    private PushListAdapter pushListAdapter;
    private ListView list_cc_push;

    //----------------------------------------------------------------------------------------------
    // 화면 초기화 함수
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concertchoice);
        setWindowCaptureStatus(getWindow());
        // Overwrites the "artistChoice" marker that ArtistChoiceActivity stores, recording that
        // setup has reached this screen.
        SharedPreferenceManager.getInstance().setSharedPre(this, "appFirstOpen", "home");
        backPressCloseHandler = new BackPressCloseHandler(this);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        tManager.setOnTaskResult(this);
        mListView = (ListView) findViewById(R.id.list_home_concert);

        mAdapter = new ListViewAdapter(this);
        mListView.setAdapter(mAdapter);

        // 푸쉬 리스트 생성
        list_cc_push = (ListView) findViewById(R.id.list_cc_push);
        pushListAdapter = new PushListAdapter(this);
        list_cc_push.setAdapter(pushListAdapter);
        // Each push item is a String array whose element 2 is read as the link. An empty link does
        // nothing. Any other link opens in WebActivity with BACK_BTN_HIDDEN set to "n".
        list_cc_push.setOnItemClickListener((parent, view, position, id) -> {
            String link = ((String[]) pushListAdapter.getItem(position))[2];
            if (link.isEmpty()) return;
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(Constants.WEB_URL, link);
            intent.putExtra(Constants.BACK_BTN_HIDDEN, "n");
            startActivity(intent);
        });

        // push new icon
        imgview_home_push_new = findViewById(R.id.imgview_home_push_new);
        img_ac_user_pic = findViewById(R.id.img_ac_user_pic);
        text_ac_user_nickname = findViewById(R.id.text_ac_user_nickname);

        authKey = SharedPreferenceManager.getInstance().getSharedPre(this, "authKey", "");
        smid = SharedPreferenceManager.getInstance().getSharedPre(this, "smId", "");
        showIndicator();
        String requestURL = "https://app.fanclub.example/artist/list?auth_key=" + authKey;
        requestURL = requestURL + "&id=" + smid;
        // The flag "/artist/list" routes this reply to the artist branch of onTaskResult.
        tManager.execute_Get(requestURL, "/artist/list");

        // push token update
        if (Constants.APP_PUSH_UPDATE) {
            // OnArnRegisterTaskResult sets this static flag to false, so later openings of this
            // screen skip the task unless the flag is set true again elsewhere.
            ArnRegisterTask task = new ArnRegisterTask(this);
            task.setOnArnRegisterTaskResult(this);
            // The token is stored in a field before the task starts because
            // OnArnRegisterTaskResult later sends this same value as regid.
            token = SharedPreferenceManager.getInstance().getSharedPre(this, "fcmToken", "");
            task.execute(smid, token);
        }
    }

    //----------------------------------------------------------------------------------------------
    // onBackPressed 처리하는 함수
    //----------------------------------------------------------------------------------------------
    public void onBackPressed() {
        // Back never closes this screen directly; every press goes to BackPressCloseHandler.
        backPressCloseHandler.onBackPressed();
    }

    //----------------------------------------------------------------------------------------------
    // 왼쪽 메뉴오픈 기능
    //----------------------------------------------------------------------------------------------
    public void left_menu_open(View view) {
        // The profile picture and name are reloaded each time the drawer opens, so changes made on
        // other screens appear here.
        setCircleImageGlide(Constants.USER_PROFILE_PATH, img_ac_user_pic, R.drawable.profile_photo_default);
        String userName = SharedPreferenceManager.getInstance().getSharedPre(this, "userName", "");
        text_ac_user_nickname.setText(userName + " >");

        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    //----------------------------------------------------------------------------------------------
    // 오른쪽 메뉴오픈 기능
    //----------------------------------------------------------------------------------------------
    public void right_push_open(View view) {
        // The push list is fetched again on every opening, asking for at most 100 items.
        // onTaskResult clears the old items before adding the reply's items.
        mDrawerLayout.openDrawer(GravityCompat.END);

        showIndicator();
        String requestURL = "https://app.fanclub.example/member/push-list?auth_key=" + authKey;
        requestURL = requestURL + "&id=" + smid;
        requestURL = requestURL + "&limit=100";
        tManager.execute_Get(requestURL, "/member/push-list");
    }

    //----------------------------------------------------------------------------------------------
    // MY 스토리 이동 버튼 클릭
    //----------------------------------------------------------------------------------------------
    public void mystory_call_btn_click(View view) {
        // The drawers are closed first so they are not still open when the user comes back to this
        // screen.
        mDrawerLayout.closeDrawers();

        Intent intent = new Intent(this, MyStoryActivity.class);
        startActivity(intent);
    }

    //----------------------------------------------------------------------------------------------
    // 메뉴 클릭시
    //----------------------------------------------------------------------------------------------
    public void menu_btn_click(View view) {
        mDrawerLayout.closeDrawers();

        // Menu items are told apart by tag. "0" only closes the drawer, "1" opens artist choice
        // with its back button left visible, "2" opens the stick manager, "3" opens settings, and
        // any other tag opens the agreement screen.
        if (view.getTag().toString().equals("0")){
            return;
        } else if (view.getTag().toString().equals("1")) {
            Intent intent = new Intent(this, ArtistChoiceActivity.class);
            intent.putExtra(Constants.BACK_BTN_HIDDEN, "n");
            startActivity(intent);
        } else if(view.getTag().toString().equals("2")) {
            Intent intent = new Intent(this, StickManagerActivity.class);
            intent.putExtra(Constants.ACT_FLAG, "back_finish");
            startActivity(intent);
        } else if(view.getTag().toString().equals("3")) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AgreementActivity.class);
            startActivity(intent);
        }
    }

    //----------------------------------------------------------------------------------------------
    // push token update
    //----------------------------------------------------------------------------------------------
    @Override
    public void OnArnRegisterTaskResult(String endPoint) {
        Log.d(TAG, "pushtoken update success == " + endPoint);

        String requestURL = "https://app.fanclub.example/member/update?auth_key=" + authKey;
        requestURL = requestURL + "&id=" + smid;
        requestURL = requestURL + "&regid=" + token;
        requestURL = requestURL + "&endpoint=" + endPoint;
        // Sends the stored id, the token used for registration and the endpoint returned by the
        // task. The reply's flag "/member/update" matches no success branch in onTaskResult, so
        // only a failure code, a parse error or a null reply shows anything.
        tManager.execute_Get(requestURL, "/member/update");

        // The flag is cleared only after the update request is sent, so a registration that never
        // reports back leaves it true for the next opening.
        Constants.APP_PUSH_UPDATE = false;
    }

    //----------------------------------------------------------------------------------------------
    // 서버 데이터 수신
    //----------------------------------------------------------------------------------------------
    public void onTaskResult(String strJson, String flag) {
        hideIndicator();
        Log.d(TAG, "apiname == " + flag + "\nontaskresult ===>" + strJson);

        if (strJson != null) {
            try {
                // code and message are read with get, so a reply missing either key throws and
                // shows the generic httpError toast.
                JSONObject json = new JSONObject(strJson);
                String code  = json.get("code").toString();
                String message = json.get("message").toString();

                // Only code "1" is success. Any other code shows the server's message as it is.
                if (code.equals("1")) {
                    if (flag.equals("/artist/list")) {
                        JSONObject jsonObject = (JSONObject) json.get("data");

                        // If "artist" is not an array, the list stays as it was. Rows are appended
                        // and never cleared here, so each successful reply adds to what is already
                        // shown.
                        if (jsonObject.get("artist") instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray("artist");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                String artistSeq = jo.getString("artist_seq");
                                String artistName = jo.getString("artist_name_en");
                                String artistPIc = jo.getString("artist_img");
                                mAdapter.addItem(artistSeq, artistName, artistPIc);
                            }
                            mAdapter.dataChange();
                        }
                    } else if (flag.equals("/member/push-list")) {
                        JSONObject jsonObject = (JSONObject) json.get("data");

                        // The same shape check applies to push data: a "list" that is not an array
                        // leaves the drawer's old items in place.
                        if (jsonObject.get("list") instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            // Each opening reloads the whole list, so it replaces what was shown.
                            pushListAdapter.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                pushListAdapter.put(jo.getString("contents"), jo.getString("dateText"), jo.getString("link"));
                            }
                            pushListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // 서버 오류 메시지 표시
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();
            }
        } else {
            // A null reply is treated as a failed request and shows the same generic error as a
            // parse failure.
            Toast.makeText(this, R.string.httpError, Toast.LENGTH_LONG).show();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Listview Adapter Class
    //----------------------------------------------------------------------------------------------
    private class ListViewAdapter extends BaseAdapter {
        private Context mContext = null;
        private ArrayList<ListViewData> mListData = new ArrayList<ListViewData>();

        // Constructor
        public ListViewAdapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 아이템 추가 Method
        public void addItem(String artistSeq, String artistName, String picPath) {
            ListViewData addInfo = null;
            // Unlike the artist choice adapter, no selection flag is stored, because rows here are
            // only opened, never toggled.
            addInfo = new ListViewData();
            addInfo.mArtistSeq = artistSeq;
            addInfo.mArtistName = artistName;
            addInfo.mPIcPath = picPath;

            mListData.add(addInfo);
        }

        //Remove Item
        public void remove(int position) {
            // remove, clear and sort each refresh the list at once. addItem does not, and leaves
            // the refresh to its caller, as onTaskResult does after its loop.
            mListData.remove(position);
            dataChange();
        }

        // Clear Item
        public void clear() {
            mListData.clear();

            dataChange();
        }

        // Sort
        public void sort() {
            Collections.sort(mListData, ListViewData.ALPHA_COMPARATOR);

            dataChange();
        }

        // Refresh
        public void dataChange(){
            mAdapter.notifyDataSetChanged();
        }

        // Listview Item View 설정
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // "listview_concert" Layout을 inflate하여 convertView 참조 획득.
            ViewHolder holder;
            // A row is inflated only when there is no view to reuse. Recycled rows carry their
            // ViewHolder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_concert, null);
                holder.imgview_pic = (ImageView) convertView.findViewById(R.id.imgview_concert_pic);
                holder.text_name = (TextView) convertView.findViewById(R.id.text_concert_artist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ListViewData listViewData = mListData.get(position);

            // The server's image path is joined to the fixed host, and 0 is passed as the third
            // argument to setImageGlide.
            String pic = "https://app.fanclub.example" + listViewData.mPIcPath;
            setImageGlide(pic, holder.imgview_pic, 0);
            holder.text_name.setText(listViewData.mArtistName);

            // Only the picture takes taps. Its listener is replaced on each bind, so it always
            // uses the row's current position.
            holder.imgview_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListViewData item = mAdapter.mListData.get(position);
                    // The chosen artist is kept in static Constants fields rather than in the
                    // intent, so ConcertScheduleActivity is started without extras.
                    Constants.ARTIST_SEQ = Integer.valueOf(item.mArtistSeq);
                    Constants.ARTIST_NAME = item.mArtistName;

                    // The artist number equal to Constants.ARTIST_WAYV only gets a notice dialog
                    // and does not open the schedule.
                    if (Constants.ARTIST_SEQ == Constants.ARTIST_WAYV) {
                        basic_alert_dialog(getString(R.string.alert), getString(R.string.concert_preparing), false, 0);
                    } else {
                        Intent intent = new Intent(ConcertChoiceActivity.this, ConcertScheduleActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the two row views found at inflation so that recycled rows skip the lookups.
     */
    private class ViewHolder {
        public ImageView imgview_pic;
        public TextView text_name;
    }
}
