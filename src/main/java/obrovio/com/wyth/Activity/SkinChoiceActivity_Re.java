/*
 * Lets the user page through nine skin thumbnails in a cover flow, mark one, and store it as the
 * chosen star id. onCreate loads the thumbnails, paints the background from the stored id, and
 * attaches listeners that share two fields. Scrolling sets select_i and the caption and clears the
 * mark held in check, while item clicks and the mystar_check row toggle that mark. The select
 * button turns select_i into a star id, stores it, writes a history row and finishes with
 * RESULT_OK; skip stores 10 and opens MainActivity instead. onDestroy recycles the background
 * bitmaps.
 */
package obrovio.com.wyth.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;

import obrovio.com.wyth.Activity.adapter.CoverFlowAdapter;
import obrovio.com.wyth.Activity.adapter.PhotoEntitiy;
import obrovio.com.wyth.DataBase.HistoryDBHelper;
import obrovio.com.wyth.Option.RecycleUtils;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.R;

public class SkinChoiceActivity_Re extends AbsBaseActivity {

    /**
     * The order of these thumbnails fixes the cover flow positions 0 to 8 that the scroll and
     * select switches rely on, so reordering the adds would shift both captions and stored ids.
     */
    private ArrayList<PhotoEntitiy> mData = new ArrayList<PhotoEntitiy>(0);
    private FeatureCoverFlow mCoverFlow;
    private CoverFlowAdapter mAdapter;

    private ImageView select_check_img, select_img;
    private LinearLayout left_btn, right_btn;
    private Button skin_select_btn;
    private int myposition = 10;

