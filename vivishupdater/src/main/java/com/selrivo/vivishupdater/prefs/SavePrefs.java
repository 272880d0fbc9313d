/*
 * Writes download status, download path, error reason and a count kept under the "password" key
 * into the private "vivishPref" store, with one synchronous commit per call.
 */
package com.selrivo.vivishupdater.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class SavePrefs {
	public SharedPreferences prefs;
	Context context;
	static String tag = "SavePref";
	int mode = Context.MODE_PRIVATE;

	public SavePrefs(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("vivishPref", mode);
	}

	/**
	 * Each setter resets this before writing, so it holds only the latest call's commit result.
	 */
	public boolean saved = false;

	public final void saveDownStatus(int status) {
		saved = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("downStatus", status);
		// commit() blocks until the change is written and returns false if writing fails.
		saved = editor.commit();
	}

	public final void saveDownPath(String path) {
		saved = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("downPath", path);
		saved = editor.commit();
	}

	public final void saveErrorReason(int reason) {
		saved = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("errorReason", reason);
		saved = editor.commit();
	}

	public final void savePassword(int count) {
		saved = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("password", count);
		saved = editor.commit();
	}

}
