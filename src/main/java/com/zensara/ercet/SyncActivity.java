/*
 * Two-button screen that starts and stops data sync through DataSyncService. The binding lives in
 * SyncState, bound on the application context and handed to the next activity across configuration
 * changes, so a rotation neither rebinds nor drops the service. Once connected, SyncState
 * registers as a sync listener, and each notification refreshes the buttons: button1 is enabled
 * when idle, button2 while syncing. A real destroy unbinds only if no sync is running; otherwise
 * it just removes the listener.
 */
package com.zensara.ercet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.zensara.controller.dataSync.DataSyncController;
import com.zensara.controller.dataSync.DataSyncListener;
import com.zensara.controller.dataSync.SyncNotify;
import com.zensara.theme.Theme;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.skin.ErSkinContext;

public class SyncActivity extends ErActivity implements View.OnClickListener {
    private SyncState state = null;
    private boolean isConfigurationChanging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restartMeIfInvalid())
            return;
        ErSkinContext.setContentViewEx(this, R.layout.sync);
        Theme.stylizeView(findViewById(android.R.id.content));

        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(this);
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(this);
        // Both buttons stay disabled until a controller is known, since their enabled state
        // depends on isSyncing.
        button1.setEnabled(false);
        button2.setEnabled(false);

        // Non-null only after a configuration change. In that case the existing binding is reused,
        // and if the service is already connected the buttons are refreshed at once.
        state = (SyncState) getLastCustomNonConfigurationInstance();
        if (state == null) {
            state = new SyncState();
            // Binding through the application context lets the connection outlive this activity
            // instance, which lets it be retained across rotation.
            getApplicationContext().bindService(
                    new Intent(this, DataSyncService.class), state.svcConn,
                    Context.BIND_AUTO_CREATE);
        } else if (state.syncController != null) {
            updateView();
        }

        // Points the state at this instance so later connection callbacks and notifications update
        // the current screen.
        state.attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isConfigurationChanging is set only by onRetainCustomNonConfigurationInstance, so a
        // rotation skips this cleanup and the retained state keeps its binding.
        if (!isConfigurationChanging && state != null) {
            if (state.syncController != null
                    && !state.syncController.isSyncing()) {
                // Unbinds only when idle; during a sync the binding is kept and only the listener
                // is dropped, so the sync is not cut off.
                getApplicationContext().unbindService(state.svcConn);
            } else if (state.syncController != null) {
                state.removeListener(state.syncController);
            }
        }
    }

    public void onCreateView() {
        isConfigurationChanging = true;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        onCreateView();
        return state;
    }

    @Override
    public void onClick(View v) {
        Button button1 = (Button) findViewById(R.id.button1);
        if (button1 == v)
            startSync();
        else
            stopSync();
    }

    public void updateView() {
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        if (state.syncController != null) {
            boolean isSyncing = state.syncController.isSyncing();
            button1.setEnabled(!isSyncing);
            button2.setEnabled(isSyncing);
        }
    }

    private void startSync() {
        if (state.syncController != null) {
            // Starts a user-info sync with argument 0, then a mems sync, in that order.
            state.syncController.syncUserInfo(0);
            state.syncController.syncMems();
        }
    }

    private void stopSync() {
        if (state.syncController != null) {
            state.syncController.stopSync();
        }
    }

    static class SyncState implements DataSyncListener {
        public DataSyncController syncController = null;
        SyncActivity activity = null;
        /**
         * On connect, the binder is used directly as the DataSyncController and this state
         * subscribes to it. On disconnect, it unsubscribes before clearing the reference.
         */
        ServiceConnection svcConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                    IBinder rawBinder) {
                syncController = (DataSyncController) rawBinder;
                addListener(syncController);
                if (null != activity) {
                    activity.updateView();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                removeListener(syncController);
                syncController = null;
            }
        };

        void attach(SyncActivity activity) {
            this.activity = activity;
        }

        void addListener(DataSyncController syncController) {
            syncController.addSyncListener(this);
        }

        void removeListener(DataSyncController syncController) {
            syncController.removeSyncListener(this);
        }

        @Override
        public void onNotify(SyncNotify notify) {
            activity.updateView();
        }
    }
}
