/*
 * Shows the installed app version and, after a background lookup through AppVersionHelper, the
 * market version, hiding the update button when the installed one is not older. onCreate binds
 * views in init and wires the back button to finish and the update button to open the store page.
 * It then writes the installed version and starts an AsyncTask. That task's onPostExecute runs on
 * the UI thread, compares the two versions with compareVersion, and sets visibility.
 */
package obrovio.com.wyth.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import obrovio.com.wyth.Option.AppVersionHelper;
import obrovio.com.wyth.Option.RecycleUtils;
import obrovio.com.wyth.R;

public class SoftwareInfoActivity extends AbsBaseActivity {

    Button back_btn;
    Button update_btn;

    TextView current_version_text;

    TextView recent_version_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_softwareinfo);

        init();

        app.setWindowCaptureStatus(getWindow());

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=smtown.wyth.com");
                // ACTION_VIEW on the store page URL lets the system pick an app to open it.
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            }
        });

        String verSion  = null;
        PackageInfo pi  = null;

        try {
            // Flags 0 request the basic info for this app's own package; only versionName is read
            // from it.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        verSion = pi.versionName;
        current_version_text.setText(getString(R.string.current_version) + " " + verSion);

        // doInBackground runs the lookup off the UI thread, and onPostExecute receives its string
        // back on the UI thread, where views may be touched.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                    return AppVersionHelper.getMarketVersion("smtown.wyth.com");

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // The label shows the market string without its first two characters, while
                    // the comparison below gets the whole string. If the result is null or has a
                    // non-numeric part, this block throws; the catch below logs it and the
                    // button's visibility is left unchanged.
                    recent_version_text.setText(getString(R.string.recent_version) + s.substring(2));


                    // Versions compare part by part as numbers, so "1.10" is newer than "1.9".
                    // When the installed version is greater than or equal to the market one, the
                    // update button and the recent-version line are hidden.
                    if (compareVersion(pi.versionName, s) >= 0) {
                        update_btn.setVisibility(View.GONE);
                        recent_version_text.setVisibility(View.GONE);
                    } else {
                        // Only the button is shown here; recent_version_text keeps its current
                        // visibility.
                        update_btn.setVisibility(View.VISIBLE);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // No parameters are passed, and doInBackground does not read params.
        task.execute();
    }

    /** Compares dot-separated versions part by part as numbers; a missing part counts as 0. */
    private static int compareVersion(String a, String b) {
        // split takes a regex, so the dot is escaped; an unescaped dot would match every
        // character.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(k < x.length ? Integer.parseInt(x[k]) : 0, k < y.length ? Integer.parseInt(y[k]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private void init() {
        back_btn = (Button) findViewById(R.id.back_btn);
        update_btn = (Button) findViewById(R.id.update_btn);

        current_version_text = (TextView) findViewById(R.id.current_version_text);
        recent_version_text = (TextView) findViewById(R.id.recent_version_text);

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
    protected void onDestroy() {

        super.onDestroy();

        // The decor view tree is recycled after super.onDestroy has run.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

    }


    @Override
    protected void onResume() {
        super.onResume();
        Tracker mTracker = app.getDefaultTracker();
        // A screen-view hit is sent on every resume.
        mTracker.setScreenName("설정_소프트웨어정보");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
