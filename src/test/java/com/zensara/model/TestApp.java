package com.zensara.model;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zensara.database.Database;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.reminder.ReminderModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the app as EntryActivity does (settings, bundled databases installed, the user's
 * databases opened) with fresh model singletons, since a test's files are new each time.
 */
public final class TestApp {
	/** The visitor account of the bundled data. */
	public static final int USER_ID = 27;
	public static final String USER_MONGO_ID = "00000000000000000000001b";
	public static final String BOOK1 = "000000000000000000000b01";
	public static final String BOOK2 = "000000000000000000000b02";

	private TestApp() {
	}

	public static void start() throws Exception {
		// Closed before the models are dropped, so the previous test's user databases are let go
		// before install and open run again.
		Database.instance().close();
		// Clears every static field whose type is the class itself, so the next instance() call
		// builds a fresh model. A singleton held in a field of another type would survive.
		for (Class<?> c : new Class<?>[] { UserModel.class, BookModel.class, PackModel.class, KrecordModel.class,
				NoteKrecordModel.class, MemModel.class, KbaseModel.class, ReminderModel.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Context context = RuntimeEnvironment.getApplication();
		Pref pref = Pref.instance();
		pref.setContext(context);
		// Pref itself is not recreated, so observers left by the dropped models are removed here.
		pref.deleteObservers();
		Database.instance().setContext(context);
		if (!Database.instance().install(false))
			throw new IllegalStateException("install failed");
		// The user id is set before open(USER_ID), and the visitor's ids match the bundled data.
		pref.setUserId(USER_ID);
		pref.setUserMongoId(USER_MONGO_ID);
		if (!Database.instance().open(USER_ID))
			throw new IllegalStateException("open failed");
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds with an AssertionError rather than hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Runs the tasks posted to the main looper. The short sleep lets background threads
			// make progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
