/*
 * Lets the user pick favorite artists from a server list and save that choice. onCreate requests
 * the list with the stored auth key and id, and onTaskResult fills the adapter from the reply.
 * Each row tap flips that artist's "Y"/"N" flag and updates the confirm button's color and tag.
 * The tag, "0" or "1", gates artist_update_btn_click, which joins the selected artist numbers with
 * commas and sends them back. When the screen is opened with BACK_BTN_HIDDEN "y", the back button
 * is hidden, back presses go to BackPressCloseHandler, and a successful save moves on to
 * ConcertChoiceActivity.
 */
package obrovio.com.wyth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obrovio.com.wyth.common.BackPressCloseHandler;
import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.ListViewData;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.http.HttpTaskManager;

public class ArtistChoiceActivity extends BaseActivity implements HttpTaskManager.OnTaskResult {
    private static final String TAG = ArtistChoiceActivity.class.getSimpleName();
    private ListView mListView = null;
    private ListViewAdapter mAdapter = null;
    /**
     * Set only when the intent asks to hide the back button. It also decides whether back presses
     * go to backPressCloseHandler and whether a successful save opens the next screen.
     */
    boolean isBackBtnHidden = false;

    private Button btn_confirm;
    /**
     * Created only on the hidden-back-button path, which is also the only path on which
     * onBackPressed uses it.
     */
    private BackPressCloseHandler backPressCloseHandler;

    //----------------------------------------------------------------------------------------------
    // 로그인 사용 변수
    //----------------------------------------------------------------------------------------------
    String authKey      = "";
    /**
     * authKey and smid are read from shared preferences in onCreate and sent with both the list
     * request and the update request.
     */
    String smid         = "";

