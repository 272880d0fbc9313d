/*
 * Reads the saved download path, download status and login flag from the private "vivishPref"
 * store that SavePrefs also writes to.
 */
package com.selrivo.vivishupdater.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class ReadPrefs {
	public SharedPreferences prefs;
	Context context;
	int mode = Context.MODE_PRIVATE;
	String tag = "ReadPref";

	public ReadPrefs(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("vivishPref", mode);
	}

	String downPath = "";

	public final String getDownPath() {
		// Gives null when no path has been saved; the result is also cached in downPath.
		downPath = prefs.getString("downPath", null);
		return downPath;
	}

	public final int getDownStatus() {
		return prefs.getInt("downStatus", 0);
	}

	public final boolean isLogin() {
		return prefs.getBoolean("login", false);
	}
}
