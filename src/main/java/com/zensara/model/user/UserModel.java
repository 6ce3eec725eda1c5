package com.zensara.model.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zensara.database.Database;
import com.zensara.database.user.UserPref;
import com.zensara.pref.Pref;
import com.zensara.pref.PrefChangedNotify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The logged-in user: name, e-mail, group, avatar kind, study settings, current and entry books
 * and the books used. load() reads them off the UI thread and reports through the single
 * OnLoadListener. Observers get only UserDataChangedNotify objects.
 */
public class UserModel extends Observable implements Observer {
	public interface OnLoadListener {
		public void onLoadFinished(int error);
		public void onHeaderIconChanged();
	}

	/** users.grpid of an activated account. */
	public static final int GROUP_ID_NORMAL_USER = 3;

	/**
	 * Made on first use inside the class-locked instance(), so there is one per process.
	 */
	private static UserModel g_model = null;

	private OnLoadListener mListener = null;
	private String m_userName = "";
	private String m_email = "";
	private int m_groupId = 0;
	private int m_gender = 2;
	private UserPref m_userPref = null;
	private String m_curBkid = null;
	private boolean m_needSync = false;

	public static synchronized UserModel instance() {
		if (g_model == null)
			g_model = new UserModel();
		return g_model;
	}

	private UserModel() {
		// A user switch (type 1) resets the cached fields, and a header image change (type 5)
		// reaches the listener.
		Pref.instance().addObserver(this);
	}

	/** Registering replaces any listener held before; null detaches. */
	public void setListener(OnLoadListener l) {
		mListener = l;
	}

