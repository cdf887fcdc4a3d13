/*
 * A lazily created singleton that reads and writes string values in the app's default
 * SharedPreferences. The first get or set call caches the preferences object from its context, and
 * later calls reuse it whatever context they pass.
 */
package obrovio.com.wyth.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceManager {
	private SharedPreferences mPreferences;
	private static SharedPreferenceManager instance;

	public synchronized static SharedPreferenceManager getInstance() {
		if (instance == null)
			instance = new SharedPreferenceManager();
		return instance;
	}

	public void setSharedPre(Context context, String key, String value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public String getSharedPre(Context context, String key, String def) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getString(key, def);
	}
}
