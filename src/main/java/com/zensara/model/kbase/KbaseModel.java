/*
 * Holds the knowledge-base (Kbase) records read from the Database and answers lookups on them by
 * id, name, language code or voice pkid, plus rank, level and scheme queries that combine a Kbase
 * with the user's study pattern. One lazily created instance observes Pref, and when it receives a
 * PrefChangedNotify of type 1 it calls onLoadFinished(0) on every non-null listener. The current
 * kbase id is kept in Pref, and setCurrentKbiid notifies listeners only when that id changes. Two
 * lists are held: m_kbases, filled at construction if the database is open, and
 * m_AllLearnedKbases, filled lazily by getAllKbasesLearned; reset reloads both.
 */
package com.zensara.model.kbase;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.kbase.Kbases;
import com.zensara.model.books.BookModel;
import com.zensara.pref.Pref;
import com.zensara.pref.PrefChangedNotify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("UseSparseArrays")
public class KbaseModel implements Observer {
    /**
     * Callbacks sent from update, setKbaseChanged and setCurrentKbiid.
     */
    public interface OnLoadListener {
        public void onLoadFinished(int status);
        public void onKbaseChanged(String opt, int kbiid);
        public void onCurKbaseChanged();
    }


	static private KbaseModel g_model = null;
	private List<Kbase> m_kbases;
	/**
	 * Filled lazily by getAllKbasesLearned. getAllKbaseNamesLearned and getKbiidbyName read it
	 * directly, so they see an empty list until something loads it.
	 */
	private List<Kbase> m_AllLearnedKbases;

	public static final int KBIID_ALL = 0;
	/**
	 * getKbase replaces this id with getDefaultKbiid before searching.
	 */
	public static final int KBIID_DEFAULT = -1;
	public static final int KBIID_POEM = 2;
	public static final int KBIID_INVALID = -1000;


	/**
	 * Synchronized so that concurrent first callers share one instance.
	 */
	public static synchronized KbaseModel instance() {
		if (g_model == null) {
			g_model = new KbaseModel();
		}
		return g_model;
	}

	/**
	 * If the database is closed the kbase list starts empty and stays empty until reset runs with
	 * the database open.
	 */
	private KbaseModel() {
		Pref pref = Pref.instance();
		pref.addObserver(this);

		if (Database.instance().isOpen()) {
			m_kbases = Database.instance().Kbases().allValidKbases();
		} else {
			m_kbases = new ArrayList<Kbase>();
		}

		m_AllLearnedKbases = new ArrayList<Kbase>();
		mListeners = new ArrayList<KbaseModel.OnLoadListener>();
	}


	private ArrayList<Integer> mValidKbaseIds;
	/**
	 * Loaded once and then reused; reset does not clear it.
	 */
	public ArrayList<Integer> getValidKbiids() {
		if (mValidKbaseIds == null) {
			mValidKbaseIds = Database.instance().Kbases().getValidKbiids();
		}
		return mValidKbaseIds;
	}

	public int getBaseVoiceKbiid() {
		return 1;
	}

	public int getBaseVoicePkid() {
		Kbase kbase = getKbase(getBaseVoiceKbiid());
		// Falls back to 38 when kbase 1 is not in the list.
		return kbase != null ? kbase.voicePkid : 38;
	}

	/**
	 * Returns the id of the first kbase whose voicePkid matches, or 0 when none does; the result
	 * is an id, not a flag.
	 */
	public int isKbaseVoicePkid(int pkid) {
		int kbid = 0;
		for (int i = 0; i < m_kbases.size(); i++) {
			if (m_kbases.get(i).voicePkid == pkid) {
				kbid = m_kbases.get(i).id;
				break;
			}
		}
		return kbid;
	}

	/**
	 * If the database is closed, m_kbases keeps its old contents, and the cleared learned list
	 * stays empty because getAllKbasesLearned also needs an open database.
	 */
	public void reset() {
		if (Database.instance().isOpen()) {
			m_kbases = Database.instance().Kbases().allValidKbases();
		}
		m_AllLearnedKbases.clear();
		getAllKbasesLearned();
	}

	/**
	 * Returns the held list itself, so changes made by callers change the model.
	 */
	public List<Kbase> getKbaseList() {
		return m_kbases;
	}
	
	/**
	 * Both langCode and pronounced must match; returns 0 when no kbase does.
	 */
	public int getKbiidByLangCode(String langCode, int pronounced) {
		List<Kbase> list = getKbaseList();
		for (int i = 0; i < list.size(); ++i) {
			Kbase kbase = list.get(i);
			if (kbase.langCode.equals(langCode) && kbase.pronounced == pronounced) {
				return kbase.id;
			}
		}

		return 0;
	}

