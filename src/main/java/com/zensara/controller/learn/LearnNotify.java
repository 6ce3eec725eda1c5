package com.zensara.controller.learn;

/**
 * What StudyController tells the study screen: 0 the queue is ready, 3 the session finished,
 * 4 nothing to learn, 5 the kbase of the current record changed, 8 the current record was
 * reloaded.
 */
public class LearnNotify {
	public static final int DATA_READY = 0;
	public static final int FINISHED = 3;
	public static final int NOTHING_TO_LEARN = 4;
	public static final int KBASE_CHANGED = 5;
	public static final int ITEM_CHANGED = 8;

	/**
	 * One of the constants above; observers compare it to tell what the study screen should redo.
	 */
	public int m_id;

	public LearnNotify(int id) {
		m_id = id;
	}
}
