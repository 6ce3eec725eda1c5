/*
 * On each alarm after the first in the process, for an open database with a positive user id,
 * restarts the session when enough time has passed since the last login and then refreshes
 * reminders.
 */
package com.zensara.ercet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensara.controller.session.SessionController;
import com.zensara.database.Database;
import com.zensara.model.reminder.ReminderModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;

public class OnAlarmReceiver extends BroadcastReceiver {
	private static final int SESSION_INTERVAL = 43200;
	/**
	 * Static, so it counts alarms for the whole process and resets when the process restarts.
	 */
	private static int alermCount = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		// the first alarm is ignored
		alermCount++;
		if (alermCount == 1)
			return;
		
		if (Database.instance().isOpen() && Pref.instance().userId() > 0) {
			int interval = SESSION_INTERVAL;
			// Users who are not activated get half the interval, 21600 instead of 43200, so their
			// session restarts sooner.
			if (!UserModel.instance().activated()) {
				interval = SESSION_INTERVAL / 2;
				
			} 
			
			SessionController crtl = SessionController.instance();
			long lastLoginTime = crtl.lastLoginTime();
			long now = ErUtil.adjustedNowUtc();
			// The check is strictly greater than, so a gap exactly equal to the interval does not
			// restart the session.
			if (now - lastLoginTime > interval)
				crtl.start(true);
			
			ReminderModel.instance().refresh(false);
			
		}
	}
	
}
