package com.zensara.controller.dataSync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zensara.ercet.DataSyncService;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that binds DataSyncService (on the application context) and hands its
 * DataSyncController out as syncController (null until bound). Listeners hear of the connection and
 * of every sync step, on the main thread; a listener may remove itself while being told.
 */
public class DataSyncServiceController implements DataSyncListener {
	public interface DataSyncServiceListener {
		void onSyncServiceConnected();

		void onSyncNotify(SyncNotify notify);
	}

	private static DataSyncServiceController g_controller = null;

	public DataSyncController syncController = null;
	private final List<DataSyncServiceListener> m_listeners = new ArrayList<DataSyncServiceListener>();
	private boolean m_binding = false;

	private final ServiceConnection m_connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Any binder other than the local DataSyncController is ignored. m_binding is cleared
			// so that startService may bind again.
			if (!(binder instanceof DataSyncController)) {
				m_binding = false;
				return;
			}
			syncController = (DataSyncController) binder;
			syncController.addSyncListener(DataSyncServiceController.this);
			// Iterates over a copy, so listeners may remove themselves during the call.
			for (DataSyncServiceListener listener : listeners())
				listener.onSyncServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (syncController != null)
				syncController.removeSyncListener(DataSyncServiceController.this);
			// Cleared so that the next startService binds again.
			syncController = null;
			m_binding = false;
		}
	};

	public static synchronized DataSyncServiceController instance() {
		if (g_controller == null)
			g_controller = new DataSyncServiceController();
		return g_controller;
	}

	private DataSyncServiceController() {
	}

	/** Binds the service once; later calls while bound (or binding) do nothing. */
	public void startService(Context context) {
		if (m_binding)
			return;
		m_binding = true;
		// Bound on the application context, so the binding does not depend on the caller's
		// lifetime.
		Context app = context.getApplicationContext();
		app.bindService(new Intent(app, DataSyncService.class), m_connection, Context.BIND_AUTO_CREATE);
	}

	public void addListener(DataSyncServiceListener listener) {
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeListener(DataSyncServiceListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public void onNotify(SyncNotify notify) {
		for (DataSyncServiceListener listener : listeners())
			listener.onSyncNotify(notify);
	}

	private List<DataSyncServiceListener> listeners() {
		return new ArrayList<DataSyncServiceListener>(m_listeners);
	}
}
