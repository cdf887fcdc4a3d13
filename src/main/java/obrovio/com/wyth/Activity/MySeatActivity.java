/*
 * Shows a seat-check screen for a concert ticket. It loads concert details into pre-scan text,
 * lets the user pick a date and then scan a barcode, and can switch to a result layout showing
 * title, stage, date, floor, row and column. onCreate binds the views through init, sets the
 * pre-scan visibility, picks a background from the stored star setting and wires the buttons. A
 * date picked through ble_btn starts a ZXing scan whose result arrives in onActivityResult and is
 * saved to ProfileDBHelper as a barcode ticket; a deep-link 'data' extra is saved the same way as
 * a deeplink ticket. MessageHandler message 0 fills the result views from TicketDBHelper, message
 * 1000 starts a SignUpTask, and onDestroy recycles the background bitmaps.
 */
package obrovio.com.wyth.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ssomai.android.scalablelayout.ScalableLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

import obrovio.com.wyth.Option.CalendarHelper;
import obrovio.com.wyth.Option.RecycleUtils;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;
import obrovio.com.wyth.UserInfoActivity;
import obrovio.com.wyth.Task.ConcertTask;
import obrovio.com.wyth.Task.SignUpTask;

/**
 * Implements OnDateSetListener so that both date buttons can pass this activity to the picker;
 * onDateSet then branches on mySelect to learn which button opened it.
 */
public class MySeatActivity extends AbsBaseActivity implements DatePickerDialog.OnDateSetListener {

    TextView tutorial_first;
    TextView tutorial_second;
    ImageView tutorialImg;
    Button ble_connect_btn;
    TextView skip_btn;
    Button ble_btn;
    Button choice_dialog_btn;
    Button back_btn;
    TextView scan_text_first;
    TextView scan_text_second;
    TextView scan_place_first;
    TextView scan_place_second;
    TextView scan_result_text_first;
    TextView scan_result_text_second;
    TextView scan_result_date_text;
    TextView scan_result_place_text1;
    TextView scan_result_place_text2;
    TextView scan_result_place_text3;
    TextView scan_result_myplace_text1;
    TextView scan_result_myplace_text2;
    TextView scan_result_myplace_text3;
    /**
     * Picked date as 'year-month-day' with a 1-based month and no zero padding, written by
     * onDateSet when mySelect is 1.
     */
    String myTicketDate;
    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's Looper and its cases may touch views directly.
     */
    MessageHandler handler;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; both
     * must use the same value for the result to be handled.
     */
    private static final int MY_PERMISSION_REQUEST_STORAGE = 2;
    /**
     * Counts how many times message 0 has been handled.
     */
    int resultShownCount = 0;
    /**
     * Raw 'data' extra from the launching intent; null when the extra is absent.
     */
    String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id and those
        // lookups would return null without it.
        setContentView(R.layout.activity_codescan);

        init();
        // Runs after init because it reads the view fields init assigns.
        setpreVisible();
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays, so the
        // ticket and seat details cannot be captured that way.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Typeface sansBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        ble_connect_btn.setTypeface(sansBold);
        choice_dialog_btn.setTypeface(sansBold);
        ble_btn.setTypeface(sansBold);

        // With 'single' true the skip control is disabled and its text emptied, so it is neither
        // usable nor readable; a missing extra defaults to false and Skip is offered.
        boolean single = getIntent().getBooleanExtra("single", false);

