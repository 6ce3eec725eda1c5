/*
 * Stores the app's settings for one process in a single shared-preferences file and exposes them
 * to the rest of the app. It also hands out storage directories and describes the client build. A
 * singleton is given its context through setContext, which loads default values from a raw XML
 * resource whenever that resource's version attribute is newer than the stored one. Typed getters
 * and setters read and write the "preferences" file, and most setters commit at once and then
 * notify Observable listeners with a Bundle holding the changed key and value. Values tied to one
 * user are stored under the key plus "_" and the current userId(), so changing the user id
 * switches which values are read. Path helpers build folders under internal, app-specific external
 * or shared external storage and create them on demand.
 */
package com.zensara.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.zensara.ercet.R;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.fileutil.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Lazily created singleton that doubles as an Observable, so screens can register once and react
 * to any setting change. Every method that touches m_context needs setContext to have run first.
 */
public class Pref extends Observable {
	public static final String A_QRY_COND = "qry_cond";
	public static final String A_BKID = "bkid";
	public static final String A_KRID = "krid";
	public static final String A_KBIID = "kbiid";
	public static final String A_KBIIDS = "kbiids";
	public static final String A_TITLE = "title";
	public static final String A_KRANK = "krank";
	public static final String PREF_SYNC_PENDING = "pref_sync_pending";
	public static final String PREF_DICT_SEARCH_TERM = "dict_search_term";
	public static final String PREF_DICT_EDIT_TERM = "dict_edit_term";
	public static final String PREF_DICT_CANDIDATE_TERM = "dict_candidate_term";
	public static final String PREF_QA_AUDIO_LOOP_MODE = "pref_qa_audio_loop_mode";
	public static final String PREF_TIPS_SHOW_QTYPE = "pref_tips_show_qtype";
	public static final String PREF_TIPS_STUDY_HELP = "pref_tips_study_help";
	public static final String PREF_STUDY_QAEXAMPIC_FIRST = "pref_study_qaexampic_first";
	public static final String PREF_STUDY_QAEXAMPIC_SHOW_TEXT = "pref_study_qaexampic_show_text";
	public static final String PREF_LAST_LEARN_TS = "pref_last_learn_ts";
	public static final String PREF_LAST_LEARN_COUNT = "pref_last_learn_count";
	public static final String PREF_LAST_REMIND_WEIBO_TS = "pref_last_remind_weibo_ts";
	public static final String PREF_DONT_REMIND_WEIBO_IN_WEEK_TS = "pref_dont_remind_weibo_in_week_ts";
	public static final String PREF_SOFTKB_INDEX = "pref_softkb_index";
	public static final String PREF_LOGIN_SHOW_SERVER = "pref_login_show_server";
	public static final String PREF_SHOW_MARK_TOOLBAR = "pref_show_mark_toolbar";
	
	public static final String PREF_EXAM_BKID = "pref_exam_bkid";
	
	public static final String PREF_EREAD_BRIGHTNESS = "pref_eread_brightness";
	public static final String PREF_EREAD_TEXT_SIZE = "pref_eread_text_size";
	public static final String PREF_EREAD_CONTENT_SPACING = "pref_eread_content_spacing";
	public static final String PREF_EREAD_THEME = "pref_eread_theme";
	public static final String PREF_EREAD_PAGING = "pref_eread_paging";
	public static final String PREF_EREAD_VERTICAL_FLIPPING = "pref_eread_vertical_flipping";
	public static final String PREF_EREAD_TWO_COLS = "pref_eread_two_cols";
	public static final String PREF_EREAD_TEXT_FAMILY = "pref_eread_text_family";
	public static final String PREF_EREAD_TRANS_VISIBLE = "pref_eread_trans_visible";
	public static final String PREF_EREAD_TRANS_TEXT_SIZE_INDEX = "pref_eread_trans_text_size_index";
	public static final String PREF_EREAD_TRANS_TEXT_COLOR_INDEX = "pref_eread_trans_text_color_index";
	public static final String PREF_EREAD_TRANS_POS = "pref_eread_trans_pos";
	
	public static final String PREF_BOOKSHELF_CURRENT_PAGE = "pref_bookshelf_current_page";
	public static final String PREF_BOOKSHELF_CURRENT_PAGE_PICK = "pref_bookshelf_current_page_pick";
	
	public static final String PREF_MEM_CHANGED_TS = "pref_mem_changed_ts";	
	/**
	 * Values that clientId() can return; the switches in clientName, clientNameForLink and
	 * defaultKbaseId map them to names and knowledge-base ids.
	 */
	public static final int CLIENT_ID_WORD = 2;
	public static final int CLIENT_ID_POEM = 3;
	public static final int CLIENT_ID_BEAUTY  = 11;
	public static final int CLIENT_ID_ENCYCLOPEDIA = 13;
	public static final int CLIENT_ID_TEST = 19;
	public static final int CLIENT_ID_TANGSHI300 = 20;
	public static final int CLIENT_ID_SONGCI300 = 23;
	public static final int CLIENT_ID_ONXIUCET4 = 26;
	/**
	 * Values stored under "update_db" through setUpdateDb; checkNewVersion writes
	 * DB_NEED_UPDATE_ALL or DB_NEED_UPDATE_PART depending on the version being upgraded from.
	 */
	public static final int DB_UPDATED = 0;
	public static final int DB_NEED_UPDATE_ALL = 1;
	public static final int DB_UPDATEING = 2;
	public static final int DB_NEED_UPDATE_PART = 3;
	
