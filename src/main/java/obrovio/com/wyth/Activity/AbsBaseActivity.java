package obrovio.com.wyth.Activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import obrovio.com.wyth.App.WythApplication;

/**
 * Base of the other version's screens: the application, whose stores they read, is at hand in
 * app from onCreate on.
 */
public abstract class AbsBaseActivity extends FragmentActivity {
    protected WythApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (WythApplication) getApplication();
    }
}