	/**
	 * Linear search of m_kbases; returns null when the id is absent.
	 */
	public Kbase getKbase(int kbaseId) {
		if (kbaseId == KBIID_DEFAULT) {
			kbaseId = getDefaultKbiid();
		}

		Kbase result = null;
		List<Kbase> list = getKbaseList();

		for (int i = 0; i < list.size(); ++i) {
			Kbase kbase = list.get(i);
			if (kbase.id == kbaseId) {
				result = kbase;
				break;
			}
		}

		return result;
	}

	public Kbase getKbaseByName(String name) {
		Kbase result = null;
		List<Kbase> list = getKbaseList();

		for (int i = 0; i < list.size(); ++i) {
			Kbase kbase = list.get(i);
			// Exact, case-sensitive match; the first kbase with that name wins.
			if (kbase.name.compareTo(name) == 0) {
				result = kbase;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Returns an empty string when the kbase is not found.
	 */
	public String getDictBkid(int kbiid) {
		String result = "";
		Kbase k = getKbase(kbiid);
		if (k != null) {
			result = k.dictBkid;
		}
		
		return result;
	}

	public boolean isPoem(int kbiid){
		return kbiid == KBIID_POEM;
	}

	public boolean isLanguage(int kbid) {
		Kbase kbase = getKbase(kbid);
		if (kbase == null) {
			return false;
		}

		return kbase.isLanguage();
	}

	/**
	 * Type 1 with pronounced 1 gives VOCABULARY, and with pronounced 2 gives ORAL; type 3 gives
	 * RECITE. Any other combination, or a missing kbase, gives KBASE_TYPE_BEGIN.
	 */
	public Kbase.KBASE_TYPE getKbaseTypeById(int id) {
		Kbase.KBASE_TYPE rtv = Kbase.KBASE_TYPE.KBASE_TYPE_BEGIN;
		Kbase kbase = getKbase(id);
		if (kbase != null) {
			if (kbase.type == 1) {
				if (kbase.pronounced == 1) {
					rtv = Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY;
				} else if (kbase.pronounced == 2) {
					rtv = Kbase.KBASE_TYPE.KBASE_TYPE_ORAL;
				}
			} else if (kbase.type == 3){
				rtv = Kbase.KBASE_TYPE.KBASE_TYPE_RECITE;
			}
		}

		return rtv;
	}

	/**
	 * A positive study_pattern is treated as 1-based and becomes an index, while 0 stays 0. Ranks
	 * 1 to 15 read entry rank-1. For example, pattern 2 and rank 3 read
	 * downgradeSchemes[1].get(2).
	 */
	public int downgradeScheme(int kb_id, int rank) {
		int rtv = -1;
        int review_scheme = Database.instance().UserPrefs().userPrefById(Pref.instance().userId()).study_pattern;
        
		if (review_scheme> 0){
		    review_scheme--;
		}
		Kbase kbase = getKbase(kb_id);
		if (kbase == null || kbase.downgradeSchemes.size() <= review_scheme) {
		} else {
			Kbase.DowngradeScheme rs = kbase.downgradeSchemes.get(review_scheme);
			if (rank > 0 && rank <=15){
				if (rs.size() >= rank){
					rtv = rs.get(rank-1);
				}
			}
		}
		// A miss and a stored -1 both end up as 0.
		if (rtv == -1){//default
			rtv = 0;
		}
		return rtv;
	}

	/**
	 * Ranks 0 to 14 index the scheme directly, so rank 0 reads the first entry. A miss returns 1,
	 * and a stored -1 becomes 0.
	 */
	public int upgradeScheme(int kb_id, int rank) {
		int rtv = 1;
        int review_scheme = Database.instance().UserPrefs().userPrefById(Pref.instance().userId()).study_pattern;
		if (review_scheme> 0){
		    review_scheme--;
		}
		Kbase kbase = getKbase(kb_id);
		if (kbase == null || kbase.upgradeSchemes.size() <= review_scheme) {
		} else {
			Kbase.UpgradeScheme rs = kbase.upgradeSchemes.get(review_scheme);
			if (rank >= 0 && rank < 15) {
				if (rs.size() > rank) {
					rtv = rs.get(rank);
				}
			}
		}
		if (rtv == -1){
			rtv = 0;
		}
		return rtv;
	}

	/**
	 * Ranks 1 to 14 index the scheme directly, so entry 0 is never read. Any miss returns 0.
	 */
	public int reviewScheme(int kb_id, int rank) {
		int rtv = 0;
        int review_scheme = Database.instance().UserPrefs().userPrefById(Pref.instance().userId()).study_pattern;
		if (review_scheme> 0){
		    review_scheme--;
		}
		Kbase kbase = getKbase(kb_id);

		if (kbase != null && kbase.reviewSchemes.size() > review_scheme){
			Kbase.ReviewScheme rs = kbase.reviewSchemes.get(review_scheme);
			if (rank > 0 && rank< 15){
				if (rs.size() > rank){
					rtv = rs.get(rank);
				}
			}
		}
		return rtv;
	}

	/**
	 * Ranks -2, -1, 0, 1, 3, 4 and 5 use their own value as the Pref index. 255 maps to 7, -100 to
	 * 6 and -200 to 8. Any other rank, such as 2, gives an empty string.
	 */
	public String getDefaultKrankName(int krank) {
		String name = "";
		Pref pref = Pref.instance();
		switch (krank){
		case -2:
			name = pref.getDefaultRankName(-2);
			break;
		case -1:
			name = pref.getDefaultRankName(-1);
			break;
		case 0:
			name = pref.getDefaultRankName(0);
			break;
		case 1:
			name = pref.getDefaultRankName(1);
			break;
		case 3:
			name = pref.getDefaultRankName(3);
			break;
		case 4:
			name = pref.getDefaultRankName(4);
			break;
		case 5:
			name = pref.getDefaultRankName(5);
			break;
		case 255:
			name = pref.getDefaultRankName(7);
			break;
		case -100:
			name = pref.getDefaultRankName(6);
			break;
		case -200:
			name = pref.getDefaultRankName(8);
			break;
		}
		return name;
	}

	/**
	 * Starts from the kbase's own rank id-to-name pairs. The defaults for 1, 3, 4 and 5 are added
	 * only when the kbase is missing or has no ranks. The special ranks below are always written
	 * last, so they override a kbase rank with the same id.
	 */
	public Map<Integer,String> getKrankNames(int kbiid){
		Map<Integer,String> rankNames = new HashMap<Integer,String>();
		Kbase kbase = getKbase(kbiid);
		if (kbase != null){
			for (int j = 0; j < kbase.ranks.size(); ++j) {
				rankNames.put(kbase.ranks.get(j).id, kbase.ranks.get(j).name);
			}
		}
		
		Pref pref = Pref.instance();
		
		if (rankNames.size() == 0) {
			rankNames.put(1, pref.getDefaultRankName(1));
			rankNames.put(3, pref.getDefaultRankName(3));
			rankNames.put(4, pref.getDefaultRankName(4));
			rankNames.put(5, pref.getDefaultRankName(5));
		}

		rankNames.put(0, pref.getDefaultRankName(0));
		rankNames.put(-1, pref.getDefaultRankName(-1));
		rankNames.put(-2, pref.getDefaultRankName(-2));
		rankNames.put(-100, pref.getDefaultRankName(6));
		rankNames.put(255, pref.getDefaultRankName(7));
		rankNames.put(-200, pref.getDefaultRankName(8));

		return rankNames;
	}

    public int getKrankFromLevel(int kbiid, int level) {
        // Negative levels map to rank -1 and zero to rank 0; -200 is then special-cased to rank
        // -200, matching the -200 key used in getKrankNames.
        int rank = (level < 0) ? -1 : 0;

        if (level == -200)
            rank = -200;

		// For a positive level, the first rank whose levels list contains it wins.
		if (level > 0) {
			boolean useDefalut = false;

			Kbase kbase = getKbase(kbiid);
			if (kbase != null){
				for (int j = 0; j < kbase.ranks.size(); j++){
					for (int k = 0; k < kbase.ranks.get(j).levels.size(); k++){
						if (level == kbase.ranks.get(j).levels.get(k)){
							rank = kbase.ranks.get(j).id;
							return rank;
						}
					}
				}
				// Reached only when the kbase exists but no rank lists the level; a missing kbase
				// leaves rank 0.
				useDefalut = true;
			}

			if (useDefalut) {
	        	// Fallback bands: 1 to 9 give rank 1, 10 to 14 give rank 4, 15 gives rank 5, and
	        	// anything above gives 0. For example, level 12 gives rank 4.
	        	if (level > 0 && level < 10) {
					rank = 1;
	        	} else if (level >= 10 && level < 15 ) {
					rank = 4;
	        	} else if (level == 15 ){
					rank = 5;
	        	} else {
					rank = 0;
	        	}
			}

		}

        return rank;
    }

	/**
	 * Returns the lower bound of the range computed by getLevelRange.
	 */
	public int getLevelFromKrank(int kbiid, int krank) {
		int minLevel = getLevelRange(kbiid,krank).first;

		return minLevel;
	}

	/**
	 * A missing kbase is passed to levelRange as null.
	 */
	public Pair<Integer, Integer> getLevelRange(int kb_id, int rank) {
		Kbase kb = getKbase(kb_id);
		Kbases bases = Database.instance().Kbases();
		return bases.levelRange(kb, rank);
	}

	/**
	 * A null, empty or multi-element list leaves kb null.
	 */
	public String getLevelCondOfKrank(ArrayList<Integer> kbase,
									  int rank, boolean with_null_rank, boolean with_progress) {
		Kbase kb = null;
		// a single kbase is needed to resolve its own rank levels
		if ((kbase != null) && (kbase.size() == 1)){
			kb = getKbase(kbase.get(0));
		}
		return Database.instance().Kbases().getLevelCondOfKrank(rank,with_null_rank,kb,with_progress);
	}

	/**
	 * Loads only while the list is empty, so an empty database result is queried again on every
	 * call.
	 */
	public List<Kbase> getAllKbasesLearned() {
		Database db = Database.instance();

		if (m_AllLearnedKbases.size() == 0) {
			if (db.isOpen()) {
				Kbases kbases = db.Kbases();
				m_AllLearnedKbases = kbases.allValidKbases();
			}
		}

		return m_AllLearnedKbases;
	}

	public boolean isLearnedKbase(int kbaseId) {
		boolean learned = false;
		List<Kbase> kbases = getAllKbasesLearned();
		for (int i = 0; i < kbases.size(); ++i) {
			if (kbases.get(i).id == kbaseId) {
				learned = true;
				break;
			}
		}

		return learned;
	}

	public List<Kbase> getKbasesByFilter(int filter) {
		List<Kbase> kbases = new ArrayList<Kbase>();

		if (Database.instance().isOpen()) {
			// Each valid id is resolved through getKbase. Ids absent from m_kbases add null
			// entries, which getKbaseNamesByFilter skips.
			List<Integer> kbaseIds = getValidKbiids();
			for (int i = 0; i < kbaseIds.size(); ++i) {
				Kbase kbase = getKbase(kbaseIds.get(i));
				kbases.add(kbase);
			}
		}

		return kbases;
	}

	// Current Kbaseid
	public int getCurKbiid() {
		Pref pref = Pref.instance();

		// restore last kbase
		int kbaseId = pref.getCurrentKbiid();

		// A stored id of zero or below falls back to the database default.
		if (kbaseId <= 0) {
			kbaseId = getDefaultKbiid();
		}
		return kbaseId;
	}

	/**
	 * Returns 0 while the database is closed.
	 */
	public int getDefaultKbiid() {
		int kbaseId = 0;
		Database db = Database.instance();
		if (db.isOpen()) {
			kbaseId = db.easyrote().defaultKbaseId();
		}
		return kbaseId;
	}

	public int getLastLearnedKbiid() {
		Book book = BookModel.instance().lastLearnedBook();
		// Prefers the kbase of the last learned book and otherwise uses the current kbase.
		return (book != null) ? book.kbiid : getCurKbiid();
	}

	public void setKbaseChanged(String opt, int kbaseId) {
		for (OnLoadListener listener : mListeners) {
			if (listener != null) {
				listener.onKbaseChanged(opt, kbaseId);
			}
		}
	}

	/**
	 * Compares against the raw Pref value, not getCurKbiid. An equal id is a no-op and sends no
	 * notification.
	 */
	public void setCurrentKbiid(int kbaseId) {
		int currKbaseId = Pref.instance().getCurrentKbiid();
		if (kbaseId == currKbaseId)
			return;

		Pref.instance().setCurrentKbaseId(kbaseId);

		for (OnLoadListener listener : mListeners) {
			if (listener != null) {
				listener.onCurKbaseChanged();
			}
		}
	}

	public void setCurrentKbiidByName(String name) {
		// getKbaseByName returns null for an unknown name, and getKbiidByName then throws
		// NullPointerException when it reads kbase.id.
		int kbaseId = getKbiidByName(name);
		setCurrentKbiid(kbaseId);
	}

	public String getKbaseName(int id) {
		String name = "";
		// Ids of zero or below return an empty string without a lookup, so KBIID_DEFAULT is not
		// resolved here.
		if (id > 0) {
			Kbase kbase = getKbase(id);
			if (kbase != null) {
				name = kbase.name;
			}
		}
		return name;
	}

	public String getCurrentKbaseName() {
		return getKbaseName(getCurKbiid());
	}

	public int getKbiidByName(String name) {
		Kbase kbase = getKbaseByName(name);
		return kbase.id;
	}

	public String[] getKbaseNames() {
		return getKbaseNamesByFilter(0);
	}

	public String[] getKbaseNamesByFilter(int filter) {
		List<Kbase> kbases;

		// Filter 0 selects the learned list; any other value goes through getKbasesByFilter.
		if (filter == 0) {
			kbases = getAllKbasesLearned();
		} else {
			kbases = getKbasesByFilter(filter);
		}

		// The array is sized to the whole list, so skipped null entries leave null slots at the
		// end. For example, three kbases with one null give [a, b, null].
		String[] kbaseNames = new String[kbases.size()];
		int n = 0;
		for (Kbase item : kbases) {
			if (item != null) {

				// KbaseModel.getKbase may return null.
				kbaseNames[n] = item.name;
				n++;
			}
		}

		return kbaseNames;
	}

	/**
	 * Returns a position in the learned list. An id that is not found also returns 0, the same as
	 * the first entry.
	 */
	public int getCurrentKbaseIndex() {
		List<Kbase> kbases = getAllKbasesLearned();
		int n = 0, curSel = 0;
		int curId = getCurKbiid();
		for (Kbase item : kbases) {
			if (item.id == curId) {
				curSel = n;
				break;
			}
			n++;
		}
		return curSel;
	}

	/**
	 * Reads the field without loading it first, so it returns an empty array before
	 * getAllKbasesLearned has run.
	 */
	public String[] getAllKbaseNamesLearned() {
		String[] kbases = new String[m_AllLearnedKbases.size()];
		int n = 0;
		for (Kbase item : m_AllLearnedKbases) {
			kbases[n] = item.name;
			n++;
		}
		return kbases;
	}

	/**
	 * Searches the learned list rather than m_kbases. Returns -1 for a null or empty name or when
	 * no kbase matches.
	 */
	public int getKbiidbyName(String kname) {

		int kbaseId = -1;
		if (kname == null || kname.length() == 0)
			return kbaseId;

		for (Kbase k : m_AllLearnedKbases) {
			if (!k.name.equals(kname))
				continue;

			kbaseId = k.id;
			break;
		}
		return kbaseId;
	}

	public Kbase.TargetViewScheme getTargetViewScheme(int kbiid, int level) {
		Kbase kbase = getKbase(kbiid);
		Kbase.TargetViewScheme result = null;
		if (kbase != null) {
			// Index is level+1, so level -1 reads entry 0 and level 2 reads entry 3 when the size
			// is above 3. An index out of range falls back to entry 0. The result is null when the
			// kbase is missing or has no schemes.
			if (level + 1 >= 0 && kbase.targetViewSechemes.size() > level + 1) {
				result = kbase.targetViewSechemes.get(level + 1);
			}
			else if (kbase.targetViewSechemes.size() > 0){
				result = kbase.targetViewSechemes.get(0);
			}
		}
		return result;
	}

	/**
	 * Only vocabulary kbases can return true. Unless bypassRules is set, the target view scheme's
	 * choice_question then decides, and a missing scheme gives false.
	 */
	public boolean isExamChoice(int kbiid, int level, boolean bypassRules) {
		boolean result = false;
		Kbase.KBASE_TYPE type = getKbaseTypeById(kbiid);
		if (type == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
			result = true;
		}

		if (result != false && !bypassRules) {
			Kbase.TargetViewScheme target = getTargetViewScheme(kbiid, level);
			result = target != null ? target.choice_question : false;
		}

		return result;
	}

	/**
	 * Null entries are skipped in every dispatch loop.
	 */
	private ArrayList<OnLoadListener> mListeners;
	public void addListener(OnLoadListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(OnLoadListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only type 1 notifications are forwarded, always with status 0.
		if(data instanceof PrefChangedNotify && ((PrefChangedNotify)data).m_type == 1) {
			for (OnLoadListener listener : mListeners) {
				if (listener != null) {
					listener.onLoadFinished(0);
				}
			}
		}
	}

}
