package com.zensara.database.dict;

/**
 * One dictionary entry: its word (question), meaning (answer), notes and phonetic (notes1).
 */
public class EsDict {
	public int id;
	public String mongoId;
	public String refId;
	public String question;
	public String answer;
	/**
	 * Filled from the bkid column of dict.
	 */
	public String book_mongoId;
	public String notes;
	public String notes1;

	public EsDict() {
	}
}
