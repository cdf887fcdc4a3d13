/*
 * Implements a press-back-twice-to-exit rule for one activity. A first back press, or one more
 * than 2000 ms after the last, records the time and shows a short toast. A second press within
 * 2000 ms finishes the task's activities and ends the process.
 */
package obrovio.com.wyth.common;

import android.app.Activity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import obrovio.com.wyth.R;

public class BackPressCloseHandler {
	private long backKeyPressedTime = 0;
	private Toast toast;
	private Activity activity;

	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			ActivityCompat.finishAffinity(activity);
			System.exit(0);
			toast.cancel();
		}

	}

	public void showGuide() {
		toast = Toast.makeText(activity, R.string.exit_text,
				Toast.LENGTH_SHORT);
		toast.show();
	}
}
