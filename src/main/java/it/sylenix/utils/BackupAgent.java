package it.sylenix.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {
	static final String PREFS = "user_preferences";
	static final String PREFS_BACKUP_KEY = "prefs";


	/**
	 * Backs up the user_preferences file. Keep the key unchanged so earlier backups still restore.
	 */
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(
				this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
