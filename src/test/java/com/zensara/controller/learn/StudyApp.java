package com.zensara.controller.learn;

import com.zensara.controller.play.PlayController;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.Database;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.model.TestApp;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.util.device.ErUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app started as TestApp does, with fresh controller singletons; words studied at will. */
public final class StudyApp {
	private StudyApp() {
	}

	public static void start() throws Exception {
		TestApp.start();
		// Each class keeps its instance in a static field of its own type; nulling that field
		// gives every test new singletons, not the state of the one before.
		for (Class<?> c : new Class<?>[] { StudyController.class, MarkController.class, Speaker.class, PlayController.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The word at index of the book in book order, with its memory state. */
	public static Krecord word(String bkid, int index) {
		BookKrecords ids = KrecordModel.instance().getBookKrecords(bkid, 0, 0, 0, true);
		Krecord kr = KrecordModel.instance().krecordById(bkid, ids.ids.get(index));
		kr.fixMe();
		return Database.instance().Krecords().memsByKrecord(kr);
	}

	/** Saves words from..to-1 of the book at the level, studied secondsAgo before now. */
	public static List<Krecord> studied(String bkid, int from, int to, int level, int secondsAgo) {
		List<Krecord> words = new ArrayList<Krecord>();
		List<MemorizeItem> items = new ArrayList<MemorizeItem>();
		for (int i = from; i < to; i++) {
			Krecord kr = word(bkid, i);
			MemorizeItem m = new MemorizeItem();
			// Times are in seconds, counted back from the adjusted current UTC time.
			m.ts = (int) ErUtil.adjustedNowUtc() - secondsAgo;
			m.kbiid = 1;
			m.krid = kr.krid;
			m.refId = kr.refid;
			m.bkid = bkid;
			m.level = level;
			words.add(kr);
			items.add(m);
		}
		MemModel.instance().saveMems(items, false);
		MemModel.instance().resetAfterLearned();
		return words;
	}
}
