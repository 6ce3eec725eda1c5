package com.zensara.database.mems;

import java.util.HashMap;
import java.util.Map;

/**
 * Today's remaining study plan, by kbase id.
 */
public class ReminderTask {
	/**
	 * Keyed by kbiid, one TaskItem for each planned kbase.
	 */
	public Map<Integer, TaskItem> tasks = new HashMap<Integer, TaskItem>();

	public ReminderTask() {
	}
}
