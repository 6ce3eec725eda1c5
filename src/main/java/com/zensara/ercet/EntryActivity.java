/*
 * Runs at launch and decides whether to move straight on to the login or main screen or to migrate
 * user data first. onCreate reads an update flag from Pref. A value of 3 runs an in-place partial
 * database update, and any other positive value runs a chain of AsyncTasks: export each per-user
 * old database to text files in the temp directory, delete the old database files, install the new
 * database, then import those files into per-user databases. Each task's onPostExecute starts the
 * next step on the UI thread. The export step fills m_exportFiles and m_exportUserNames, which the
 * install and import steps read later, and the flag is set back to 0 once the chain ends or there
 * is no data to import.
 */
package com.zensara.ercet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.database.Database;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.skin.ErSkinContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EntryActivity extends ErActivity {
    /**
     * When true at destroy time, onDestroy closes the shared Database and ends the whole process;
     * the failure dialogs set it to false before finishing.
     */
    private boolean       m_exist = false;
    /**
     * When true, InstallDbTask goes straight to onUpdateDataEnd and skips the import step; it is
     * set when the export fails or nothing was exported.
     */
    private boolean       m_skipUpdate = false;

    /**
     * Marker looked for in per-user database file names. The rest of the name, after the marker
     * and ".rdb" are removed, is parsed as the user id, so a file named with the marker followed
     * by "12.rdb" maps to user 12.
     */
    private final String  m_searchStr = "easyrote-zensara_";
    /**
     * Base names of the databases that were fully exported, filled in the background by
     * ExportOldDbTask; index i here pairs with index i in m_exportUserNames, and UpdateDataTask
     * walks both lists together.
     */
    private List<String>  m_exportFiles = new ArrayList<String>();
    private List<String>  m_exportUserNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pref is given the application context first, because the update-flag check and every
        // later step read from it.
        initPref();
        
        // Set before super.onCreate, so the value is already in place when the parent's onCreate
        // runs.
        mInitOrientation = false;
        super.onCreate(savedInstanceState);

        Log.doLog(true);

        initSessionController();
        initDatabase();

        Theme.instance().loadCurTheme();
        
        Pref pref = Pref.instance();
        // Example: flag 2 runs showUpdateData and exportOldDb, but ExportOldDbTask returns at once
        // because the flag is above 1. m_exportFiles stays empty, so installNewDb sets the flag to
        // 0 and, after the install, ends through onUpdateDataEnd without importing anything.
        int updateFlag = pref.updateDb();
        if (updateFlag == 3) {
            // The entry layout must be loaded before the update step, because setUpdateTitle and
            // setUpdateText look up views inside it.
            showUpdateData();
            updatePartDb();
        } else if (updateFlag > 0) {
            showUpdateData();
            exportOldDb();
        } else {
            showMain();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Process exit happens only after the database is closed, so the shared instance is not
        // left open when the process ends.
        if (m_exist) {
            Database.instance().close();

            System.exit(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key swallows it, so the user cannot leave while an update
        // chain is running; every other key gets the default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Sets up the skin context for this activity, applies the normal theme and shows the entry
     * layout used by the progress texts; any exception is printed and not rethrown.
     */
    void showUpdateData() {
        try {
            ErSkinContext skinContext = ErSkinContext.instance();
            
            skinContext.init(this);
            ErSkinContext.skinContext().setTheme(R.style.themeNormal);
            ErSkinContext.setContentViewEx(this, R.layout.entry);
            Theme.stylizeView(findViewById(android.R.id.content));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the entry layout from showUpdateData to be loaded, since the title view is looked up
     * by id inside it.
     */
    void setUpdateTitle(String text) {
        TextView v = (TextView) findViewById(R.id.updateTitle);
        v.setText(text);
    }

    /**
     * Every step of the update chain reports its progress through this tip view; it has the same
     * layout requirement as setUpdateTitle.
     */
    void setUpdateText(String text) {
        TextView v = (TextView) findViewById(R.id.updateTip);
        v.setText(text);
    }

    /**
     * First step of the full migration; the task's onPostExecute continues with installNewDb or
     * onExportOldDbFailed.
     */
    void exportOldDb() {
        setUpdateText(getResources().getString(R.string.export_olddb_tip));

        ExportOldDbTask exportTask = new ExportOldDbTask();
        exportTask.execute();
    }

    /**
     * Used only for flag 3. It skips export and import and runs Database.updatePartDb in the
     * background.
     */
    void updatePartDb() {
        setUpdateTitle(getResources().getString(R.string.update_db_title));
        setUpdateText(getResources().getString(R.string.update_db_tip));

        UpdatePartDbTask updateTask = new UpdatePartDbTask();
        updateTask.execute();
    }

    /**
     * The error code is not used. Setting m_skipUpdate makes the install run without importing, so
     * a failed export still leaves a working new database.
     */
    void onExportOldDbFailed(int error) {
        m_skipUpdate = true;

        installNewDb();
    }

    /**
     * With no exported files there is nothing to import, so the flag is cleared here, before the
     * install, whether or not an export ran. A launch after this point then skips the migration.
     */
    void installNewDb() {
        if (m_exportFiles.size() == 0) {
            //表明不需要导入用户数据，无论是否执行过导出过程
            m_skipUpdate = true;
            Pref.instance().setUpdateDb(0);
        }
        setUpdateText(getResources().getString(R.string.install_newdb_tip));

        InstallDbTask installTask = new InstallDbTask();
        installTask.execute();
    }

    /**
     * Error -1 comes from the free-space check in InstallDbTask, and its message is formatted with
     * the same 140 and 32 used there; -2, the install failure, gets the general database message.
     * Only a click reported as button 0 finishes the activity.
     */
    void onInstallNewDbFailed(int error) {
        if (error == -1) {
            String errorStr = getResources().getString(R.string.initDbError);
            String message = String.format(errorStr, 140, 32);
            ViewUtil.showAlert(message, this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            m_exist = false;
                            EntryActivity.this.finish();
                        }
                    }
                }, ErAlertDialog.Icon.Information);
        } else {
            String message  = getResources().getString(R.string.database_error_message);
            ViewUtil.showAlert(message, this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            m_exist = false;
                            EntryActivity.this.finish();
                        }
                    }
                }, ErAlertDialog.Icon.Information);
        }
    }

    /**
     * Runs after a successful install when m_skipUpdate is false, and imports every file base
     * listed in m_exportFiles.
     */
    void updateUserData() {
        setUpdateText(getResources().getString(R.string.update_userdata_tip));

        UpdateDataTask updateTask = new UpdateDataTask();
        updateTask.execute();
    }

    /**
     * The error code is not used, and the update flag and temp files are left as they are.
     * Example: the flag is still 2 after a successful export, so the next launch skips export and
     * reinstalls with nothing to import.
     */
    void onUpdateUserDataFailed(int error) {
        showLogin();
    }

    /**
     * Clearing the flag before routing ends the migration; showMain then finishes this activity.
     */
    void onUpdateDataEnd() {
        Pref.instance().setUpdateDb(0);
        showMain();
    }

    /**
     * Deletes the entries named rdb, rdb-shm and rdb-wal (SQLite's main, shared-memory and
     * write-ahead-log suffixes) from both the app data directory and the SD card directory.
     */
    void removeOldDb() {
        Pref pref = Pref.instance();
        FileUtil.delFile(pref.appDataDir(), "rdb");
        FileUtil.delFile(pref.appDataDir(), "rdb-shm");
        FileUtil.delFile(pref.appDataDir(), "rdb-wal");

        FileUtil.delFile(pref.appSdCardDir(), "rdb");
        FileUtil.delFile(pref.appSdCardDir(), "rdb-shm");
        FileUtil.delFile(pref.appSdCardDir(), "rdb-wal");
    }

    /**
     * Goes to the main screen only when a positive stored user id, auto-login and a user id
     * different from the visitor id all hold; a user id of 0 or auto-login turned off leads to the
     * login screen.
     */
    void showMain() {
        boolean succeed = false;

        int userId = Pref.instance().userId();
        if (userId > 0 && Pref.instance().autoLogin()) {
            // 访客ID与userId相等时应该进入登录窗口
            int visitorId = Pref.instance().visitorId();
            if (visitorId != userId) {
                succeed = true;
                showEasyrote();
            }
        }
        
        if (!succeed) {
            showLogin();
        }
    }

    /**
     * finish() after startActivity keeps this entry screen off the back stack.
     */
    void showEasyrote() {
        Intent intent = new Intent(this, EasyroteActivity.class);
        startActivity(intent);
        finish();
    }

    void showLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Maps the stage part of a progress value (value % 4) to the label shown in the progress text.
     * 0 is the mems stage, 1 favorites, 2 current books and 3 used books, following the offsets
     * passed to publishProgress; other values fall back to the stage-0 label.
     */
    private String getTypeDesc(int type) {
        String desc;

        switch(type) {
        case 0:
            desc = "学习记录";
            break;
        case 1:
            desc = "收藏";
            break;
        case 2:
            desc = "当前课本";
            break;
        case 3:
            desc = "最近学习课";
            break;
        default:
            desc = "学习记录";
            break;
        }

        return desc;
    }

    private void initPref() { 
        Pref pref = Pref.instance();
        pref.setContext(getApplicationContext());
        // Resets the "backToActivity" preference to an empty string on every launch.
        pref.setString("backToActivity", "");
    }

    private void initDatabase() {
        Database database = Database.instance();
        database.setContext(getApplicationContext());
    }

    private void initSessionController() {
        SessionController sessionCtrl = SessionController.instance();
        sessionCtrl.setContext(getApplicationContext());
    }

    /**
     * On success it marks the database as installed and resets last_sync_book_time to 0. On
     * failure it returns -2, and onPostExecute routes with showMain without clearing the flag, so
     * the next launch tries the partial update again.
     */
    class UpdatePartDbTask extends AsyncTask<Void, Void, Integer> {
        @Override protected Integer doInBackground(Void... unused) {
            int error = 0;

            Database database = Database.instance();
            if (database.updatePartDb()) {
                Pref.instance().setDbInstalled(true);
                Pref.instance().setInt("last_sync_book_time", 0);
            } else {
                error = -2;
            }   

            return error;
        }   

        @Override protected void onPostExecute(Integer result) {
            if (result >= 0) {
                onUpdateDataEnd();
            } else {
                EntryActivity.this.showMain();
            }
        }
    }

    class ExportOldDbTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Counts the databases opened so far and is 1-based while a user is being exported.
         * Progress values are (m_userNum - 1) * 4 + stage, so the second user's favorites stage
         * sends 5, and 5 % 4 = 1.
         */
        private int    m_userNum = 0; //表明有几个用户
        /**
         * Name of the user being exported, read by onProgressUpdate for the message text.
         */
        private String m_userName;

        /**
         * Writes each row as its columns joined by commas, using "&" for a null or empty value and
         * ending the line with a newline, so the row (3, null, "x") becomes "3,&,x". Any exception
         * returns -1 and deletes the partly written file; otherwise it returns 0.
         */
        private int exportFile(SQLiteDatabase db, String fileName, String sqlStr) {
            BufferedOutputStream os;

            int error = 0;

            try {
                os = new BufferedOutputStream(new FileOutputStream(fileName));
            
                Cursor cursor = db.rawQuery(sqlStr, null);
                if (cursor.moveToFirst()) {
                    int col, columnCount = cursor.getColumnCount();
                    do {
                        String line = "";
                        for (col = 0; col < columnCount; col++) {
                            if (col > 0) line += ",";

                            String value = cursor.getString(col);
                            line += (value != null && value.length() != 0) ? value : "&";
                        }
                        line += "\n";

                        os.write(line.getBytes());
                    } while (cursor.moveToNext());
                }
                cursor.close();

                os.flush();
                os.close();
            } catch (Exception e) {
                error = -1;
                e.printStackTrace();

                File file = new File(fileName);
                file.delete();
            }

            return error;
        }

        private int exportLastSyncTime(SQLiteDatabase db, String exportFileName) {
            Pref pref = Pref.instance();
            String memFileName = pref.tempDir() + "/" + exportFileName + ".lastsync";
            // The second column, mem_ts, is the one importLastSyncTime reads back later.
            String sqlStr = "select id, mem_ts, ext_info_ts, uid from last_sync";

            return exportFile(db, memFileName, sqlStr);
        }

        private int exportMemStat(SQLiteDatabase db, String exportFileName, String extendName) {
            Pref pref = Pref.instance();
            // The table name is also the file suffix, so importMemStats and removeTempFiles can
            // rebuild the file name from the same prefix and suffix.
            String memStatFileName = pref.tempDir() + "/" + exportFileName + "." + extendName;
            String sqlStr = "select * from " + extendName;

            return exportFile(db, memStatFileName, sqlStr);
        }

        /**
         * Produces ten files. importMemStats and removeTempFiles build the same ten names from the
         * same prefix list and suffixes, so those lists must stay the same in all three places.
         */
        private int exportMemStats(SQLiteDatabase db, String exportFileName) {
            int i, j;
            int error = 0;

            String[] table_prefix = {"all", "hourly", "daily", "weekly", "monthly"};
            for (i = 0; i < table_prefix.length && error >= 0; i++) {
                for (j = 0; j < 2; j++) {
                    // Each of the five period prefixes gives two tables, for example
                    // "dailymemstats" and "dailykbasememstats". The break leaves the inner
                    // loop, and the outer loop then stops with the error kept.
                    String tableName = table_prefix[i] + (j == 1 ? "kbasememstats" : "memstats");
                    error = exportMemStat(db, exportFileName, tableName);
                    if (error < 0) break;
                }
            }

            return error;
        }

        /**
         * Returns "&", the same empty marker exportFile writes, when the records database is not
         * open or has no row for the id.
         */
        private String getBkid(String krid, SQLiteDatabase db) {
            String bkid = "&";

            if (db.isOpen()) {
                String sqlStr = "select bkid from krecords where _id = ?";
                Cursor cursor = db.rawQuery(sqlStr, new String[] {String.valueOf(krid)});
                if (cursor.moveToFirst()) {
                    bkid = cursor.getString(0);
                }
                cursor.close();
            }

            return bkid;
        }

        /**
         * Works like exportFile, but adds two columns to each row: the bkid for krid and the bkid
         * for krid1, looked up in krecords.rdb on the SD card. That gives 14 fields per line,
         * matching the 14 names importMems passes to importData.
         */
        private int exportMems(SQLiteDatabase db, String exportFileName) {
            BufferedOutputStream os;

            publishProgress((m_userNum - 1) * 4 + 0);

            int error = 0;

            Pref pref = Pref.instance();
            SQLiteDatabase krecordDb = null;

            String memFileName = pref.tempDir() + "/" + exportFileName + ".mems";
            String sqlStr = "select id, level, ts, df, nrt, sync, _id, uid, kbid, memo, krid, krid1 from mems";

            String krid = "";
            String krid1 = "";

            try {
                // If the records database cannot be opened, the catch turns this into -1, and that
                // user's whole export fails.
                krecordDb = SQLiteDatabase.openDatabase(pref.appSdCardDir() + "/krecords.rdb", null, SQLiteDatabase.OPEN_READONLY);
                os = new BufferedOutputStream(new FileOutputStream(memFileName));

                Cursor cursor = db.rawQuery(sqlStr, null);
                if (cursor.moveToFirst()) {
                    int col, columnCount = cursor.getColumnCount();
                    do {
                        String line = "";
                        for (col = 0; col < columnCount; col++) {
                            if (col > 0) line += ",";

                            String value = cursor.getString(col);
                            line += (value != null && value.length() != 0) ? value : "&";
                            // The last two selected columns are krid and krid1, so this depends on
                            // the order of the select list; the raw value is kept, before the "&"
                            // replacement.
                            if (col == columnCount - 2) krid = value;
                            else if (col == columnCount - 1) krid1 = value;
                        }
                        line += ("," + getBkid(krid, krecordDb) + "," + getBkid(krid1, krecordDb) + "\n");

                        os.write(line.getBytes());
                    } while (cursor.moveToNext());
                }
                cursor.close();

                os.flush();
                os.close();
            } catch (Exception e) {
                error = -1;
                e.printStackTrace();

                File file = new File(memFileName);
                file.delete();
            }

            // The records database is closed on both the success and the exception path.
            if (krecordDb != null && krecordDb.isOpen()) {
                krecordDb.close();
            }

            return error;
        }

        private int exportFavBooks(SQLiteDatabase db, String exportFileName) {
            // Stage 1 of the four progress stages; exportSchedules and exportUser send no progress
            // of their own.
            publishProgress((m_userNum - 1) * 4 + 1);

            Pref pref = Pref.instance();
            String favFileName = pref.tempDir() + "/" + exportFileName + ".fav";
            String sqlStr = "select id, ts, sync, bkid, uid, kbid from favbooks";

            return exportFile(db, favFileName, sqlStr);
        }

        private int exportCurBooks(SQLiteDatabase db, String exportFileName) {
            publishProgress((m_userNum - 1) * 4 + 2);

            Pref pref = Pref.instance();
            String curBookFileName = pref.tempDir() + "/" + exportFileName + ".curbook";
            String sqlStr = "select id, ts, sync, bkid, uid, erid from current_books";

            return exportFile(db, curBookFileName, sqlStr);
        }

        private int exportSchedules(SQLiteDatabase db, String exportFileName) {
            Pref pref = Pref.instance();
            // Schedules are exported last in doInBackground's chain and read back by
            // importScheduls under the ".sch" suffix.
            String favFileName = pref.tempDir() + "/" + exportFileName + ".sch";
            String sqlStr = "select id, uid, bkid, kbid, count, time from schedules";

            return exportFile(db, favFileName, sqlStr);
        }

        private int exportUsedBooks(SQLiteDatabase db, String exportFileName) {
            publishProgress((m_userNum - 1) * 4 + 3);

            Pref pref = Pref.instance();
            String usedBookFileName = pref.tempDir() + "/" + exportFileName + ".usedbook";
            String sqlStr = "select id, ts, reading, sync, bkid, uid, kbid from usedbooks";

            return exportFile(db, usedBookFileName, sqlStr);
        }

        /**
         * Writes the users, userprefs and userinfos files in that order and stops at the first one
         * that fails, returning its error.
         */
        private int exportUser(SQLiteDatabase db, String exportFileName) {
            Pref pref = Pref.instance();

            String fileName = pref.tempDir() + "/" + exportFileName + ".users";
            String sqlStr = "select * from users";
            int error = exportFile(db, fileName, sqlStr);

            if (error >= 0) {
                fileName = pref.tempDir() + "/" + exportFileName + ".userprefs";
                sqlStr = "select * from userprefs";
                error = exportFile(db, fileName, sqlStr);
            }

            if (error >= 0) {
                fileName = pref.tempDir() + "/" + exportFileName + ".userinfos";
                sqlStr = "select * from userinfos";
                error = exportFile(db, fileName, sqlStr);
            }
         
            return error;
        }

        /**
         * Returns an empty string when no user row has this id; doInBackground treats that as a
         * failed export.
         */
        private String getUserName(SQLiteDatabase db, int userId) {
            String name = "";

            String sqlStr = "select username from users where id =" + userId;
            Cursor cursor = db.rawQuery(sqlStr, null);
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();

            return name;
        }

        /**
         * Scans the app data directory for ".rdb" files whose name contains the marker, opens each
         * one read-only and runs the eight exports joined by &&, so the first non-zero result
         * stops that user. Only users that pass every export are recorded. The task fails only
         * when at least one database failed and none succeeded, so 2 successes and 1 failure still
         * return 0, and finding no files returns 0 with empty lists.
         */
        @Override protected Integer doInBackground(Void... unused) {
            int error = 0;

            // 如果版本大于1则表明不需要转换数据
            if (Pref.instance().updateDb() > 1) return error;

            int succeedNum = 0, failedNum = 0;

            Pref pref = Pref.instance();

            String path = pref.appDataDir();
            File[] files = new File(path).listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                String fileName = file.getName();
                if (!(fileName.endsWith(".rdb") && fileName.contains(m_searchStr))) continue;

                // Example: a file named with the marker followed by "7.rdb" gives the marker
                // followed by "7", which is the base of every temp file for that user.
                String exportFileName = fileName.replace(".rdb", "");
                SQLiteDatabase db = SQLiteDatabase.openDatabase(path + "/" + fileName, null, SQLiteDatabase.OPEN_READONLY);
                if (db.isOpen()) {
                    m_userNum++;
                    m_userName = "";
                    String value = exportFileName.replace(m_searchStr, "");
                    if (value.length() > 0) {
                        int userId = Integer.parseInt(value);
                        m_userName = getUserName(db, userId);
                    }

                    // A database with no matching user name counts as a failure but is still
                    // closed below.
                    if (m_userName.length() > 0) {
                        if (exportLastSyncTime(db, exportFileName) == 0 && 
                            exportMems(db, exportFileName) == 0 && exportMemStats(db, exportFileName) == 0 &&
                            exportFavBooks(db, exportFileName) == 0 &&
                            exportCurBooks(db, exportFileName) == 0 && exportUsedBooks(db, exportFileName) == 0 &&
                            exportUser(db, exportFileName) == 0 && exportSchedules(db, exportFileName) == 0) {
                            m_exportFiles.add(exportFileName);
                            m_exportUserNames.add(m_userName);
                            succeedNum++;
                        } else {
                            failedNum++;
                        }
                    } else {
                        // 应该不会出现这样的情况
                        failedNum++;
                    }

                    db.close();
                } else {
                    failedNum++;
                }
            }

            if (failedNum > 0 && succeedNum == 0) error = -1;

            return error;
        }

        /**
         * Runs on the UI thread; the value modulo 4 selects the stage label, and the user name is
         * quoted in the message.
         */
        @Override protected void onProgressUpdate(Integer... progress) {
            int type = progress[0] % 4;
            String dataDesc = getTypeDesc(type);

            String message = String.format(getResources().getString(R.string.export_data_tip), 
                                           "'" + m_userName + "'", dataDesc);
            setUpdateText(message);
        }

        /**
         * Flag 2 is stored before the old files are deleted. If the process stops after this, the
         * next launch skips the export, because doInBackground returns early when the flag is
         * above 1.
         */
        @Override protected void onPostExecute(Integer result) {
            if (result >= 0) {
                Pref.instance().setUpdateDb(2);
                removeOldDb();

                installNewDb();
            } else {
                onExportOldDbFailed(result);
            }
        }
    }

    class InstallDbTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Created by installNewDb on the UI thread, so this clean-up runs there: it deletes the
         * md5, image and book write folders and, where they exist, renames two fixed voice folders
         * to "1" and "7".
         */
        InstallDbTask() {
            Pref pref = Pref.instance();

            FileUtil.delFolder(pref.md5DirForWrite());
            FileUtil.delFolder(pref.appImgDirForWrite());
            FileUtil.delFolder(pref.bookDirForWrite());

            String voicePath = pref.cachePath() + "/books/voices/" + "4cb102007e021e334006137e";
            File path = new File(voicePath);
            if (path.exists()) 
                path.renameTo(new File(pref.cachePath() + "/books/voices/" + "1"));

            voicePath = pref.cachePath() + "/books/voices/" + "4cb102007e021e3340061383";
            path = new File(voicePath);
            if (path.exists())
                path.renameTo(new File(pref.cachePath() + "/books/voices/" + "7"));
        }

        /**
         * With an SD card, SD space below 140 fails. At 140 or more, RAM space of 32 or more
         * passes, while less RAM needs SD space of at least 172 (140 + 32) and then keeps all
         * databases on the SD card. Without a card, RAM space must be at least 172. Example: SD
         * 200 and RAM 20 sets the all-in-SD-card flag; SD 150 and RAM 20 fails with -1.
         */
        @Override protected Integer doInBackground(Void... unused) {
            int error = 0;

            boolean hasSd = DeviceInfo.hasSdCard();
            long  sdFreeSize = 0, ramFreeSize = 0;
            sdFreeSize = DeviceInfo.availableSdSpace();
            ramFreeSize = DeviceInfo.availableSpace();

            if (hasSd) {
                if (sdFreeSize < 140L) {
                    error = -1;
                } else if (ramFreeSize < 32L) {
                    if (sdFreeSize < 172L) {
                        error = -1;
                    } else {
                        Pref.instance().setAllDbInSdCard(true);
                    }
                }
            } else if (ramFreeSize < 172L) {
                error = -1;
            }

            if (error >= 0) {
                // The install only runs when the space check passed; if it fails, the result is
                // -2, which onInstallNewDbFailed reports with the general database message.
                if (Database.instance().install(false)) { 
                    Pref.instance().setDbInstalled(true);
                } else {
                    error = -2;
                }
            }

            return error;
        }

        /**
         * After a successful install, either the chain ends at once (m_skipUpdate) or the exported
         * user data is imported.
         */
        @Override protected void onPostExecute(Integer result) {
            if (result >= 0) {
                if (m_skipUpdate) {
                    onUpdateDataEnd();
                } else {
                    updateUserData();
                }
            } else {
                onInstallNewDbFailed(result);
            }
        }
    }

    class UpdateDataTask extends AsyncTask<Void, Integer, Integer> {
        private String m_userName;
        /**
         * Derived from the last mems timestamp; it stays 0 when importMems gets no positive
         * timestamp, and 0 turns off the clamp in importLastSyncTime.
         */
        private int    m_lastSyncTime = 0;

        /**
         * Uses the 14 exported mems fields plus the names of the two appended bkid columns; the
         * ninth column is imported under "kbiid". A negative result is returned as the error, and
         * a positive one sets m_lastSyncTime, so 1000 gives 999.
         */
        private int importMems(String fileName) {
            int error = 0;

            String memFileName = Pref.instance().tempDir() + "/" + fileName + ".mems";
            String[] fieldNames = {"id", "level", "ts", "df", "nrt", "sync", "_id", "uid", "kbiid", "memo", "krid", "krid1", "bkid", "bkid1"};
	    String content = FileUtil.getContentOfFile(memFileName);
            int ts = Database.instance().Mems().importData(fieldNames, content);
            if (ts < 0) {
                error = ts;
            } else if (ts > 0) {
                m_lastSyncTime = ts - 1; // 最后一条记忆记录的时间是上次更新记录时刻，需要减去1
            }

            return error;
        }

        /**
         * fieldNames[j] picks plain or kbase stats, and the second index picks the "all" layout,
         * which alone has a "ts" column, or the layout shared by the other periods. Example: i = 2
         * (daily) and j = 1 use fieldNames[1][1] with the kbase flag true; the period index i is
         * passed along too.
         */
        private int importMemStats(String fileName) {
            int error = 0;

            String[] table_prefix = {"all", "hourly", "daily", "weekly", "monthly"};
            String[][][] fieldNames = {
                { // mem_stats
                    {"id", "_id", "uid", "time", "score", "ts0", "ts", "new", "fin", "rvw", "sync", "offset_time", "offset_new", "offset_fin", "offset_rvw", "offset_score"}, //all
                    {"id", "_id", "uid", "time", "score", "ts0", "new", "fin", "rvw", "sync", "offset_time", "offset_new", "offset_fin", "offset_rvw", "offset_score"}, //others
                },
                { //book_mem_stats 
                    {"id", "_id", "uid", "kbiid", "time", "score", "ts0", "ts", "new", "fin", "rvw", "sync", "offset_time", "offset_new", "offset_fin", "offset_rvw", "offset_score"}, //all
                    {"id", "_id", "uid", "kbiid", "time", "score", "ts0", "new", "fin", "rvw", "sync", "offset_time", "offset_new", "offset_fin", "offset_rvw", "offset_score"}, //others
                },
            };

            for (int i = 0; i < table_prefix.length && error >= 0; i++) {
                for (int j = 0; j < 2; j++) {
                    String extendName = table_prefix[i] + (j == 1 ? "kbasememstats" : "memstats");
                        String content = FileUtil.getContentOfFile(Pref.instance().tempDir() + "/" + fileName + "." + extendName);
                        error = Database.instance().MemStat().importData(i, fieldNames[j][i == 0 ? 0 : 1], content, j == 1);
                        if (error < 0) break;
                }
            }

            return error;
        }

        /**
         * Reads the ".fav" file written by exportFavBooks; its last column, exported as kbid, is
         * imported as "kbiid".
         */
        private int importFavBooks(String fileName) {
            String favBookFileName = Pref.instance().tempDir() + "/" + fileName + ".fav";
            String[] fieldNames = {"id", "ts", "sync", "bkid", "uid", "kbiid"};
	    String content = FileUtil.getContentOfFile(favBookFileName);
            return Database.instance().FavBooks().importData(fieldNames, content);
        }

        /**
         * Column order matches the current_books select in exportCurBooks.
         */
        private int importCurBook(String fileName) {
            String curBookFileName = Pref.instance().tempDir() + "/" + fileName + ".curbook";
            String[] fieldNames = {"id", "ts", "sync", "bkid", "uid", "erid"};
	    String content = FileUtil.getContentOfFile(curBookFileName);
            return Database.instance().userCurrentBook().importData(fieldNames, content);
        }

        /**
         * Column order matches the usedbooks select in exportUsedBooks, with kbid imported as
         * "kbiid".
         */
        private int importUsedBook(String fileName) {
            String usedBookFileName = Pref.instance().tempDir() + "/" + fileName + ".usedbook";
            String[] fieldNames = {"id", "ts", "reading", "sync", "bkid", "uid", "kbiid"};
	    String content = FileUtil.getContentOfFile(usedBookFileName);
            return  Database.instance().UsedBooks().importData(fieldNames, content);
        }

        /**
         * Reads the ".sch" file from exportSchedules; the field names follow the select order
         * there.
         */
        private int importScheduls(String fileName) {
            String favBookFileName = Pref.instance().tempDir() + "/" + fileName + ".sch";
            String[] fieldNames = {"id", "uid", "bkid", "kbiid", "count", "time"};
	    String content = FileUtil.getContentOfFile(favBookFileName);
            return Database.instance().Schedules().importData(fieldNames, content);
        }

        /**
         * Imports the users, userprefs and userinfos files in the same order they were exported,
         * stopping at the first negative result.
         */
        private int importUser(String fileName) {
            String dataFileName = Pref.instance().tempDir() + "/" + fileName + ".users";
            String[] fieldNames = {"id", "_id", "username", "password", "email", "grpid", "ts", "del", "vip", "role"};
	    String content = FileUtil.getContentOfFile(dataFileName);
            int error = Database.instance().Users().importData(fieldNames, content);
            if (error >= 0) {
                dataFileName = Pref.instance().tempDir() + "/" + fileName + ".userprefs";
                String[] fieldNames1 = {"id", "skin_id", "review_order", "uid", "review_pattern", "easyread", "show_new_answer", "pause_no", "pause_yes", "ts", "sync"};
	        content = FileUtil.getContentOfFile(dataFileName);
                error = Database.instance().UserPrefs().importData(fieldNames1, content);
            }

            if (error >= 0) {
                dataFileName = Pref.instance().tempDir() + "/" + fileName + ".userinfos";
                String[] fieldNames1 = {"id", "uid", "full_name", "gender", "birthdate", "country", "province", "city", "telephone", "mobile", "alipay_account", "qq", "msn", "gtalk", "wangwang", "education", "school", "occupation", "company", "rank", "ts", "del", "isintegrity", "last_remind", "remind_index"};
	        content = FileUtil.getContentOfFile(dataFileName);
                error = Database.instance().Userinfos().importData(fieldNames1, content);
            }
         
            return error;
        }

        /**
         * Splits the whole file on commas and accepts it only with exactly four fields, so only a
         * one-row file passes. row[1] is mem_ts, and an empty value or "&" returns -1, which fails
         * that user's import. Example: mem_ts 2000 with m_lastSyncTime 999 stores 999.
         */
        private int importLastSyncTime(String fileName, int userId) {
            int error = -1;
            String usedBookFileName = Pref.instance().tempDir() + "/" + fileName + ".lastsync";
	    String content = FileUtil.getContentOfFile(usedBookFileName);
            String[] row = content.split(",");
            if (row.length == 4 && row[1].length() > 0 && !row[1].equals("&")) {
                int time = Integer.parseInt(row[1]);
                // 如果上次同步记录时间大于最后一条记忆记录的时间，则最后同步时间更新为最后一条记忆记录的时间，而非上次同步记录时间
                if (m_lastSyncTime > 0 && time > m_lastSyncTime) time = m_lastSyncTime;
                Database.instance().Mems().setLastSyncTime(userId, time);

                error = 0;
            }
         
            return error;
        }

        /**
         * Deletes the nine fixed-suffix files and the ten stats files for every exported base; it
         * only runs after every import succeeded.
         */
        private void removeTempFiles() {
            int i, j, k;
            String[] extendNames = {"mems", "fav", "curbook", "usedbook", "users", "userprefs", "userinfos", "sch", "lastsync"};

            for (i = 0; i < m_exportFiles.size(); i++) {
                String exportFileName = m_exportFiles.get(i);
                for (j = 0; j < extendNames.length; j++) {
                    String fileName = Pref.instance().tempDir() + "/" + exportFileName + "." + extendNames[j];
                    File file = new File(fileName);
                    file.delete();
                }

                String[] table_prefix = {"all", "hourly", "daily", "weekly", "monthly"};
                for (k = 0; k < table_prefix.length; k++) {
                    for (j = 0; j < 2; j++) {
                        String extendName = table_prefix[k] + (j == 1 ? "kbasememstats" : "memstats");

                        String fileName = Pref.instance().tempDir() + "/" + exportFileName + "." + extendName;
                        File file = new File(fileName);
                        file.delete();
                    }
                }
            }
        }

        /**
         * For each exported base, parses the user id from the name, opens that user's database and
         * imports the files in the export order, stopping at the first negative result. The
         * progress stages are i * 4 + 0 through 3.
         */
        @Override protected Integer doInBackground(Void... unused) {
            int error = 0, failedNum = 0;

            for (int i = 0; i < m_exportFiles.size(); i++) {
                 m_userName = m_exportUserNames.get(i);
                 String exportFileName = m_exportFiles.get(i);

                 int userId = 0;
                 String value = exportFileName.replace(m_searchStr, "");
                 if (value.length() > 0) {
                     userId = Integer.parseInt(value);
                 }

                 boolean openDb = false;

                 Database.instance().removeUserDbFiles(userId);
                 // If the first open returns false, the open is tried one more time before the
                 // user is counted as failed.
                 if (Database.instance().open(userId)) openDb = true;
                 else openDb = Database.instance().open(userId);

                 if (openDb) {
                     publishProgress(i * 4 + 0);
                     error = importMems(exportFileName);
                     if (error >= 0) {
                         error = importMemStats(exportFileName);
                         if (error >= 0) {
                             publishProgress(i * 4 + 1);
                             error = importFavBooks(exportFileName);
                         }

                         if (error >= 0) {
                             publishProgress(i * 4 + 2);
                             error = importCurBook(exportFileName);
                         }

                         if (error >= 0) {
                             publishProgress(i * 4 + 3);
                             error = importUsedBook(exportFileName);
                         }
    
                         if (error >= 0) {
                             error = importUser(exportFileName);
                         }

                         if (error >= 0) {
                             error = importScheduls(exportFileName);
                         }

                         if (error >= 0) {
                             error = importLastSyncTime(exportFileName, userId);
                         }
                     }

                     // The user's database is closed only after a fully successful import.
                     if (error < 0) failedNum++;
                     else Database.instance().close();
                 } else {
                     failedNum++;
                 }
            }

            // Unlike the export, a single failed user makes the whole import fail, even if others
            // succeeded.
            if (failedNum > 0) error = -1;

            return error;
        }

        /**
         * Same stage mapping as the export progress, but the user name is shown without quotes.
         */
        @Override protected void onProgressUpdate(Integer... progress) {
            int type = progress[0] % 4;
            String dataDesc = getTypeDesc(type);

            String message = String.format(getResources().getString(R.string.import_data_tip), 
                                           m_userName, dataDesc);
            setUpdateText(message);
        }

        /**
         * On success the temp files are removed and the flag is cleared. On failure the app goes
         * to login, keeping the temp files and leaving the flag at its current value.
         */
        @Override protected void onPostExecute(Integer result) {
            if (result >= 0) {
                removeTempFiles();
                onUpdateDataEnd();
            } else {
                onUpdateUserDataFailed(result);
            }
        }
    }
}