    //----------------------------------------------------------------------------------------------
    // 화면 초기화 함수
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistchoice);
        setWindowCaptureStatus(getWindow());

        Intent intent = getIntent();
        String backBtnHidden = intent.getStringExtra(Constants.BACK_BTN_HIDDEN);
        // On the "y" path the first-open marker is stored as "artistChoice". ConcertChoiceActivity
        // later overwrites it with "home".
        if (backBtnHidden.equals("y")) {
            SharedPreferenceManager.getInstance().setSharedPre(this, "appFirstOpen", "artistChoice");

            ImageButton imgbtn_aca_back = (ImageButton) findViewById(R.id.imgbtn_aca_back);
            imgbtn_aca_back.setVisibility(View.GONE);
            isBackBtnHidden = true;
            backPressCloseHandler = new BackPressCloseHandler(this);
        }

        // Registers this activity for tManager's replies before the first request is sent below.
        tManager.setOnTaskResult(this);
        mListView = (ListView) findViewById(R.id.list_aca_artist);
        mAdapter = new ListViewAdapter(this);
        mListView.setAdapter(mAdapter);
        btn_confirm = (Button) findViewById(R.id.btn_aca_confirm);

        authKey = SharedPreferenceManager.getInstance().getSharedPre(this, "authKey", "");
        smid = SharedPreferenceManager.getInstance().getSharedPre(this, "smId", "");

        // The indicator is hidden again at the start of onTaskResult.
        showIndicator();
        String requestURL = "https://app.fanclub.example/my_artist/list?auth_key=" + authKey;
        requestURL = requestURL + "&id=" + smid;
        // The second argument is the flag handed back to onTaskResult, which compares it with
        // "/my_artist/list" to tell this reply apart from an update reply.
        tManager.execute_Get(requestURL, "/my_artist/list");
    }

    //----------------------------------------------------------------------------------------------
    // 상단 백버튼 클릭
    //----------------------------------------------------------------------------------------------
    public void back_btn_click(View view) {
        finish();
    }

    //----------------------------------------------------------------------------------------------
    // 다음버튼 클릭
    //----------------------------------------------------------------------------------------------
    public void artist_update_btn_click(View view) {
        Log.d(TAG, "artist_update_btn_click");

        // Tag "0" means no artist is selected. The tag becomes "1" when the list loads with a "Y"
        // artist or when a tap leaves at least one artist selected.
        if (view.getTag().equals("0")) {
            Toast.makeText(this, R.string.artistselect, Toast.LENGTH_LONG).show();
        } else {
            // Builds the comma list in list order. For example, seqs 3:"Y", 5:"N", 8:"Y" give
            // "3,8", because the first match is added without a leading comma.
            String strSeqs = "";
            for (ListViewData curr : mAdapter.mListData) {
                if (curr.mMyArtistYn.equals("Y")) {
                    if (strSeqs.length() == 0) {
                        strSeqs = curr.mArtistSeq;
                    } else {
                        strSeqs = strSeqs + "," + curr.mArtistSeq;
                    }
                }
            }

            showIndicator();
            String requestURL = "https://app.fanclub.example/my_artist/update?auth_key=" + authKey;
            requestURL = requestURL + "&id=" + smid;
            requestURL = requestURL + "&artist_seq=" + strSeqs;
            requestURL = requestURL + "&lang=" + langCD;
            // The flag "myartistUpdate" does not match the list flag, so a successful reply to
            // this request falls into the else branch of onTaskResult.
            tManager.execute_Get(requestURL, "myartistUpdate");
        }
    }

    //----------------------------------------------------------------------------------------------
    // 서버 데이터 수신
    //----------------------------------------------------------------------------------------------
    public void onTaskResult(String strJson, String flag) {
        hideIndicator();
        Log.d(TAG, "apiname == " + flag + "\nontaskresult ===>" + strJson);

        if (strJson != null) {
            try {
                JSONObject json = new JSONObject(strJson);
                // get is used rather than getString, so a missing "code" or "message" key throws
                // JSONException and ends in the catch below with the generic error toast.
                String code  = json.get("code").toString();
                String message = json.get("message").toString();

                // Only code "1" counts as success. Any other code shows the server's own message.
                if (code.equals("1")) {
                    if (flag.equals("/my_artist/list")) {
                        JSONObject jsonObject = (JSONObject) json.get("data");

                        // If "artist" is not an array, nothing is added and the list stays empty.
                        if (jsonObject.get("artist") instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray("artist");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                String artistSeq = jo.getString("artist_seq");
                                String artistName = jo.getString("artist_name_en");
                                String artistPIc = jo.getString("artist_img");
                                String mArtistYn = jo.getString("my_artist_yn");
                                mAdapter.addItem(artistSeq, artistName, artistPIc, mArtistYn);

                                // Any artist already marked "Y" enables the confirm button, so the
                                // user can save without tapping a row.
                                if (mArtistYn.equals("Y")) {
                                    btn_confirm.setBackgroundColor(Color.parseColor("#f285a1"));
                                    btn_confirm.setTag("1");
                                }
                            }
                            // Rows are added without notifying, and the list is refreshed once
                            // after the loop.
                            mAdapter.dataChange();
                        }
                    } else {
                    	Toast.makeText(this,R.string.artistUpdateSuccess, Toast.LENGTH_LONG).show();
                        // On the hidden-back-button path a successful save opens the concert
                        // screen. Otherwise the user stays here and leaves with back.
                        if (isBackBtnHidden) {
                            Intent intent = new Intent(this, ConcertChoiceActivity.class);
                            startActivity(intent);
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
    // onBackPressed 처리하는 함수
    //----------------------------------------------------------------------------------------------
    public void onBackPressed() {
        // On this path the back button is hidden, so the hardware back press goes to
        // BackPressCloseHandler instead of closing the screen.
        if (isBackBtnHidden) {
            backPressCloseHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Listview Adapter Class
    //----------------------------------------------------------------------------------------------
    private class ListViewAdapter extends BaseAdapter {
        private Context mContext = null;
        /**
         * Holds the row data. The row click handler and artist_update_btn_click read and change
         * this list directly.
         */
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
            // The position doubles as the id, because rows have no other key here.
            return position;
        }

        // 아이템 추가 Method
        public void addItem(String artistSeq, String artistName, String picPath, String mArtistYn) {
            ListViewData addInfo = null;
            addInfo = new ListViewData();
            addInfo.mArtistSeq = artistSeq;
            addInfo.mArtistName = artistName;
            addInfo.mPIcPath = picPath;
            addInfo.mMyArtistYn = mArtistYn;

            mListData.add(addInfo);
        }

        //Remove Item
        public void remove(int position) {
            // remove, clear and sort each refresh the list at once. addItem does not, and leaves
            // the refresh to its caller.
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
            // Calls notifyDataSetChanged on the activity's adapter field, which refers to this
            // same adapter once onCreate has assigned it.
            mAdapter.notifyDataSetChanged();
        }

        // Listview Item View 설정
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // "listview_myartist" Layout을 inflate하여 convertView 참조 획득.
            ViewHolder holder;
            // A row is inflated only when there is no view to reuse. Recycled rows keep their
            // ViewHolder in the tag, so the view lookups are skipped.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_myartist, null);
                holder.ll_ma_row = (LinearLayout) convertView.findViewById(R.id.ll_ma_row);
                holder.imgview_pic = (ImageView) convertView.findViewById(R.id.imgview_ma_pic);
                holder.text_name = (TextView) convertView.findViewById(R.id.text_ma_name);
                holder.imgview_check = (ImageView) convertView.findViewById(R.id.imgview_ma_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ListViewData listViewData = mListData.get(position);

            // The server's image path is joined to the fixed host before loading.
            String pic = "https://app.fanclub.example" + listViewData.mPIcPath;
            setCircleImageGlide(pic, holder.imgview_pic, R.drawable.profile_photo_default);
            holder.text_name.setText(listViewData.mArtistName);

            // Both the check mark and the background are set on every bind, because a recycled row
            // may still show another artist's selection.
            if (listViewData.mMyArtistYn.equals("Y")) {
                holder.imgview_check.setVisibility(View.VISIBLE);
                holder.ll_ma_row.setBackgroundResource(R.drawable.shape_myartist_box_select);
            } else {
                holder.imgview_check.setVisibility(View.GONE);
                holder.ll_ma_row.setBackgroundResource(R.drawable.shape_myartist_box);
            }

            // 아티스트 클릭시
            holder.ll_ma_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so position is the row's current one.
                    // The tap changes the shared row data rather than the view, and dataChange
                    // then redraws every row so the check mark and background follow.
                    ListViewData item = mAdapter.mListData.get(position);
                    if (item.mMyArtistYn.equals("Y"))
                        item.mMyArtistYn = "N";
                    else
                        item.mMyArtistYn = "Y";

                    mAdapter.dataChange();

                    // Scans the whole list after each tap. For example, unselecting the last "Y"
                    // artist leaves isSelect false, which gives the button its second color and
                    // tag "0".
                    boolean isSelect = false;
                    for (ListViewData curr : mAdapter.mListData) {
                        if (curr.mMyArtistYn.equals("Y")) {
                            isSelect = true;
                        }
                    }

                    if (isSelect) {
                        btn_confirm.setBackgroundColor(Color.parseColor("#f285a1"));
                        btn_confirm.setTag("1");
                    } else {
                        btn_confirm.setBackgroundColor(Color.parseColor("#444444"));
                        btn_confirm.setTag("0");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's views so getView can rebind a recycled row without repeating the findViewById
     * calls.
     */
    private class ViewHolder {
        public LinearLayout ll_ma_row;
        public ImageView imgview_pic;
        public TextView text_name;
        public ImageView imgview_check;
    }
}
