/*
 * Reacts to connectivity broadcasts only while the database is open, logging the session out when
 * neither mobile data nor Wi-Fi is on and otherwise starting it with false.
 */
package com.zensara.ercet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensara.controller.session.SessionController;
import com.zensara.database.Database;
import com.zensara.util.device.DeviceInfo;

public class NetworkStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Database.instance().isOpen()) {
			if (!DeviceInfo.isMobileOpen() && !DeviceInfo.isWIFIOpen()) {
				SessionController.instance().logout();
			} else {
				SessionController.instance().start(false);
			}
		}
	}

}