	/**
	 * loadData runs off the UI thread; onPostExecute runs on the UI thread and hands the result to
	 * whichever listener is set by then.
	 */
	class LoadTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... unused) {
			return loadData();
		}

		@Override
		protected void onPostExecute(Integer error) {
			// If the listener was detached while loading, the result is dropped.
			if (mListener != null)
				mListener.onLoadFinished(error);
		}
	}

	public void load() {
		new LoadTask().execute();
	}

	/** Reads the user's rows; 0 ok, -1 when the database is not open. */
	int loadData() {
		Database db = Database.instance();
		if (!db.isOpen())
			return -1;
		int userId = Pref.instance().userId();
		// The fields are written together under the lock, so the synchronized getters never mix
		// two users' values.
		synchronized (this) {
			m_userName = nonNull(db.Users().username(userId));
			m_email = nonNull(db.Users().email(userId));
			// An empty e-mail in the user row falls back to the one Pref stored.
			if (m_email.length() == 0)
				m_email = Pref.instance().userEmail();
			m_groupId = db.Users().grpid(userId);
			m_gender = db.Userinfos().gender(Pref.instance().userMongoId());
			m_userPref = db.UserPrefs().userPrefById(userId);
			// Cleared so that getCurBkid reads the current book again on its next call.
			m_curBkid = null;
		}
		return 0;
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}

	public synchronized boolean activated() {
		return m_groupId == GROUP_ID_NORMAL_USER;
	}

	public void setUserGroupId(int groupId) {
		Pref pref = Pref.instance();
		Database db = Database.instance();
		int userId = pref.userId();
		synchronized (this) {
			m_groupId = groupId;
		}
		// Rewrites the row with its stored name and e-mail, so only the group changes. The
		// database write happens outside the lock.
		db.Users().save(userId, pref.userMongoId(), db.Users().username(userId), db.Users().email(userId), groupId);
	}

	public synchronized String userName() {
		// A user with no name is shown by their e-mail.
		return m_userName.length() > 0 ? m_userName : m_email;
	}

	/** The line under the name on the avatar: the account's e-mail. */
	public synchronized String userString() {
		return m_email;
	}

	public synchronized String email() {
		return m_email;
	}

	/** 0 male, 1 female, 2 not told. */
	public synchronized int userIconLevel() {
		// Any other stored value counts as 2.
		return (m_gender >= 0 && m_gender <= 2) ? m_gender : 2;
	}

	public synchronized UserPref userPref() {
		// Read lazily when asked for before load() has run, or after a user switch cleared it.
		if (m_userPref == null)
			m_userPref = Database.instance().UserPrefs().userPrefById(Pref.instance().userId());
		return m_userPref;
	}

	public void savePref(UserPref p) {
		synchronized (this) {
			m_userPref = p;
		}
		Database.instance().UserPrefs().save(Pref.instance().userId(), p);
		// Marks a local change for the next sync. Only notifySyncFinished(0) or a user switch
		// clears it.
		m_needSync = true;
	}

	/**
	 * The book being studied: the user's current book, else the last book used; "" for none.
	 */
	public synchronized String getCurBkid() {
		// An empty cached id is looked up again. So while the user has no book, every call queries
		// the database.
		if (m_curBkid == null || m_curBkid.length() == 0) {
			String bkid = Database.instance().userCurrentBook().getCurBkid(Pref.instance().userId());
			if (bkid == null || bkid.length() == 0)
				bkid = lastUsedBookId();
			m_curBkid = bkid != null ? bkid : "";
		}
		return m_curBkid;
	}

	public void setCurBkid(String bkid) {
		// Null or an unchanged id writes nothing and leaves needSync alone. getCurBkid may fill
		// the cache here.
		if (bkid == null || bkid.equals(getCurBkid()))
			return;
		synchronized (this) {
			m_curBkid = bkid;
		}
		Database.instance().userCurrentBook().setCurBkid(Pref.instance().userId(), bkid);
		m_needSync = true;
	}

	/** The book chosen on the screen part named key; "" for none. */
	public String getEntryBkid(String key) {
		return nonNull(Database.instance().userEntryBook().getEntryBkid(Pref.instance().userId(), key));
	}

	public void setEntryBkid(String key, String bkid) {
		Database.instance().userEntryBook().setEntryBkid(Pref.instance().userId(), key, bkid);
	}

	public String lastUsedBookId() {
		return nonNull(Database.instance().UsedBooks().lastUsedBookId(Pref.instance().userId()));
	}

	public void addUsedBook(String bkid) {
		Database.instance().UsedBooks().add(Pref.instance().userId(), bkid);
		m_needSync = true;
	}

	/** The books of the kbase the user used, last used first. */
	public List<String> getUsedBkidByKbase(int kbiid) {
		return Database.instance().UsedBooks().usedBkids(Pref.instance().userId(), kbiid, 0);
	}

	/**
	 * The accounts that have logged in on this device (Pref keeps "email_<e-mail>" -> user id
	 * for each), in order of e-mail.
	 */
	public List<RegUser> regUsers() {
		List<RegUser> users = new ArrayList<RegUser>();
		Context ctx = Pref.instance().getContext();
		Map<String, ?> all = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			// Only Integer values count. Ids <= 0, including those zeroed by removeUserData, and
			// the visitor's id are skipped.
			if (entry.getKey().startsWith("email_") && entry.getValue() instanceof Integer) {
				int userId = (Integer) entry.getValue();
				if (userId > 0 && userId != Pref.instance().visitorId())
					users.add(new RegUser(entry.getKey().substring("email_".length()), userId));
			}
		}
		// compareTo is case-sensitive, so upper-case letters sort before lower-case ones.
		Collections.sort(users, new Comparator<RegUser>() {
			@Override
			public int compare(RegUser a, RegUser b) {
				return a.m_email.compareTo(b.m_email);
			}
		});
		return users;
	}

	/**
	 * Deletes what this device keeps of another account: its database files, its folder and
	 * its entry in the account list. The logged-in user's data is never removed.
	 */
	public void removeUserData(String email) {
		// Account keys are stored and looked up in lower case.
		String key = email.toLowerCase();
		int userId = Pref.instance().userIdFromEmail(key);
		// Unknown accounts and the logged-in account are left untouched.
		if (userId <= 0 || userId == Pref.instance().userId())
			return;
		Database.instance().removeUserDbFiles(userId);
		Pref.instance().removeUserData(userId);
		// Zeroing the key rather than removing it is enough to keep it out of regUsers, which
		// skips ids <= 0.
		Pref.instance().setInt("email_" + key, 0);
	}

	public void notifyBookChanged(String key, String bkid) {
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putString("bkid", bkid);
		// Without setChanged, Observable.notifyObservers sends nothing.
		setChanged();
		notifyObservers(new UserDataChangedNotify(UserDataChangedNotify.USER_BOOK_CHANGED, args));
	}

	/** ret: 0 ok, -1 failed. After a good sync nothing local is left to send. */
	public void notifySyncFinished(int ret) {
		if (ret == 0)
			m_needSync = false;
		synchronized (this) {
			// A sync may have changed the current book, so it is read again from the database on
			// the next call.
			m_curBkid = null;
		}
		Bundle args = new Bundle();
		args.putInt("ret", ret);
		setChanged();
		notifyObservers(new UserDataChangedNotify(UserDataChangedNotify.USER_SYNC_FINISHED, args));
	}

	/** Whether user data changed here since the last good sync. */
	public boolean needSync() {
		return m_needSync;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (!(data instanceof PrefChangedNotify))
			return;
		int type = ((PrefChangedNotify) data).m_type;
		// 1: the user id changed. Everything cached belongs to the old user, so it goes back to
		// the values held before load().
		if (type == 1) {
			synchronized (this) {
				m_userName = "";
				m_email = "";
				m_groupId = 0;
				m_gender = 2;
				m_userPref = null;
				m_curBkid = null;
			}
			m_needSync = false;
		} else if (type == 5 && mListener != null) {
			mListener.onHeaderIconChanged();
		}
	}
}
