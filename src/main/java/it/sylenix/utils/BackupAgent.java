package it.sylenix.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {
	static final String PREFS = "_preferences";
	static final String PREFS_BACKUP_KEY = "prefs";


	/**
	 * Backs up the default shared preferences file (<package>_preferences), where the app writes every
	 * preference. Keep the key unchanged so earlier backups still restore.
	 */
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(
				this, getPackageName() + PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