    /**
     * The handlers pair check == false with the marker shown and the select button enabled. They
     * pair check == true with both turned off, as the screen opens.
     */
    private boolean check = true;
    /**
     * Cover flow position last reported by a scroll. Until one arrives it stays 4, so confirming
     * then stores star id 4 (the d_o skin).
     */
    private int select_i = 4;
    private TextView skip_btn;
    private TextView skin_text;
    private LinearLayout mystar_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skinchoice_re);

        // init must run after setContentView so findViewById finds the views, and before the
        // listeners below read those fields.
        init();

        app.setWindowCaptureStatus(getWindow());

        mData.add(new PhotoEntitiy(R.drawable.skin_baekhyun_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_chanyeol_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_chen_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_kai_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_do_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_lay_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_sehun_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_suho_s));
        mData.add(new PhotoEntitiy(R.drawable.skin_xiumin_s));

        mAdapter = new CoverFlowAdapter(this);
        mAdapter.setData(mData);

        LinearLayout layout = (LinearLayout)findViewById(R.id.background_img);

        final SystemInfoDBHelper systemInfoDBHelper = app.getSystemInfoDBHelper();
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, which is one sixteenth of the pixels, to
        // keep the full-screen background bitmap small.
        option.inSampleSize = 4;

        // The stored star id picks the background: 10 gives login_bg, and 0 to 8 give the matching
        // home image (for example 5 gives skin_kai_home). Any other value leaves the layout's own
        // background. getmyStar is called again for each test.
        if (systemInfoDBHelper.getmyStar() == 10) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.login_bg, option)));
        } else if(systemInfoDBHelper.getmyStar() == 0){
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_xiumin_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 1){
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_baekhyun_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 2) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_chanyeol_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 3) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_chen_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 4) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_do_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 5) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_kai_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 6) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_lay_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 7) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_sehun_home, option)));
        } else if(systemInfoDBHelper.getmyStar() == 8) {
            layout.setBackground(
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.skin_suho_home, option)));
        }


        mCoverFlow = (FeatureCoverFlow)findViewById(R.id.coverflow);
        mCoverFlow.setAdapter(mAdapter);

        mCoverFlow.setRadius(40f);
        mCoverFlow.setMaxRotationAngle(0);
        mCoverFlow.setSpacing(0.67f);
        // Tapping an item toggles the mark exactly as the mystar_check row does. The tapped
        // position is not read, so the skin that gets confirmed is still the one select_i got from
        // the last scroll.
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (check) {
                    select_img.setVisibility(View.VISIBLE);
                    select_check_img.setImageResource(R.drawable.skin_check_icon_select);
                    check = false;
                    skin_select_btn.setEnabled(true);
                } else {
                    select_img.setVisibility(View.GONE);
                    select_check_img.setImageResource(R.drawable.skin_check_icon_normal);
                    check = true;
                    skin_select_btn.setEnabled(false);
                }

            }
        });

        mCoverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {

                // Positions follow mData order, and each case sets the caption and select_i
                // together; a position outside 0 to 8 changes neither.
                switch (position) {
                    case 0 :
                        skin_text.setText(R.string.baekhyun);
                        select_i = 0;
                        break;
                    case 1 :
                        skin_text.setText(R.string.chanyeol);
                        select_i = 1;
                        break;
                    case 2 :
                        skin_text.setText(R.string.chen);
                        select_i = 2;
                        break;
                    case 3 :
                        skin_text.setText(R.string.kai);
                        select_i = 3;
                        break;
                    case 4 :
                        skin_text.setText(R.string.d_o);
                        select_i = 4;
                        break;
                    case 5 :
                        skin_text.setText(R.string.lay);
                        select_i = 5;
                        break;
                    case 6 :
                        skin_text.setText(R.string.sehun);
                        select_i = 6;
                        break;
                    case 7 :
                        skin_text.setText(R.string.suho);
                        select_i = 7;
                        break;
                    case 8 :
                        skin_text.setText(R.string.xiumin);
                        select_i = 8;
                        break;


                }


            }

            @Override
            public void onScrolling() {
                // Any scroll clears the mark and disables the select button. The user must mark
                // again once the flow settles, so an item that has moved away cannot be confirmed.
                select_img.setVisibility(View.GONE);
                select_check_img.setImageResource(R.drawable.skin_check_icon_normal);
                check = true;
                skin_select_btn.setEnabled(false);
            }
        });


        final SystemInfoDBHelper dbHelper = app.getSystemInfoDBHelper();

        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SkinChoiceActivity_Re.this, MainActivity.class);
                // Star id 10 is the value onCreate maps to the login_bg background; select also
                // stores it when nothing is marked.
                dbHelper.setmyStar(10);
                // Unlike select, skip launches MainActivity rather than returning a result to the
                // caller.
                startActivity(i);
                finish();
            }
        });


        mystar_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check) {

                    select_img.setVisibility(View.VISIBLE);
                    select_check_img.setImageResource(R.drawable.skin_check_icon_select);
                    check = false;
                    skin_select_btn.setEnabled(true);
                } else {
                    select_img.setVisibility(View.GONE);
                    select_check_img.setImageResource(R.drawable.skin_check_icon_normal);
                    check = true;
                    skin_select_btn.setEnabled(false);
                }
            }
        });


        skin_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new helper on history.db, version 1, is created on every click.
                HistoryDBHelper historyDBHelper = new HistoryDBHelper(SkinChoiceActivity_Re.this, "history.db", null, 1);
                String ok_txt = SkinChoiceActivity_Re.this.getString(R.string.skin_ok_text);
                String success_txt =  "";

                // check false means the mark is on. Positions map to ids that differ from the
                // positions themselves, matching the background table in onCreate. Position 3
                // (kai) stores 5, which onCreate later draws as skin_kai_home, and position 8
                // (xiumin) stores 0. Each history row's text is the skin name followed by
                // skin_ok_text.
                if (!check) {

                    // cover flow position -> stored star id
                    switch (select_i) {
                        case 0 :
                            dbHelper.setmyStar(1);
                            success_txt = getString(R.string.baekhyun);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_BAEKHYEN, success_txt + ok_txt, null);
                            break;
                        case 1 :
                            dbHelper.setmyStar(2);
                            success_txt = getString(R.string.chanyeol);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_CHANYEL, success_txt + ok_txt, null);
                            break;
                        case 2 :
                            dbHelper.setmyStar(3);
                            success_txt = getString(R.string.chen);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_CHEN, success_txt + ok_txt, null);
                            break;
                        case 3 :
                            dbHelper.setmyStar(5);
                            success_txt = getString(R.string.kai);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_KAI, success_txt + ok_txt, null);
                            break;
                        case 4 :
                            dbHelper.setmyStar(4);
                            success_txt = getString(R.string.d_o);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_DO, success_txt + ok_txt, null);
                            break;
                        case 5 :
                            dbHelper.setmyStar(6);
                            success_txt = getString(R.string.lay);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_LAY, success_txt + ok_txt, null);
                            break;
                        case 6 :
                            dbHelper.setmyStar(7);
                            success_txt = getString(R.string.sehun);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_SEHUN, success_txt + ok_txt, null);
                            break;
                        case 7 :
                            dbHelper.setmyStar(8);
                            success_txt = getString(R.string.suho);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_SUHO, success_txt + ok_txt, null);
                            break;
                        case 8 :
                            dbHelper.setmyStar(0);
                            success_txt = getString(R.string.xiumin);
                            historyDBHelper.insert(historyDBHelper, StaticHelper.EXO_XIUMIN, success_txt + ok_txt, null);
                            break;


                    }
                } else {
                    // With no mark, this stores the same 10 that skip stores.
                    dbHelper.setmyStar(10);
                }

                // Both branches return RESULT_OK, so the result code alone does not tell a chosen
                // skin from id 10.
                setResult(RESULT_OK);
                finish();

            }
        });

    }


    /**
     * Binds the views and sets the opening state to match check being true: the select button is
     * disabled and the marker line is hidden.
     */
    private void init() {

        skin_select_btn = (Button) findViewById(R.id.skin_select_btn);
        skip_btn = (TextView) findViewById(R.id.skip_btn);

        select_img = (ImageView) findViewById(R.id.mystar_check_line);
        select_check_img = (ImageView) findViewById(R.id.mystar_check_img);
        skin_text = (TextView) findViewById(R.id.mystar_check_text);

        mystar_check = (LinearLayout) findViewById(R.id.mystar_check);

        skin_select_btn.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        skin_select_btn.setEnabled(false);
        select_img.setVisibility(View.GONE);

    }


    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    protected void onResume() {
        super.onResume();
        Tracker mTracker = app.getDefaultTracker();
        // A screen-view hit is sent on every resume, not only when the screen is first created.
        mTracker.setScreenName("홈_스킨변경");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    protected void onDestroy() {

        // The backgrounds of these two views are recycled before super.onDestroy. After that the
        // whole view tree goes through RecycleUtils and the cover flow cache is cleared.
        recycleView(this.findViewById(R.id.background_img));
        recycleView(this.findViewById(R.id.coverflow));
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        mCoverFlow.clearCache();
    }

    /**
     * Frees a view's background bitmap, skipping a null view or a null background. The background
     * must be a BitmapDrawable, or the cast throws ClassCastException.
     */
    private void recycleView(View view){
        if( view != null ){
            Drawable drawable = view.getBackground();

            if( drawable != null ){
                // Dropping the callback unlinks the drawable from the view before its bitmap is
                // freed.
                drawable.setCallback(null);
                ((BitmapDrawable) drawable).getBitmap().recycle();
                // Clearing the background stops the view from drawing the recycled bitmap.
                view.setBackground(null);
            }
        }
    }
}