	public static final String A_PREF_STUDY = "pref_study_only";
	/**
	 * Single shared instance returned by instance(); created on first use and never replaced.
	 */
	private static Pref g_pref = null;
	/**
	 * Map that loadPrefData returns as-is when it is non-null instead of parsing the prefdata
	 * resource.
	 */
	private static HashMap<String, Bundle> gPredata = null;
	/**
	 * Set by initLoadBalance when the configured server name appears in the load-balance list;
	 * once true it stays true for the life of the instance.
	 */
	private boolean m_supportLoadBalance = false;
	
	private Context m_context = null;
	/**
	 * Records that setHeaderIconMd5 stored a different value, so that notifyHeaderImageChanged
	 * fires exactly once per change.
	 */
	private boolean m_headerIconChanged = false;
	/**
	 * Runs before any context is set, so it only does work that needs no stored preferences: the
	 * reflection probe and the shared-folder setup.
	 */
	private Pref() {
		// probes for an apply() method; the result is not used
		try {
			SharedPreferences.class.getMethod("apply");
		}catch ( NoSuchMethodException unusedException) {
		}
		//add .nomedia file to prevent listing in Android media player.
		String noMediaFilePath = this.getCommonAppDir() + "/.nomedia";
		File f = new File(noMediaFilePath );
		// The marker file is created only when missing; a creation failure is printed and
		// construction continues.
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the one shared instance, creating it on the first call; later calls return the same
	 * object whatever its context state.
	 */
	public static Pref instance() {
		if (g_pref == null) {
			g_pref = new Pref();
		}
		
		return g_pref;
	}
	
	public Context getContext() {
		return m_context;
	}
	
	/**
	 * Storing the context and then checking the defaults resource means the defaults are applied
	 * before the caller reads any preference; calling it again with a new context re-runs the
	 * check.
	 */
	public void setContext(Context context) {
		m_context = context;
		checkNewVersion();
	}
	
	public boolean isValid() {
		return (m_context != null ? true : false);
	}
	
	/**
	 * Compares the version attribute of the root element in the preferences resource with the
	 * stored pref_version and, when the resource is newer, writes every default from it into
	 * SharedPreferences. It returns true only in that case. The load-balance flag is refreshed
	 * after any successful parse, and the two title strings are rewritten on every call.
	 */
	public boolean checkNewVersion() {
		boolean result = false;
		String version = this.prefVersion();
		InputStream is = m_context.getResources().openRawResource(R.raw.preferences);
		Element root;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	        DocumentBuilder db = dbf.newDocumentBuilder();  
	        Document doc = db.parse(is, null);
	        
	        root = doc.getDocumentElement();
	        String newVersion = root.getAttribute("version");

	        // The comparison is lexicographic String ordering, not numeric. For example
	        // "2.1".compareTo("1.0") is positive, so an install at "1.0" upgrades. On a first run
	        // the stored version is the empty default, so any non-empty attribute counts as newer.
	        if (newVersion.compareTo(version) > 0) {
				// Only installs coming from exactly "1.0" or "2.1" get database work flagged.
				// Other older versions just take the new defaults.
				if (version.equals("1.0")) {
					setUpdateDb(Pref.DB_NEED_UPDATE_ALL);
					setSyncAllNotebookItem(true);
					// set database installed false
		        	setDbInstalled(false);		
		        	setAudioInstalled(-1);
				} else if (version.equals("2.1")) {
					setUpdateDb(Pref.DB_NEED_UPDATE_PART);
				}
	        		
	        	// The new version is stored before the defaults are written. If a later step
	        	// throws, the next start sees the resource as current and does not retry.
	        	this.setPrefVersion(newVersion);
	        	result = true;		        
	        	// Each <string name="k">text</string> element sets k to its text content. Defaults
	        	// overwrite any value the user already had under the same key.
	        	NodeList values = root.getElementsByTagName("string");
	        	for (int i = 0; i < values.getLength(); i++) {
	        		String key =  ((Element)values.item(i)).getAttribute("name");
	        		String value =  ((Element)values.item(i)).getTextContent();
	        		this.setString(key, value);
	        	}
	        	
	        	values = root.getElementsByTagName("int");
	        	for (int i = 0; i < values.getLength(); i++) {
	        		String key =  ((Element)values.item(i)).getAttribute("name");
	        		String value =  ((Element)values.item(i)).getAttribute("value");
	        		// Int defaults come from the value attribute. A non-numeric value throws
	        		// NumberFormatException out of this method, because the catches below cover
	        		// only parser and I/O errors.
	        		this.setInt(key, Integer.parseInt(value));
	        	}
	        	
	        	values = root.getElementsByTagName("boolean");
	        	for (int i = 0; i < values.getLength(); i++) {
	        		String key =  ((Element)values.item(i)).getAttribute("name");
	        		// Any value other than "true", ignoring case, stores false, including a
	        		// missing attribute.
	        		this.setBoolean(key, ((Element)values.item(i)).getAttribute("value").equalsIgnoreCase("true"));
	        	}
	        }
	        
	        //initial load balance after pref values were set.
	        initLoadBalance();
	        
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        //special string for root title
        instance().setString("appitem_title", m_context.getResources().getString(R.string.appitem_title));
        // These run outside the try, so the root and book titles are refreshed from the current
        // locale's resources even when the XML failed to parse. getAppRootName and getAppTitleName
        // read them back.
        instance().setString("appbook_title", m_context.getResources().getString(R.string.appbook_title));
        
        
        return result;
	}

	/**
	 * Returns the attribute attrName of the prefdata item called name. It returns null when either
	 * the item or the attribute is absent. The value text itself is available as attrName "value".
	 */
	public String getPrefData(String name, String attrName) {
		String rtv = null;
		HashMap<String, Bundle> data = loadPrefData();
		Bundle bl = data.get(name);
		if (bl != null)
			rtv = bl.getString(attrName);
		return rtv;
	}

	/**
	 * Builds a map from the raw prefdata XML. Each <item> becomes a Bundle of its attributes as
	 * strings, keyed by its name attribute, with the element text added under "value". On a parse
	 * or I/O error, whatever was collected so far (possibly nothing) is returned, not null.
	 */
	public HashMap<String, Bundle> loadPrefData() {
		HashMap<String, Bundle> rtv;
		if (gPredata != null)
            rtv = gPredata;
        else {
        	rtv = new HashMap<String, Bundle>();
    		InputStream is = m_context.getResources().openRawResource(R.raw.prefdata);
    		Element root;

    		try {
    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	        DocumentBuilder db = dbf.newDocumentBuilder();
    	        Document doc = db.parse(is, null);

    	        root = doc.getDocumentElement();

			    NodeList values = root.getElementsByTagName("item");
			    for (int i = 0; i < values.getLength(); i++) {
				    Bundle bl = new Bundle();
				    String key = null;
				    // The name attribute is taken out as the map key and is not copied into the
				    // Bundle. All other attributes become Bundle strings under their own names.
				    NamedNodeMap nnm = ((Element)values.item(i)).getAttributes();
				    if (nnm != null) {
					    int len = nnm.getLength();
					    for (int j = 0; j < len; j++)
					    {
						    Node attrNode = nnm.item(j);
						    if (attrNode != null)
						    {
							    String attrName = attrNode.getNodeName();
							    String attrValue = attrNode.getNodeValue();
							    if (attrName.equals("name"))
								    key = attrValue;
							    else
								    bl.putString(attrName, attrValue);
						    }
					    }
				    }
				    // Items without a name attribute are dropped. When two items share a name, the
				    // later one replaces the earlier in the map.
				    if (key != null)
				    {
					    String value = ((Element)values.item(i)).getTextContent();
					    bl.putString("value", value );
					    rtv.put(key, bl);
				    }
			    }
		    } catch (ParserConfigurationException e) {
			    e.printStackTrace();
		    } catch (SAXException e) {
			    e.printStackTrace();
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
	    }
		return rtv;
	}

	public String getAppRootName() {
		return getString("appitem_title", "list");
	}
	
	public String getAppTitleName() {
		return getString("appbook_title", "list");
	}
	
	public int clientId() {
		return getInt("client_id", 0);
	}
	
	public Boolean hasFeature(String feature) {
		return getBoolean("feature_" + feature, false);
	}
	
	public String  getDataVersion() {
		return getString("data_version", "1");
	}
	
	/**
	 * Maps the stored client_id to the underscore form of the client name. Ids with no case here,
	 * including CLIENT_ID_ONXIUCET4 and the default 0, give an empty string.
	 */
	public String clientNameForLink(){
		String name = "";
		int clientId = clientId();
		switch (clientId) {
		case CLIENT_ID_WORD:
			name = "easyword_android";
			break;
		case CLIENT_ID_POEM:
			name = "easypoem_android";
			break;
		case CLIENT_ID_BEAUTY:
			name = "erbeauty_android";
			break;
		case CLIENT_ID_ENCYCLOPEDIA:
			name = "erencyclopedia_android";
			break;
		case CLIENT_ID_TEST:
			name = "easytest_android";
			break;
		case CLIENT_ID_TANGSHI300:
			name = "easytangshi300_android";
			break;
		case CLIENT_ID_SONGCI300:
			name = "easysongci300_android";
			break;
		}
		return name;
	}
	
	/**
	 * Same mapping as clientNameForLink but mostly in hyphenated form. Unknown ids give an empty
	 * string.
	 */
	public String clientName() {
		String name = "";
		int clientId = clientId();
		switch (clientId) {
		case CLIENT_ID_WORD:
			name = "easyword-android";
			break;
		case CLIENT_ID_POEM:
			name = "easypoem-android";
			break;
		case CLIENT_ID_BEAUTY:
			name = "erbeauty-android";
			break;
		case CLIENT_ID_ENCYCLOPEDIA:
			name =  "erencyclopedia_android";
			break;
		case CLIENT_ID_TEST:
			name = "easytest-android";
			break;
		case CLIENT_ID_TANGSHI300:
			name = "easytangshi300-android";
			break;
		case CLIENT_ID_SONGCI300:
			name = "easysongci300-android";
			break;
		}
		
		return name;
	}
	
	public int visitorId() {
		int visitorId = 27;
		return visitorId;
		
	}

	public String appPlatform() {
		return "android";
	}
	
	/**
	 * Reads versionName of this package from the package manager. If the lookup fails, the error
	 * is printed and the empty string is returned.
	 */
	public String appVersion() {
		PackageManager packageManager = m_context.getPackageManager();
        String name = "";
		try {
			name = packageManager.getPackageInfo(m_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	public String serverDomain() {
		return getString("server_domain", ""); 		 
	}
	
	public void setServerDomain(String domain) {
		setString("server_domain", domain);
	}

	/**
	 * When the server name matches the one listed here, ignoring case, it picks a random entry
	 * from the staticServers array on every call, which spreads requests across those hosts.
	 * Otherwise, or when the chosen entry is empty, it returns serverDomain().
	 */
	public String staticDomain() {
		String s;
		if (serverName().equalsIgnoreCase("easyrote-zensara")) { // for white
																// static
																// domain
			String[] staticServerList = m_context.getResources().getStringArray(R.array.staticServers);
			Random random = new Random();
			int index = random.nextInt(staticServerList.length);
			s = staticServerList[index];
			if (s.length() > 0)
				return s;
		}
		s = serverDomain();
		return s;
	}
	
	public String prefVersion() {
		return getString("pref_version", ""); 		 
	}
	
	public void setPrefVersion(String version) {
		setString("pref_version", version);
	}

	public int userId() {
		return getInt("user_id", 0);
	}

	public String userMongoId() {
		return getString("user_mongoid", "");
	}
	
	/**
	 * Compares ignoring case, so a change in letter case alone is not written. It does not notify
	 * beyond what setString does.
	 */
	public void setUserMongoId(String mongoid) {
		
		if (userMongoId().compareToIgnoreCase(mongoid) != 0) {
			setString("user_mongoid", mongoid);
		}
	}
	
	/**
	 * Writes only when the id differs. Observers then get the Bundle from setInt and, for a
	 * positive id, an extra PrefChangedNotify(1). Setting 0 or a negative id stores it silently
	 * apart from the Bundle. All per-user keys read after this use the new id.
	 */
	public void setUserId(int userId) {
		if (userId != userId()) {
			setInt("user_id", userId);
			if (userId > 0) {
				this.setChanged();
				this.notifyObservers(new PrefChangedNotify(1));
			}
		}
	}
	
	/**
	 * Passwords are kept per server. With domain "d" the key is "d:auth_password", so changing the
	 * server domain makes the previous password invisible until the domain is set back.
	 */
	public String httpsPassword() {
		String key = "auth_password";
		key = serverDomain() + ":"+key;
		return getString(key, "");
	}
	
	public void setHttpsPassword(String password) {
		String key = "auth_password";
		key = serverDomain() + ":"+key;
		setString(key, password);
	}
	
	public String mobileServerDomain() {
		final String mobileServerDomain = getString("mobile_server_domain", "http://m.app-server.example/");
		return mobileServerDomain;
	}
	
	public Uri getRegProtocolUri() {
		String domain = mobileServerDomain();
		String url = String.format("%s/site/company/view/agreement", domain);
		return Uri.parse(url);
	}
	
	public String serverName() {
		return getString("server_name", "");
	}
	
	public void setServerName(String name) {
		 setString("server_name", name);
	}
	
	public String getAppKey(){		
		return  getString("app_key", "");
	}
	
	public boolean isPreviewVersion() {
		return getBoolean("version_preview", false);
	}
	
	public boolean isBetaVersion() {
		return getBoolean("version_beta", false);
	}
	
	/**
	 * True only when neither the preview flag nor the beta flag is stored as true; both default to
	 * false.
	 */
	public boolean isReleaseVersion() {
		return !isPreviewVersion() && !isBetaVersion();
	}

	/**
	 * Returns an expiry time in epoch seconds. The base is a fixed calendar date that keeps the
	 * current time of day from Calendar.getInstance. Release builds move it later to
	 * explimit_free_date when the server value is after it. Preview and beta builds always get the
	 * fixed date.
	 */
	public long getExpiredTs() {
		Calendar calExpiredRemind = Calendar.getInstance();
		calExpiredRemind.set(2023, 11, 1);// December 1 (months are zero-based)
		Calendar calFromServer = Calendar.getInstance();
		long ts = getInt("explimit_free_date", 0);
		// ts is a long, so seconds times 1000 cannot overflow int. With no stored value it is 0,
		// the epoch, which never beats the fixed date.
		calFromServer.setTimeInMillis(ts * 1000);
		if (isReleaseVersion() && calExpiredRemind.before(calFromServer))
			calExpiredRemind = calFromServer;
		
		return calExpiredRemind.getTimeInMillis() / 1000;		
	}
	
	
	public boolean autoLogin() {
		return getBoolean("auto_login", true);
	}
	
	public void setAutoLogin(boolean autoLogin) {
		setBoolean("auto_login", autoLogin);
	}
	
	public int timeDiff() {
		return getInt("time_diff", 0);
	}
	
	public void setTimeDiff(int diff) {
		setInt("time_diff", diff);
	}
	
	public boolean dbInstalled() {
		return getBoolean("install_db", false);
	}
	
	public void setDbInstalled(boolean installed) {
		setBoolean("install_db", installed);
	}
	
	/**
	 * Defaults to -1 when unset. checkNewVersion also resets it to -1 when upgrading from "1.0".
	 */
	public int audioInstalled() {
		return  getInt("install_audio", -1);
	}
	
	public void setAudioInstalled(int installed) {
		setInt("install_audio", installed);		
	}
	
	public boolean voicePackInstalled(int pkid) {
		return getBoolean("installed_voice_pack_" + pkid, false);
	}
	
	public void setVoicePackInstalled(int pkid, boolean installed) {
		setBoolean("installed_voice_pack_" + pkid, installed);
	}
	
	/**
	 * Returns -1 when nothing has been stored, which is none of the DB_ constants.
	 */
	public int updateDb() {
		return getInt("update_db", -1);
	}
	
	public void setUpdateDb(int flag) {
		setInt("update_db", flag);
	}
	
	public boolean showUseRefIdTip() {
		return getBoolean("show_useref_tip", true);
	}
	
	public void setShowUseRefIdTip(boolean show) {
		setBoolean("show_useref_tip", show);
	}
	
	public boolean showSwipeTip() {
		return getBoolean("show_swipe_tip", true);
	}
	
	public void setShowSwipeTip(boolean show) {
		setBoolean("show_swipe_tip", show);
	}
	
	public boolean showFullStudyTip() {
		return getBoolean("show_fullstudy_tip", true);
	}
	
	public void setShowFullStudyTip(boolean show) {
		setBoolean("show_fullstudy_tip", show);
	}
	
	public boolean showNoVoiceTip() {
		return getBoolean("show_novoice_tip", true);
	}
	
	public void setShowNoVoiceTip(boolean show) {
		setBoolean("show_novoice_tip", show);
	}
	
	public boolean showDownloadVoiceTip() {
		return getBoolean("show_novoice_tip", true);
	}
	
	public void setShowDownloadVoiceTip(boolean show) {
		setBoolean("show_novoice_tip", show);
	}

	public boolean syncAllNotebookItem() {
		return getBoolean("sync_notebook_all", false);
	}
	
	public void setSyncAllNotebookItem(boolean show) {
		setBoolean("sync_notebook_all", show);
	}

	/**
	 * mkdir creates only the last level, which works because appSdCardDir already exists. The path
	 * is returned with a trailing slash even if creation failed.
	 */
	public String bookDirForWrite() {
		String path = appSdCardDir() + "/books/";
		File dir = new File(path);	
		if (!dir.exists()) {
			dir.mkdir();
		}
		return path;
	}
	
	public String bookDirForRead() {
		String path = bookDirForWrite();
		return path;
	}

	public String getSearchHistoryPath(){
		return this.curUserDir() + "/search_history.txt";
	}

	public String getFavEbooksPath(){
		return this.curUserDir() + "/ebooks_fav.txt";
	}
	
	public String cachePath() {
		String path = this.appSdCardDir() + "/cache/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();
		return path;
	}

	public String appImgDirForWrite() {
		String path = appSdCardDir() + "/apps/";
		File dir = new File(path);	
		if (!dir.exists()) {
			dir.mkdir();
		}
		return path;
	}
	
	public String appImgDirForRead() {
		return appImgDirForWrite();
	}
	
	public String md5DirForWrite() {
		String path = appSdCardDir() + "/md5/";
		File dir = new File(path);	
		if (!dir.exists()) {
			dir.mkdir();
		}
		return path;
	}
	
	/**
	 * Calling md5DirForWrite first creates the parent, which the single-level mkdir below needs.
	 * Reversing the order would leave appmd5s uncreated.
	 */
	public String md5sDirForWrite() {
		String path = md5DirForWrite() + "appmd5s/";
		File dir = new File(path);	
		if (!dir.exists()) {
			dir.mkdir();
		}
		return path;
	}

	public String tempDir() {
		String path = appDataDir() + "/temp/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();		
		return path;
	}
	
	public String curUserDir() {
		return userDir(userId());
	}
	
	/**
	 * Uses mkdirs because both "user" and the id folder may be missing. Example: internal files
	 * dir F and id 42 give "F/user/42/".
	 */
	public String userDir(int userId) {
		String path = appDataDir() + "/user/" + userId + "/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
	
	public String headerIconDir() {
		String path = appDataDir() + "/header/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();	
		return path;
	}
	
	public boolean allDbInSdCard() {
		return getBoolean("all_db_in_sdcard", false);
	}
	
	public void setAllDbInSdCard(boolean yes) {
		setBoolean("all_db_in_sdcard", yes);
	}

	/**
	 * Database files go to app-specific external storage only when all_db_in_sdcard is true;
	 * otherwise they go to internal files.
	 */
	public String databaseDir() {
		return allDbInSdCard() ? appSdCardDir() : m_context.getFilesDir().getAbsolutePath();
	}
	
	public String krecordsDatabaseDir() {
		String path = appSdCardDir() + "/pack/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();
		return path;
	}
	
	/**
	 * getExternalFilesDir can return null when external storage is unavailable. The resulting
	 * exception is swallowed, leaving the path empty, so the internal files dir is used instead.
	 */
	public String appSdCardDir() {
		String path = "";
		try {
			path = m_context.getExternalFilesDir(null).getAbsolutePath();
		} catch (Exception e) {
			
		}
        
		if (path.length() == 0) { // no external storage: fall back to internal storage
			path = m_context.getFilesDir().getAbsolutePath();
		}
		
		return path;
	}

	/**
	 * The shared folder under the storage root returned by getCommonSdCardDir; the cache, packs,
	 * books and fonts folders below are built under it with mkdirs.
	 */
	public String getCommonAppDir(){
		String path = getCommonSdCardDir() + "/zensara";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
	
	public String getCommonCacheDir(){
		String path = getCommonSdCardDir() + "/zensara/cache";
		File dir = new File(path);
		if (!dir.exists()){
			dir.mkdirs();	
		}
		
		return path;
	}
	public String getCommonCachePath(String filename){
		return getCommonCacheDir() + "/" + filename;
	}
	
	public String getCommonStaticCacheDir() {
		String path = getCommonSdCardDir() + "/zensara/cache/static";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
	
	public String getCommonStaticCachePath(String filename){
		return getCommonStaticCacheDir() + "/" + filename;
	}
	
	public String getCommonPackCacheDir(){
		String path = getCommonSdCardDir() + "/zensara/cache/packs";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
	
	public String getCommonPackCachePath(String filename){
		return getCommonPackCacheDir() + "/" + filename;
	}
	
	public String getCommonEbooksDir(){
		String path = getCommonSdCardDir() + "/zensara/books";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
	
	public String getCommonFontsDir(){
		String path = getCommonSdCardDir() + "/zensara/fonts";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
	
	/**
	 * The shared "zensara" tree lives at the external storage root so other apps can share it. It
	 * falls back to private internal storage if that fails.
	 */
	public String getCommonSdCardDir(){
		String path = "";
		try {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception e) {
		}
        
		if (path.length() == 0) { // no external storage: fall back to internal storage
			path = m_context.getFilesDir().getAbsolutePath();
		}
		
		return path;
	}
	
	
	public String appDataDir() {
		File dir = m_context.getFilesDir();	
		return dir.getAbsolutePath();
	}
    
    public boolean supportLoadBalance() {
        return m_supportLoadBalance;
    }
        
    /**
     * Case-insensitively matches serverName() against each entry of the LoadBalanceServerList
     * array. It only ever sets the flag true and never clears it.
     */
    private void initLoadBalance() {
        String[] serverList = m_context.getResources().getStringArray(R.array.LoadBalanceServerList);
        String curServer = serverName();
        for (int i = 0; i < serverList.length; ++i)
        {
            if (curServer.equalsIgnoreCase(serverList[i]))
                m_supportLoadBalance = true;
        }
    }
    
    /**
     * Copies the string-array resource into a new mutable list on each call, so callers may
     * reorder or trim it without affecting later calls.
     */
    public List<String> voiceServerList() {
        String[] voiceServerList = m_context.getResources().getStringArray(R.array.voiceServers);
        List<String> servers = new ArrayList<String>();
        for (int i = 0; i < voiceServerList.length; ++i)
        {
            servers.add(voiceServerList[i]);
        }
        return servers;
    }
    
    public List<String> imageServerList() {
        String[] voiceServerList = m_context.getResources().getStringArray(R.array.imageServers);
        List<String> servers = new ArrayList<String>();
        for (int i = 0; i < voiceServerList.length; ++i)
        {
            servers.add(voiceServerList[i]);
        }
        return servers;
    }
    
    /**
     * Rank names are indexed with an offset of two. Level -2 reads index 0 and level 0 reads index
     * 2. A level outside the array range throws ArrayIndexOutOfBoundsException.
     */
    public String getDefaultRankName(int level)
    {
        String[] names = m_context.getResources().getStringArray(R.array.defaultRankNames);
        return names[level+2];
    }
    
    public String userEmail() {
		return getString("user_email", "");
	}
	
	/**
	 * Stores the email in lowercase and records "email_<email>" pointing at the current userId().
	 * setUserId must therefore run first, or the mapping points at the previous user. A null email
	 * throws.
	 */
	public void setUserEmail(String email) {
		String s = email.toLowerCase();
		setString("user_email", s);
		//set id to email 
		setInt("email_" + s, userId());
	}
    
    /**
     * The key is built from the string as given, so it matches only the lowercase form written by
     * setUserEmail. Unknown emails give 0.
     */
    public int userIdFromEmail(String email) {
		return getInt("email_" + email, 0);
	}
    
    public String getPackBookListStr(){
    	return m_context.getResources().getString(R.string.pack_book_list);
    }
    
    /**
     * Unlike setUserPassword, which always uses the current user, this reads any user's password
     * by explicit id.
     */
    public String userPassword(int userId) {
		return getString("password_" + userId, "");
	}
	
	public void setUserPassword(String password) {
		setString("password_" + userId(), password);
	}
	
	public String getInviteCode() {
		return getString("inviate_" + userId(), "");
	}
	
	public void setInviteCode(String code) {
		setString("inviate_" + userId(), code);
	}

	public int getCurrentKbiid() {
		return getInt("kbase_id_" + userId(), 0);
	}

	/**
	 * Stored per user, so switching users compares against that user's last known icon hash.
	 */
	public String getHeaderIconMd5() {
		return getString("headericon_" + userId(), "");
	}

	/**
	 * Marks a pending change only when the hash differs, ignoring case. Observers hear about it
	 * later, when notifyHeaderImageChanged is called.
	 */
	public void setHeaderIconMd5(String code) {
		if (code.compareToIgnoreCase(getHeaderIconMd5()) != 0) {
			m_headerIconChanged = true;
			setString("headericon_" + userId(), code);
		}
	}

	/**
	 * Sends PrefChangedNotify(5) at most once per recorded change and clears the flag first, so a
	 * second call without a new hash does nothing.
	 */
	public void notifyHeaderImageChanged() {
		if (m_headerIconChanged) {
			m_headerIconChanged = false;
			this.setChanged();
			Log.d("Pref", "notifyHeaderImageChanged");
			this.notifyObservers(new PrefChangedNotify(5));
		}
	}

	/**
	 * Only on an actual change, observers receive the Bundle from setInt followed by
	 * PrefChangedNotify(3).
	 */
	public void setCurrentKbaseId(int kbaseId) {
		if (kbaseId != getCurrentKbiid()) {
			setInt("kbase_id_" + userId(), kbaseId);
			this.setChanged();
			this.notifyObservers(new PrefChangedNotify(3));
		}		
	}
    
    /**
     * userDir creates the folder if it was missing and returns its path, which is then deleted
     * recursively.
     */
    public void removeUserData(int userId) {
    	String userDir = userDir(userId);
    	FileUtil.delFolder(userDir);
    }
    
    /**
     * The playback, layout, sync and display settings from here on are keyed by the current
     * userId(), so each user keeps separate values. Read defaults differ per setting, for example
     * 2 for play interval and 3 for layout mode.
     */
    public void setPlaySequence(int playSequence) {
		setInt("playSequence_" + userId(), playSequence);
	}
    
    public int getPlaySequence() {
		return getInt("playSequence_" + userId(), 0);
	}
    
    public void setPlayMode(int playmode) {
		setInt("playmode_" + userId(), playmode);
	}
    
    public int getPlayMode() {
		return getInt("playmode_" + userId(), 0);
	}
    
    public void setPlayInterval(int playinterval) {
		setInt("playinterval_" + userId(), playinterval);
	}
    
    public int getPlayInterval() {
		return getInt("playinterval_" + userId(), 2);
	}
    
    public void setLearnLayoutMode(int mode) {
		setInt("study_layout_mode_" + userId(), mode);
	}
    
    public int getLearnLayoutMode() {
		return getInt("study_layout_mode_" + userId(), 3);
	}
   
    
    public int getSettingSyncUser() {
		return getInt("setting_sync_user_" + userId(), 0);
	}
	
    public void setSettingSyncUser(int value) {
		setInt("setting_sync_user_" + userId(), value);
	}  
    
    public int getSettingSyncBook() {
		return getInt("setting_sync_book_" + userId(), 0);
	}
	
    public void setSettingSyncBook(int value) {
		setInt("setting_sync_book_" + userId(), value);
	}
    
    public boolean autoSpeak() {
		return getBoolean("auto_speak_" + userId(), true);
	}
	
	public void setAutoSpeak(boolean autoLogin) {
		setBoolean("auto_speak_" + userId(), autoLogin);
	}
	
    public boolean isProgramFront() {
		return getBoolean("p_front_" + userId(), false);
	}
	
	public void setProgramFront(boolean front) {
		setBoolean("p_front_" + userId(), front);
	}
	
	public int getBookListFilter(){
		return getInt("book_list_filter_" + userId(), 3);
	}
	
	public void setBookListFilter(int filter) {
		setInt("book_list_filter_" + userId(), filter);
	}
	
	public int getSyncMemFlag(){
		return getInt("sync_mems_flag_" + userId(), 0);
	}
	
	public void setSyncMemFlag(int flag) {
		setInt("sync_mems_flag_" + userId(), flag);
	}
	
	/**
	 * The default background index depends on getAppKey(): 5, 1 or 3 for the listed keys and 0
	 * otherwise. It applies only while this user has no stored main_bg value.
	 */
	public int getBgImageResourceId() {
		int defaultIndex = 0;
		if (getAppKey().equals("er_beauty"))
			defaultIndex = 5;
		else if (getAppKey().equals("easypoem")
				|| getAppKey().equals("ersongci300")
				|| getAppKey().equals("ertangshi300"))
			defaultIndex = 1;
		else if (getAppKey().equals("ertest"))
			defaultIndex = 3;
		return getInt("main_bg_" + userId(), defaultIndex);
	}
	
	public int getBgImageLandResourceId() {
		return getInt("main_bg_land_" + userId(), 0);
	}
	
	public void setBgImageResourceId(int rid) {
		setInt("main_bg_" + userId(), rid);
	}
	
	public void setBgImageLandResourceId(int rid) {
		setInt("main_bg_land_" + userId(), rid);
	}
	
	/**
	 * Defaults to 1 for the word client and for any id without a case, including
	 * CLIENT_ID_ONXIUCET4.
	 */
	public int defaultKbaseId() {
		int kbaseId = 1;
		int clientId = clientId();
		switch (clientId) {
		case CLIENT_ID_WORD:
			kbaseId = 1;
			break;
		case CLIENT_ID_POEM:
		case CLIENT_ID_TANGSHI300:
		case CLIENT_ID_SONGCI300:
			kbaseId = 2;
			break;
		case CLIENT_ID_ENCYCLOPEDIA:
		case CLIENT_ID_TEST:
		case CLIENT_ID_BEAUTY:
			kbaseId = 5;
			break;
		}
		return kbaseId;
	}

	/**
	 * Uses commit(), so the write reaches storage before observers are told.
	 */
	public void setInt(String key, int value) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// Commit the edits!
		editor.commit();
		
		// Observers receive a Bundle holding just this key and value and can tell the value's type
		// from the Bundle getter that returns it.
		Bundle data = new Bundle();
		data.putInt(key, value);
		// Observable.notifyObservers does nothing unless setChanged was called first, so each
		// notifying setter pairs the two calls.
		this.setChanged();
		this.notifyObservers(data);
	}
	
	/**
	 * Appends the user id to the key, so "x" with user 42 is stored as "x_42".
	 */
	private void setInt(String key, int value, int userid) {
		setInt(key + "_" + userid, value);
	}
	
	/**
	 * Observers get two notifications: first from setInt with the suffixed key, then this one with
	 * the bare key. The Float, Long, String and Boolean variants do the same.
	 */
	public void setIntOfCurUser(String key, int value) {
		setInt(key, value, this.userId());
		Bundle data = new Bundle();
		data.putInt(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}
	
	public void setLong(String key, long value) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		// Commit the edits!
		editor.commit();
		
		Bundle data = new Bundle();
		data.putLong(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}
	
	private void setLong(String key, long value, int userid) {
		setLong(key + "_" + userid, value);
	}
	
	public void setLongOfCurUser(String key, long value) {
		setLong(key, value, this.userId());
		Bundle data = new Bundle();
		data.putLong(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}
	
	/**
	 * Reads from the same "preferences" file as every other getter, so a key belongs to whichever
	 * type last wrote it.
	 */
	public long getLong(String key, long defaultValue) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return pref.getLong(key, defaultValue);
	}
	
	public long getLongOfCurUser(String key, long defaultValue) {
		 return getLong(key + "_" + userId(), defaultValue);
	}
	
	public long getIntOfCurUser(String key, long defaultValue) {
		 return getLong(key + "_" + userId(), defaultValue);
	}
	
	/**
	 * Unlike getString, a stored value of another type is not caught here, so the
	 * ClassCastException from SharedPreferences reaches the caller.
	 */
	public int getInt(String key, int defaultValue) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);	
	}
	
	public float getFloat(String key, float defaultValue) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return pref.getFloat(key, defaultValue);
	}
	
	public int getIntOfCurUser(String key, int defaultValue) {
		 return getInt(key + "_" + userId(), defaultValue);
	}

	public float getFloatOfCurUser(String key, float defaultValue) {
		return getFloat(key + "_" + userId(), defaultValue);
	}
	
	public void setFloat(String key, float value) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		// Commit the edits!
		editor.commit();
		
		Bundle data = new Bundle();
		data.putFloat(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}
	
	private void setFloat(String key, float value, int userid) {
		setFloat(key + "_" + userid, value);
	}
	
	public void setFloatOfCurUser(String key, float value) {
		setFloat(key, value, this.userId());
		Bundle data = new Bundle();
		data.putFloat(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}
	
	
	public void setString(String key, String value) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// Commit the edits!
		editor.commit();
		
		Bundle data = new Bundle();
		data.putString(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}
	
	private void setString(String key, String value, int userid) {
		setString(key + "_" + userid, value);
	}
	
	public void setStringOfCurUser(String key, String value) {
		setString(key, value, this.userId());
		Bundle data = new Bundle();
		data.putString(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}

	/**
	 * Returns defaultValue when the key is absent.
	 */
	public String getString(String key, String defaultValue) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String str = "";
		try {  // a key stored with another type throws ClassCastException
			str = pref.getString(key, defaultValue);
		} catch (ClassCastException e) {
		}
		// After a type mismatch, the result is the empty string rather than defaultValue.
		return str; 
	}
	
	public String getStringOfCurUser(String key, String defaultValue) {
		return getString (key + "_" + this.userId(), defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// Commit the edits!
		editor.commit();
		
		Bundle data = new Bundle();
		data.putBoolean(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}
	
	private void setBoolean(String key, boolean value, int userid) {
		setBoolean(key + "_" + userid, value);
	}
	
	public void setBooleanOfCurUser(String key, boolean value) {
		setBoolean(key, value, this.userId());
		Bundle data = new Bundle();
		data.putBoolean(key, value);
		this.setChanged();
		this.notifyObservers(data);
	}

	/**
	 * Stored under "userimage_" plus the current user id, through setBooleanOfCurUser, so
	 * observers are notified twice.
	 */
	public void setChangeUserImage(boolean value) {
		setBooleanOfCurUser("userimage", value);
	}
	
	public boolean getChangeUserImage() {
		return getBooleanOfCurUser("userimage", false);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences pref = m_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}
	
	public boolean getBooleanOfCurUser(String key, boolean defaultValue) {
		return getBoolean (key + "_" + this.userId(), defaultValue); 
	}
	
	/**
	 * Parses the dialog_opacity resource string. A non-numeric value throws NumberFormatException.
	 */
	public float getOpacity() {
		String s = m_context.getResources().getString(R.string.dialog_opacity);
		if (s == null)
			return 0.65f;
		return Float.parseFloat(s);
	}
	
	/**
	 * Uses the singleton's per-user sync setting. A value of 1 requires Wi-Fi; any other value
	 * accepts Wi-Fi or mobile data.
	 */
	public static boolean isOnline() {
		boolean rtv = true;
		if (instance().getSettingSyncUser() == 1){
			if (!DeviceInfo.isWIFIOpen())
				rtv = false;
		}else{
			if (!DeviceInfo.isMobileOpen() && !DeviceInfo.isWIFIOpen())
				rtv = false;
		}
		return rtv;
	}
}