        if (single) {
            skip_btn.setEnabled(false);
            skip_btn.setText("");
        } else {
            skip_btn.setEnabled(true);
            skip_btn.setText("Skip");
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.background_img);
        SystemInfoDBHelper systemInfoDBHelper = app.getSystemInfoDBHelper();
        // Each of the values 10 and 0 through 8 from getmyStar picks one background bitmap; any
        // other value leaves the layout's own background. The helper is queried again for every
        // branch that is tested.
        if (systemInfoDBHelper.getmyStar() == 10) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_bg)));
        } else if (systemInfoDBHelper.getmyStar() == 0) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_xiumin_t)));
        } else if (systemInfoDBHelper.getmyStar() == 1) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_baekhyun_t)));
        } else if (systemInfoDBHelper.getmyStar() == 2) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_chanyeol_t)));
        } else if (systemInfoDBHelper.getmyStar() == 3) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_chen_t)));
        } else if (systemInfoDBHelper.getmyStar() == 4) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_do_t)));
        } else if (systemInfoDBHelper.getmyStar() == 5) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_kai_t)));
        } else if (systemInfoDBHelper.getmyStar() == 6) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_lay_t)));
        } else if (systemInfoDBHelper.getmyStar() == 7) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_sehun_t)));
        } else if (systemInfoDBHelper.getmyStar() == 8) {
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_suho_t)));
        }

        //========= check permission request ==============================================================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        //========= handler ==============================================================================
        handler = new MessageHandler();

        //========= ble_btn ==============================================================================
        ble_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                int day = now.get(Calendar.DAY_OF_MONTH);
                int month = now.get(Calendar.MONTH) + 1;
                // in July the picker starts no earlier than the 29th
                if (7 == month) {
                    if (day <= 29) {
                        day = 29;
                    } else {
                        day = now.get(Calendar.DAY_OF_MONTH);
                    }
                }
                // Calendar.MONTH is 0-based and is passed unchanged, which is what the picker
                // expects; the +1 above is used only for the month-7 test.
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        MySeatActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), day
                );
                dpd.show(getFragmentManager(), "");
                // Set right after show, which is safe because onDateSet only fires once the user
                // picks a date. The value 1 makes that pick lead to a barcode scan.
                mySelect = 1;
            }
        });

        //========= ble_connect_btn ======================================================================
        ble_connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is shown only after a result is displayed by message 0; it opens
                // TutorialActivity with single false and finishes this screen so it is not left in
                // the back stack.
                Intent i = new Intent(MySeatActivity.this, TutorialActivity.class);
                i.putExtra("single", false);
                startActivity(i);
                finish();
            }
        });

        //========= Intent getData =======================================================================
        Intent i = getIntent();
        if (i != null) {
            articleId = i.getStringExtra("data");
            ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
            profileDBHelper.setTicketType("deeplink");
            if (articleId != null) {
                // Stores the text between the first and second "=". For example "id=ABC123" stores
                // "ABC123". A value with no "=" is stored as it is.
                String[] parts = articleId.split("=", -1);
                profileDBHelper.setTicketNo(parts.length > 1 ? parts[1] : articleId);
                // Being offline only shows a toast; the ticket number is already saved and nothing
                // else here waits on the network.
                if (!StaticHelper.isOnline(this)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
                }
            }
        }

        //========= skip_btn =============================================================================
        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before skipping. Yes dismisses the dialog, opens MainActivity with single
                // false and finishes this screen; No only closes the dialog.
                new AlertDialogWrapper.Builder(MySeatActivity.this)
                        .setMessage(R.string.skip_seat)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(MySeatActivity.this, MainActivity.class);
                                i.putExtra("single", false);
                                startActivity(i);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        //========= back_btn =============================================================================
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MySeatActivity.this, UserInfoActivity.class);
                // CLEAR_TASK only works together with NEW_TASK. The current task is cleared and
                // UserInfoActivity becomes its root.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        });

        //========= dialog_btn ==========================================================================
        choice_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same day rule as ble_btn: in month 7 a day below 29 becomes 29. For example, day
                // 10 opens on 29 and day 30 stays 30.
                Calendar now = Calendar.getInstance();
                int day = now.get(Calendar.DAY_OF_MONTH);
                int month = now.get(Calendar.MONTH) + 1;
                if (7 == month) {
                    if (day <= 29) {
                        day = 29;
                    } else {
                        day = now.get(Calendar.DAY_OF_MONTH);
                    }
                }
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        MySeatActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), day
                );
                dpd.show(getFragmentManager(), "");
                // mySelect 2 marks this button as the opener; onDateSet starts a scan only for the
                // value 1.
                mySelect = 2;
            }
        });
    }

    //========= permission Check =========================================================================
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // If any one of the four checked permissions is missing, all five listed are requested,
        // and that list also includes coarse location.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
            // The rationale toast depends only on write storage. It appears when the user has
            // denied that permission before without choosing not to be asked again.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_STORAGE);
        }

    }

    //========= permission result check ====================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled. The first two results belong to write and read storage,
        // the first two names in the request array. A denial or a result array shorter than two is
        // only logged, so the screen carries on either way.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_STORAGE:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Log.d("tag", "Permission always deny");
                }
                break;
        }
    }

    private void init() {
        skip_btn = (TextView) findViewById(R.id.skip_btn);
        tutorial_first = (TextView) findViewById(R.id.tutorial_first);
        tutorial_second = (TextView) findViewById(R.id.tutorial_second);
        tutorialImg = (ImageView) findViewById(R.id.tutorialImg);
        ble_connect_btn = (Button) findViewById(R.id.ble_connect_btn);
        back_btn = (Button) findViewById(R.id.back_btn);
        ble_btn = (Button) findViewById(R.id.ble_btn);
        choice_dialog_btn = (Button) findViewById(R.id.choice_dialog_btn);
        scan_text_first = (TextView) findViewById(R.id.scan_text_first);
        scan_text_second = (TextView) findViewById(R.id.scan_text_second);
        scan_place_first = (TextView) findViewById(R.id.scan_place_first);
        scan_place_second = (TextView) findViewById(R.id.scan_place_second);
        scan_result_text_first = (TextView) findViewById(R.id.scan_result_text_first);
        scan_result_text_second = (TextView) findViewById(R.id.scan_result_text_second);
        scan_result_date_text = (TextView) findViewById(R.id.scan_result_date_text);
        scan_result_place_text1 = (TextView) findViewById(R.id.scan_result_place_text1);
        scan_result_place_text2 = (TextView) findViewById(R.id.scan_result_place_text2);
        scan_result_place_text3 = (TextView) findViewById(R.id.scan_result_place_text3);
        scan_result_myplace_text1 = (TextView) findViewById(R.id.scan_result_myplace_text1);
        scan_result_myplace_text2 = (TextView) findViewById(R.id.scan_result_myplace_text2);
        scan_result_myplace_text3 = (TextView) findViewById(R.id.scan_result_myplace_text3);

        // The ticket fields below are read from TicketDBHelper once the task has stored them.
        ConcertTask task = new ConcertTask(this, new ConcertTask.ITaskActionListener() {
            @Override
            public void started() {
            }

            @Override
            public void complete(boolean success) {
                TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
                scan_place_second.setText(ticketDBHelper.getStage());
                scan_place_first.setText(CalendarHelper.getConcertDate(MySeatActivity.this, ticketDBHelper.getConcert_start_date(), ticketDBHelper.getConcert_end_date()));
            }
        });
        task.execute();
        // Sets the first guide image. Message 0 later replaces it with the ticket background, and
        // onDestroy recycles whichever bitmap is current.
        tutorialImg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_seat_01)));

    }

    /**
     * Pre-scan state: the prompt and concert place text are visible and every result view is gone.
     */
    private void setpreVisible() {
        scan_text_first.setVisibility(View.VISIBLE);
        scan_text_second.setVisibility(View.VISIBLE);
        scan_place_first.setVisibility(View.VISIBLE);
        scan_place_second.setVisibility(View.VISIBLE);
        scan_result_text_first.setVisibility(View.GONE);
        scan_result_text_second.setVisibility(View.GONE);
        scan_result_date_text.setVisibility(View.GONE);
        scan_result_place_text1.setVisibility(View.GONE);
        scan_result_place_text2.setVisibility(View.GONE);
        scan_result_place_text3.setVisibility(View.GONE);
        scan_result_myplace_text1.setVisibility(View.GONE);
        scan_result_myplace_text2.setVisibility(View.GONE);
        scan_result_myplace_text3.setVisibility(View.GONE);
        ble_connect_btn.setVisibility(View.VISIBLE);
        choice_dialog_btn.setVisibility(View.VISIBLE);
        ble_connect_btn.setVisibility(View.GONE);
    }

    /**
     * Result state: the text views are the reverse of setpreVisible. The buttons are switched by
     * the caller, message 0.
     */
    private void setpostVisible() {
        scan_text_first.setVisibility(View.GONE);
        scan_text_second.setVisibility(View.GONE);
        scan_place_first.setVisibility(View.GONE);
        scan_place_second.setVisibility(View.GONE);
        scan_result_text_first.setVisibility(View.VISIBLE);
        scan_result_text_second.setVisibility(View.VISIBLE);
        scan_result_date_text.setVisibility(View.VISIBLE);
        scan_result_place_text1.setVisibility(View.VISIBLE);
        scan_result_place_text2.setVisibility(View.VISIBLE);
        scan_result_place_text3.setVisibility(View.VISIBLE);
        scan_result_myplace_text1.setVisibility(View.VISIBLE);
        scan_result_myplace_text2.setVisibility(View.VISIBLE);
        scan_result_myplace_text3.setVisibility(View.VISIBLE);
    }

    //==========scaner result ===============================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the one IntentIntegrator
        // used for its scan, so any other result goes to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            // Null contents mean the scan was cancelled or produced nothing. Only a toast is shown
            // and stored ticket data is left untouched.
            if (result.getContents() == null) {
                Toast.makeText(this, R.string.scan_cancel, Toast.LENGTH_LONG).show();
            } else {

                String barcode = result.getContents();
                ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
                // The scanned text is stored unchanged as the ticket number with type 'barcode'.
                // These are the same two fields the deep-link path writes.
                profileDBHelper.setTicketType("barcode");
                profileDBHelper.setTicketNo(barcode);
                if (!StaticHelper.isOnline(MySeatActivity.this)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Records which date button opened the picker: 1 for ble_btn, 2 for choice_dialog_btn, and 0
     * until either is pressed.
     */
    int mySelect;

    /**
     * An inner class, so its cases can reach the activity's views, app and helper methods
     * directly.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 switches to the result layout: ticket background, seat-check
                    // texts, result views shown and ticket type set to 'manual'.
                    tutorialImg.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.guide_seatinfo_ticket_bg)));
                    TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
                    ProfileDBHelper profileDBHelper = app.getProfileDBHelper();
                    tutorial_first.setText(R.string.seat_check_text1);
                    tutorial_second.setText(R.string.seat_check_text2);
                    setpostVisible();
                    profileDBHelper.setTicketType("manual");

                    scan_result_text_first.setText(ticketDBHelper.getTitle());
                    Locale locale = getResources().getConfiguration().locale;
                    // Only the KR country code shows the stage name from TicketDBHelper; every
                    // other locale shows the fixed concert_place string.
                    if (locale.getCountry().equals("KR"))
                        scan_result_text_second.setText(ticketDBHelper.getStage());
                    else {
                        scan_result_text_second.setText(getString(R.string.concert_place));
                    }
                    String ticketDate = ticketDBHelper.getDate();
                    // A non-empty date must be 'y-m-d h:mm' with one space between date and time;
                    // the date splits on '-' and the hour on ':'. Hours above 12 drop by 12, so 19
                    // becomes 7, while 12 and 0 stay as they are. An empty date leaves the date
                    // view unchanged.
                    if (!"".equals(ticketDate)) {
                        String[] day = ticketDate.split(" ");
                        String[] date = day[0].split("-");
                        int hour = Integer.parseInt(day[1].split(":")[0]);
                        if (hour > 12)
                            hour = hour - 12;
                        scan_result_date_text.setText(CalendarHelper.getCalender(date[0], date[1], date[2], hour, MySeatActivity.this));
                    }
                    // Floor '0' shows the word FLOOR at scale size 83 with top 982; any other
                    // floor value shows itself at 94 with top 972. These calls go to a
                    // ScalableLayout created here with a 314 by 200 base.
                    ScalableLayout sl = new ScalableLayout(MySeatActivity.this, 314, 200);
                    if ("0".equals(ticketDBHelper.getFloor())) {
                        scan_result_myplace_text1.setText("FLOOR");
                        sl.setScale_TextSize(scan_result_myplace_text1, 83f);
                        sl.setTop(982);

                    } else {
                        scan_result_myplace_text1.setText(ticketDBHelper.getFloor());
                        sl.setScale_TextSize(scan_result_myplace_text1, 94f);
                        sl.setTop(972);
                    }
                    scan_result_myplace_text2.setText(ticketDBHelper.getRow());
                    scan_result_myplace_text3.setText(ticketDBHelper.getCol());
                    // The result screen ends with only the relabelled confirm button visible, so
                    // the user continues through it to TutorialActivity.
                    ble_connect_btn.setText(R.string.ticket_ok_text);
                    resultShownCount++;
                    ble_connect_btn.setVisibility(View.VISIBLE);
                    ble_btn.setVisibility(View.GONE);
                    choice_dialog_btn.setVisibility(View.GONE);
                    break;

                case 1000:
                    // Message 1000 only starts a SignUpTask with this activity as its context.
                    SignUpTask task = new SignUpTask(MySeatActivity.this);
                    task.execute();
                    break;
            }
        }
    }


    //====== datepicker date select =======================================================================
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Builds myTicketDate from the picker values. monthOfYear is 0-based, so year Y, month 0
        // and day 5 give 'Y-1-5'. It then starts a ZXing scan in AnyOrientationCaptureActivity for
        // every barcode format, with rotation allowed, no beep and an empty prompt. The result
        // comes back through onActivityResult.
        if (mySelect == 1) {
            myTicketDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(false);
            integrator.setPrompt("");
            integrator.initiateScan();
        } else if (mySelect == 2) {
        }
    }

    @Override
    protected void onDestroy() {
        // The two views whose backgrounds this activity sets have their bitmaps released before
        // super.onDestroy. The whole view tree is recycled afterwards.
        recycleView(findViewById(R.id.background_img));
        recycleView(findViewById(R.id.tutorialImg));
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes only this screen. back_btn instead opens UserInfoActivity in a
        // new task.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // System.gc only requests a collection; the runtime may ignore it.
            System.gc();
            finish();
            // super.onKeyDown is skipped for Back, so the default back handling does not run on
            // top of finish.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Releases a view's background bitmap. Clearing the callback stops the drawable referring to
     * the view, the bitmap is recycled, and removing the background keeps the view from drawing a
     * recycled bitmap. A null view or background is ignored; any other background must be a
     * BitmapDrawable, or the cast throws ClassCastException.
     */
    private void recycleView(View view) {
        if (view != null) {
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.setCallback(null);
                ((BitmapDrawable) bg).getBitmap().recycle();
                view.setBackground(null);
            }
        }
    }
}
