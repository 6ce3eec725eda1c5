package com.zensara.database.user;

/**
 * The user's study settings (a row of userDb.userprefs): review pattern (1-based), whether the
 * answer of a new record is shown first, record order, skin, and the pauses (ms) after "know"
 * and "don't know" (below 0: wait for the user).
 */
public class UserPref {
	public int study_pattern = 1;
	public int show_first_study_answer = 0;
	public int study_item_order = 0;
	public int skin_id = 0;
	/**
	 * Both pauses start at -1, so by default the app waits for the user after either answer.
	 */
	public int pause_no = -1;
	public int pause_yes = -1;

	public UserPref() {
	}
}
