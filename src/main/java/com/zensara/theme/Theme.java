/*
 * Keeps one process-wide theme selection, a color-theme key plus a day or night mode, and turns it
 * into a Data bundle of colors and drawable ids that stylizeView applies to a view tree according
 * to each view's String tag. setCurrentTheme and the two load methods change the selection, store
 * it through Pref and notify observers with a ChangeThemeNotify. getData builds a new Data on
 * every call from the day or night base, then overlays the key's color for non-default themes. The
 * static helpers read the mode from instance(), so the singleton's state steers every lookup.
 */
package com.zensara.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.ErApplication;
import com.zensara.ercet.R;
import com.zensara.ercet.Switch;
import com.zensara.pref.Pref;
import com.zensara.util.device.UnitConverter;
import com.zensara.view.customview.ImageTextWidget;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Theme manager.
 * 
 * Maintain the current theme and provide interface to query theme attributes.
 *
 */
public class Theme extends Observable {
    /**
     * Log tag, used only by the warning stylizeThisView writes for a tag it does not recognise.
     */
    private static final String TAG = "theme";
    /**
     * Singleton holder; stays null until the first instance() call creates the object.
     */
    private static Theme gTheme = null;
  
    public static final int ORIENTATION_PORT = 0;
    public static final int ORIENTATION_LAND = 1;
    
    /**
     * Key of the black-and-white theme. getData treats any key that ends with this string as the
     * plain day or night data, while getThemeColor, getSelectedBgColor and setBlockImageResource
     * compare the whole key for equality.
     */
    public static final String THEME_DEFAULT = "bw";
    
    /**
     * Every mode test in this class compares against MODE_NIGHT, so any mode value other than 0
     * behaves as day.
     */
    public static final int MODE_NIGHT = 0;
    public static final int MODE_DAY = 1;
    
    /**
     * Color theme keys. A key gets a picker entry only through initInfo, a color only through
     * getThemeColor and a block drawable only through getColorBg, which compares against string
     * literals equal to these values.
     */
    public static final String THEME_GREEN = "green";
    public static final String THEME_TEAL = "teal";
    public static final String THEME_VIOLET = "violet";
    public static final String THEME_YELLOW = "yellow";
    public static final String THEME_RED = "red";
    public static final String THEME_BROWN = "brown";
    
    public static final String THEME_LIME = "lime";        
    public static final String THEME_EMERALD = "emerald";
    public static final String THEME_CYAN = "cyan";
    public static final String THEME_COBALT = "cobalt";
    public static final String THEME_INDIGO = "indigo";
    public static final String THEME_PINK = "pink";
    public static final String THEME_MAGENTA = "magenta";
    public static final String THEME_CRIMSON = "crimson";
    public static final String THEME_ORANGE = "orange";
    public static final String THEME_AMBER = "amber";
    public static final String THEME_OLIVE = "olive";
    public static final String THEME_STEEL = "steel";
    public static final String THEME_MAUVE = "mauve";
    public static final String THEME_TAUPE = "taupe";
    
    /**
     * Text color of the plain day data (opaque black); the night value below is opaque white.
     */
    public static final int THEME_COLOR_DAY = 0xFF000000;
    public static final int THEME_COLOR_NIGHT = 0xFFFFFFFF;
    
    /**
     * Starts empty, so the first setCurrentTheme call with a non-empty key always passes the
     * change check and persists and notifies.
     */
    private String mTheme = "";
    private int mMode =  MODE_DAY;

    /**
     * Filled once by initInfo; its order is the picker order, and getThemeName, getThemeIndex and
     * getInfo all index into it.
     */
    private ArrayList<Info> mInfoList;
    /**
     * Filled once by initWallpaper; getCurWallpaperId clamps stored indexes against its size.
     */
    private ArrayList<Wallpaper> mWallpapers;

    /**
     * Builds only the static lists; the selection stays empty and the day mode until loadCurTheme,
     * loadCurThemeOfCurUser or setCurrentTheme runs.
     */
    private Theme() {
        initInfo();
        initWallpaper();
    }
    
    /**
     * Creates the object on the first call and returns the same object afterwards; every static
     * helper below reaches the current theme and mode through here.
     */
    public static Theme instance() {
        if (gTheme == null) {
            gTheme = new Theme();
        }
        return gTheme;
    }

    ///
    /// Customize Wallpaper
    ///
    public int getWallpaperCount() {
        return mWallpapers.size();
    }
    /**
     * Uses ArrayList.get, so an index outside 0..getWallpaperCount()-1 throws, unlike
     * getCurWallpaperId, which falls back to index 0.
     */
    public Wallpaper getWallpaper(int idx) {
        return mWallpapers.get(idx);
    }
    public int getCurWallpaperId() {
        // Reads the per-user stored index and falls back to 0 when it is out of range. With the
        // single entry from initWallpaper, a stored 3 or -1 both resolve to index 0 and so to
        // R.drawable.wallpaper.
        int idx = Pref.instance().getIntOfCurUser("pref_wallpaper", 0);
        if (idx < 0 || idx >= mWallpapers.size()) {
            idx = 0;
        }
        return mWallpapers.get(idx).drawableId;
    }
    public Drawable getCurWallpaper(Context ctx) {
        // Resolves the same id that getDayData and getNightData put into mainBgImage.
        int resId = getCurWallpaperId();
        return ctx.getResources().getDrawable(resId);
    }
    /**
     * Changes no state; it re-sends the current theme and mode so observers refresh, for example
     * after the wallpaper preference changed. setChanged is needed first because
     * Observable.notifyObservers does nothing while the changed flag is clear.
     */
    public void setWallpaper() {
        setChanged();
        notifyObservers(new ChangeThemeNotify(mTheme, mMode));            
    }
    
    public void loadCurTheme() {
        // Reads the global keys, the same ones setCurrentTheme writes; a missing value gives the
        // black-and-white theme in day mode.
        String theme = Pref.instance().getString("pref_theme", THEME_DEFAULT);
        int themeMode = Pref.instance().getInt("pref_themeMode", MODE_DAY);
        setCurrentTheme(theme, themeMode);
    }
    /**
     * Reads the per-user keys instead, then always sends one more notification through
     * setWallpaper, even when setCurrentTheme found no change, so observers also pick up the
     * user's wallpaper. When the theme did change, observers receive two notifications.
     */
    public void loadCurThemeOfCurUser() {
        String theme = Pref.instance().getStringOfCurUser("pref_theme", THEME_DEFAULT);
        int themeMode = Pref.instance().getIntOfCurUser("pref_themeMode", MODE_DAY);
        setCurrentTheme(theme, themeMode);
        instance().setWallpaper();
    }
    
    public String getCurTheme() { return mTheme; }
    public int getCurThemeMode() { return mMode; }
    /**
     * Commits a new key and mode only when one of them differs and getData accepts the pair; it
     * then stores both and notifies observers with the new values.
     */
    public void setCurrentTheme(String theme, int themeMode) {
        // When key and mode both equal the current ones nothing is written and no observer is
        // called.
        if (!mTheme.equals(theme) || (mMode != themeMode)) {
            // getData is only a check here; the built Data is discarded and callers fetch their
            // own through getData().
            Data theme2 = getData(theme, themeMode);
            if (theme2 != null) {
                mTheme = theme;
                mMode = themeMode;
                // Writes go through setString and setInt, the global keys read by loadCurTheme,
                // not the per-user keys read by loadCurThemeOfCurUser.
                Pref.instance().setString("pref_theme", mTheme);
                Pref.instance().setInt("pref_themeMode", mMode);
                
                // Observable requires the changed flag before notifyObservers, which clears it
                // again after calling the observers.
                setChanged();
                notifyObservers(new ChangeThemeNotify(theme, mMode));            
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////
    ///
    /// theme picker
    ///
    public String getThemeName(int idx) {
        // Returns null, not an exception, for an index outside the picker list.
        String ret = null;
        if (idx >= 0 && idx < mInfoList.size()) {
            ret = mInfoList.get(idx).key; 
        }
        return ret;
    }
    public int getThemeIndex(String theme) {
        // Linear search in picker order; returns the first matching index, or -1 when the key is
        // not listed.
        int ret = -1;
        for (int i = 0; i < mInfoList.size(); ++i) {
            if (mInfoList.get(i).key.equals(theme)) {
                ret = i;
                break;
            }
        }
        return ret;
    }
    
    public Data getData(String theme, int themeMode) {
        Data ret = null;
        // Suffix test: "bw" takes the plain day or night data, while "green" goes through
        // getColorThemeData and gets its color overlaid.
        if (theme.endsWith(THEME_DEFAULT)) {
            ret = getDataInMode(themeMode);
        } else {
            // A key unknown to getThemeColor still gets data here, with themeColor and mainBgColor
            // 0 and titleTextColor1 0x80000000.
            ret = getColorThemeData(theme, themeMode);
        }
        return ret;
    }
    
    /**
     * Builds a new Data for the current selection on each call, so a caller may change the
     * returned fields without affecting other callers.
     */
    public Data getData() {
        return getData(mTheme, mMode);
    }
    
    /**
     * Plain bundle of ARGB colors, drawable or color-state-list resource ids and sizes. Fields
     * that getDayData or getNightData do not set stay 0; setBackground takes an image id of 0 as
     * no image, and a color of 0 is fully transparent.
     */
    public static final class Data {
        public int fgColor;
        public int fgColor1;
        public int fgColor2;
        public int fgColor3;
        public int fgColor4;
        public int fgColor5;
        public int fgColorInverse;
        public int bgColor;
        public int bgColor1;
        public int bgColor2;
        public int bgColor3;
        public int bgColor4;
        public int bgColor5;
        public int bgColorInverse;

        public int qColor;
        public int aColor;
        public int pColor;
        public int nColor;
        
        public int themeColor;

        /**
         * Holds the wallpaper drawable id current when the Data was built; a later wallpaper
         * change needs a new getData call.
         */
        public int mainBgImage;
        public int mainBgColor;
        public int contentBgImage;
        public int contentBgColor;
        public int floatbarBgImage;
        public int floatbarBgColor;
        
        public int popupBgImage;
        public int popupBgColor;
        public int popup1BgImage;
        public int popup1BgColor;
        public int popup1SepImage;
        public int popup1SepColor;
        public int popupSepImage;
        public int popupSepColor;
        
        public int panelBgImage;
        public int panelBgColor;
        public int panelListSepImage;
        public int panelListSepColor;
        
        public int startBgImage;
        public int startBgColor;
        
        public int titleTextColor;
        public int titleTextColor1;

        public int contentListTextColor;
        public int contentListTextColor1;
        public int contentListTextColor2;
        public int contentListTextValueColor;
        public int contentListSepColor;

        public int contentTextColor;
        public int contentTextColor1;
        public int contentTextColor2;

        public int panelListTextColor;
        public int panelListTextColor1;
        public int panelTextColor;
        public int panelTextColor1;
        public int panelTextColor2;

        public int titlebarBgImage0;
        public int titlebarBgColor0;
        public int titlebarFgColor0;
        public int titlebarBgImage1;
        public int titlebarBgColor1;
        public int titlebarFgColor1;
        public int titlebarBgImage2;
        public int titlebarBgColor2;
        public int titlebarFgColor2;
        public int titlebarSepBgImage0;
        public int titlebarSepBgColor0;
        public int titlebarSepBgImage1;
        public int titlebarSepBgColor1;
        public int titlebarSepBgImage2;
        public int titlebarSepBgColor2;
        
        public int navibarBgImage;
        public int navibarBgColor;
        public int navibarSepImage;
        public int navibarSepColor;
        public int navibarSepSizePort;
        public int navibarSepSizeLand;
        public int navibarCurItemBgImage;
        public int navibarCurItemBgColor;
        public int homeNavibarSepImage;
        public int homeNavibarSepColor;
        public int homeNavibarSepSizePort;
        public int homeNavibarSepSizeLand;

        public int pageStripBgImage;
        public int pageStripBgColor;
        public int pageStripSepImage;
        public int pageStripSepColor;
        public int pageStripSepSizePort;
        public int pageStripSepSizeLand;
        
        public int pageNumWidthPort;
        public int pageNumHeightPort;
        public int pageNumWidthLand;
        public int pageNumHeightLand;
        
        public int tabBgImage;
        public int tabBgColor;
        public int tabTextColor;
        public int tabCurrentBgImage;
        public int tabCurrentBgColor;
        public int tabCurrentTextColor;

        public int editBgImage;
        public int editBgColor;
        public int editTextColor;
        public int editHintColor;

        public int startBlockBgImage;
        public int startBlockBgColor;
        public int startBlockSepColor;
        public int startBlockSepImage;
        /**
         * Default only; both getDayData and getNightData overwrite it with 0.25f, the dp value the
         * blockBg tag turns into margins.
         */
        public float startBlockSepWidth = 0.5f;
        public int startBlockTextColor;
        public int startBlockTextColor1;
        public int startBlockTextShadowColor;
        public int startBlockTextShadowColor1;
        public int startBlockTextShadowRadius;
        public int startBlockTextShadowRadius1;
        public int startBlockTextShadowDx;
        public int startBlockTextShadowDx1;
        public int startBlockTextShadowDy;
        public int startBlockTextShadowDy1;
        
        public int icon_kbasebar;
        public int icon_search;

        public int membarTextColor;
        public int membarTextColor1;
        public int headerbarTextColor;
        public int membarGroupBgImage;
        
        public int tabButtonBgImage;
        public int tabButtonBgColor;
        /**
         * This field and the other ...TextColorStateList fields hold resource ids that
         * setTextColorStateList loads with getColorStateList.
         */
        public int tabButtonTextColorStateList;
        public int buttonBgImage;
        public int buttonBgColor;
        public int buttonTextColorStateList;
        public int yesButtonBgImage;
        public int yesButtonBgColor;
        public int yesButtonTextColorStateList;
        public int noButtonBgImage;
        public int noButtonBgColor;
        public int noButtonTextColorStateList;
        public int cancelButtonBgImage;
        public int cancelButtonBgColor;
        public int cancelButtonTextColorStateList;
        public int toolButtonBgImage;
        public int toolButtonBgColor;
        public int toolButtonTextColorStateList;
        
        public int studyTitlebarBgImage;
        public int studyTitlebarBgColor;
        public int studyTitlebarTextColor;
        public int studyToolbarBgImage;
        public int studyToolbarBgColor;
        public int studyToolbarTextColor;
        
        public int avatarBorderColor;
        public int avatarBorderSize;

        /**
         * Package-private, so outside this package a Data is only obtained through getData.
         */
        Data() {}
    }
    
    /**
     * Uses ArrayList.get, so a bad index throws here, unlike getThemeName, which returns null.
     */
    public Info getInfo(int idx) { return mInfoList.get(idx); }
    public int getCount() { return mInfoList.size(); }
    
    /**
     * The order of these calls is the picker order; moving an entry changes the indexes that
     * getThemeName and getThemeIndex return.
     */
    private void initInfo() {
        mInfoList = new ArrayList<Info>();
        mInfoList.add(new Info(THEME_DEFAULT, R.string.theme_bw));
        mInfoList.add(new Info(THEME_LIME, R.string.theme_lime));
        mInfoList.add(new Info(THEME_GREEN, R.string.theme_green));
        mInfoList.add(new Info(THEME_EMERALD, R.string.theme_emerald));
        mInfoList.add(new Info(THEME_TEAL, R.string.theme_teal));
        mInfoList.add(new Info(THEME_CYAN, R.string.theme_cyan));
        mInfoList.add(new Info(THEME_COBALT, R.string.theme_cobalt));
        mInfoList.add(new Info(THEME_INDIGO, R.string.theme_indigo));
        mInfoList.add(new Info(THEME_VIOLET, R.string.theme_violet));
        mInfoList.add(new Info(THEME_PINK, R.string.theme_pink));
        mInfoList.add(new Info(THEME_MAGENTA, R.string.theme_magenta));
        mInfoList.add(new Info(THEME_CRIMSON, R.string.theme_crimson));
        mInfoList.add(new Info(THEME_RED, R.string.theme_red));
        mInfoList.add(new Info(THEME_ORANGE, R.string.theme_orange));
        mInfoList.add(new Info(THEME_AMBER, R.string.theme_amber));
        mInfoList.add(new Info(THEME_YELLOW, R.string.theme_yellow));
        mInfoList.add(new Info(THEME_BROWN, R.string.theme_brown));
        mInfoList.add(new Info(THEME_OLIVE, R.string.theme_olive));
        mInfoList.add(new Info(THEME_STEEL, R.string.theme_steel));
        mInfoList.add(new Info(THEME_MAUVE, R.string.theme_mauve));
        mInfoList.add(new Info(THEME_TAUPE, R.string.theme_taupe));
    }
    
    /**
     * One built-in wallpaper whose drawable also serves as its icon.
     */
    private void initWallpaper() {
        mWallpapers = new ArrayList<Wallpaper>();
        mWallpapers.add(new Wallpaper("wallpaper", R.string.wallpaper, R.drawable.wallpaper, R.drawable.wallpaper));
    }
    
    /**
     * Starts from the plain day or night data and replaces only the theme color, main background
     * color and both title text colors with the key's color.
     */
    private Data getColorThemeData(String theme, int themeMode) {
        Data ret = getDataInMode(themeMode);
        int color = getThemeColor(theme);
        ret.themeColor = color;
        ret.mainBgColor = color;
        ret.titleTextColor = color;
        // Keeps the RGB bits and forces alpha to 0x80, half transparent: lime 0xFFA4C400 becomes
        // 0x80A4C400.
        ret.titleTextColor1 = (color & 0x00FFFFFF) | 0x80000000;
        return ret;
    }
    
    /**
     * Gives a translucent highlight color for selected items, derived from the current key and
     * mode.
     */
    public static int getSelectedBgColor() {
        String theme = instance().getCurTheme();
        // The black-and-white theme has no color of its own, so brown is used for it.
        int color = getThemeColor(THEME_BROWN);
        
        if (!theme.equals(Theme.THEME_DEFAULT)) {
            color = getThemeColor(theme);
        }
        if (instance().getCurThemeMode() == Theme.MODE_NIGHT) {
            // Masking the alpha byte sets the transparency: brown 0xFF825A2C becomes 0x6F825A2C at
            // night and 0x3F825A2C by day, since 0xFF & 0x6F = 0x6F and 0xFF & 0x3F = 0x3F.
            color &= 0x6FFFFFFF;
        } else {
            color &= 0x3FFFFFFF;
        }
        return color;
    }
    
    /**
     * Picks one of two images by the current mode; a null view is ignored.
     */
    public static void setImageResource(ImageView tv, int resIdDay, int resIdNight) {
        if (tv != null) {
            if (instance().getCurThemeMode() == MODE_NIGHT) {
                tv.setImageResource(resIdNight);
            } else {
                tv.setImageResource(resIdDay);
            }
        }
    }
    
    /**
     * Uses the day image only for the black-and-white theme in day mode; every color theme, and
     * night mode, gets the night image.
     */
    public static void setBlockImageResource(ImageView tv, int resIdDay, int resIdNight) {
        if (tv != null) {
            if (instance().getCurThemeMode() != MODE_NIGHT && instance().getCurTheme().equals(Theme.THEME_DEFAULT)) {
                tv.setImageResource(resIdDay);
            } else {
                tv.setImageResource(resIdNight);
            }
        }
    }
    
    /**
     * Maps a key to an opaque ARGB color. For the default key the result depends on the
     * singleton's current mode, not on any argument: white at night, black by day. A key not
     * listed here gives 0.
     */
    public static int getThemeColor(String theme) {
        // 0xAARRGGBB
        int color = 0;
        
        if (theme.equals(THEME_DEFAULT)) {
            if (instance().getCurThemeMode() == Theme.MODE_NIGHT) {
                color = 0xFFFFFFFF; // white
            } else {
                color = 0xFF000000; // black
            }

        } else if (theme.equals(THEME_LIME)) { 
            color = 0xFFA4C400;
        } else if (theme.equals(THEME_GREEN)) { 
            color = 0xFF60A917;
        } else if (theme.equals(THEME_EMERALD)) { 
            color = 0xFF008A00;
        } else if (theme.equals(THEME_TEAL)) { 
            color = 0xFF00ABA9;
        } else if (theme.equals(THEME_CYAN)) { 
            color = 0xFF1BA1E2;
        } else if (theme.equals(THEME_COBALT)) { 
            color = 0xFF0050EF;
        } else if (theme.equals(THEME_INDIGO)) { 
            color = 0xFF6A00FF;
        } else if (theme.equals(THEME_VIOLET)) { 
            color = 0xFFAA00FF;
        } else if (theme.equals(THEME_PINK)) { 
            color = 0xFFF472D0;
        } else if (theme.equals(THEME_MAGENTA)) { 
            color = 0xFFD80073;
        } else if (theme.equals(THEME_CRIMSON)) { 
            color = 0xFFA20025;
        } else if (theme.equals(THEME_RED)) { 
            color = 0xFFE51400;
        } else if (theme.equals(THEME_ORANGE)) { 
            color = 0xFFFA6800;
        } else if (theme.equals(THEME_AMBER)) {
            color = 0xFFF0A30A;
        } else if (theme.equals(THEME_YELLOW)) { 
            color = 0xFFE3C800;
        } else if (theme.equals(THEME_BROWN)) { 
            color = 0xFF825A2C;
        } else if (theme.equals(THEME_OLIVE)) { 
            color = 0xFF6D8764;
        } else if (theme.equals(THEME_STEEL)) { 
            color = 0xFF647687;
        } else if (theme.equals(THEME_MAUVE)) { 
            color = 0xFF76608A;
        } else if (theme.equals(THEME_TAUPE)) { 
            color = 0xFF87794E;
        }
        return color;        
    }
    
    /**
     * Maps a key to a block background drawable id; the black-and-white theme and any unlisted key
     * give 0, meaning no drawable.
     */
    public static int getColorBg(String theme) {
        int bg = 0;
        
        if (theme.equals("bw")) {
            bg = 0;
        } else if (theme.equals("lime")) { 
            bg = R.drawable.block_bg_lime;
        } else if (theme.equals("green")) { 
             bg = R.drawable.block_bg_green;
        } else if (theme.equals("emerald")) { 
             bg = R.drawable.block_bg_emerald;
        } else if (theme.equals("teal")) { 
             bg = R.drawable.block_bg_teal;
        } else if (theme.equals("cyan")) { 
             bg = R.drawable.block_bg_cyan;
        } else if (theme.equals("cobalt")) { 
             bg = R.drawable.block_bg_cobalt;
        } else if (theme.equals("indigo")) { 
             bg = R.drawable.block_bg_indigo;
        } else if (theme.equals("violet")) { 
             bg = R.drawable.block_bg_violet;
        } else if (theme.equals("pink")) { 
            bg = R.drawable.block_bg_pink;
        } else if (theme.equals("magenta")) { 
            bg = R.drawable.block_bg_magenta;
        } else if (theme.equals("crimson")) { 
            bg = R.drawable.block_bg_crimson;
        } else if (theme.equals("red")) { 
            bg = R.drawable.block_bg_red;
        } else if (theme.equals("orange")) { 
            bg = R.drawable.block_bg_orange;
        } else if (theme.equals("amber")) { 
            bg = R.drawable.block_bg_amber;
        } else if (theme.equals("yellow")) { 
            bg = R.drawable.block_bg_yellow;
        } else if (theme.equals("brown")) { 
            bg = R.drawable.block_bg_brown;
        } else if (theme.equals("olive")) { 
            bg = R.drawable.block_bg_olive;
        } else if (theme.equals("steel")) { 
             bg = R.drawable.block_bg_steel;
        } else if (theme.equals("mauve")) { 
            bg = R.drawable.block_bg_mauve;
        } else if (theme.equals("taupe")) { 
             bg = R.drawable.block_bg_taupe;
        }
        return bg;        
    }
    
    /**
     * Only MODE_NIGHT selects the night data; every other value gets the day data.
     */
    private Data getDataInMode(int themeMode) {
        Data ret;
        if (themeMode == MODE_NIGHT) {
            ret = getNightData();
        } else {
            ret = getDayData();
        }
        return ret;
    }

    /**
     * Day data: fgColor to fgColor5 step from black toward light gray, the bgColor ramp runs the
     * other way, and most text colors are picked from these ramps.
     */
    private Data getDayData() {
        Data ret = new Data();
        ret.fgColor = 0xFF000000;
        ret.fgColor1 = 0xFF3C3C3C;
        ret.fgColor2 = 0xFF6C6C6C;
        ret.fgColor3 = 0xFF9C9C9C;
        ret.fgColor4 = 0xFFCCCCCC;
        ret.fgColor5 = 0xFFECECEC;
        ret.fgColorInverse = 0xFFFFFFFF;
        ret.bgColor = 0xFFFFFFFF;
        ret.bgColor1 = 0xFFECECEC; 
        ret.bgColor2 = 0xFFCCCCCC;
        ret.bgColor3 = 0xFF9C9C9C;
        ret.bgColor4 = 0xFF6C6C6C;
        ret.bgColor5 = 0xFF3C3C3C;
        ret.bgColorInverse = 0xFF000000;

        // The q, a, n and p colors reuse ramp entries, so changing a ramp entry also changes these
        // stylizeThisView tags.
        ret.qColor = ret.fgColor; // black
        ret.aColor = ret.fgColor2; // light gray (6C6C6C)
        ret.nColor = ret.fgColor2; // (6C6C6C)
        ret.pColor = ret.fgColor3; // gray (9C9C9C)

        ret.themeColor = THEME_COLOR_DAY;
        // Reads the wallpaper preference each time the data is built.
        ret.mainBgImage = getCurWallpaperId();
        ret.mainBgColor = 0xFF666666;
        ret.panelBgColor = 0xFFF5F5F5;
        ret.popupBgImage = R.drawable.selector_bg_popup_light;
        ret.popupBgColor = 0xFFF0F0F0;
        ret.popup1BgImage = R.drawable.selector_bg_popup1_light;
        ret.popup1BgColor = 0xFFF0F0F0;
        ret.contentBgColor = 0xFFFFFFFF;
        ret.floatbarBgColor = 0xF0606060;

        ret.titleTextColor = ret.fgColor;
        ret.titleTextColor1 = ret.fgColor2;
        ret.contentListTextColor = ret.fgColor;
        ret.contentListTextColor1 = ret.fgColor3;
        ret.contentListTextColor2 = ret.fgColor4;
        ret.contentListTextValueColor = 0xFF336699;
        ret.contentListSepColor = ret.fgColor4;
        
        ret.panelListTextColor = ret.fgColor2;
        ret.panelListTextColor1 = ret.fgColor3;
        ret.panelListSepColor = ret.fgColor4;

        ret.popupSepColor = ret.fgColor4;

        // Color 0 with a non-zero image id: setBackground uses the tile drawable and ignores the
        // color.
        ret.startBlockBgColor = 0;
        ret.startBlockBgImage = R.drawable.tile_bg;
        ret.startBlockTextColor = ret.fgColor1;
        ret.startBlockTextColor1 = ret.fgColor4;
        ret.startBlockTextShadowColor = 0xFFEFEFEF;
        ret.startBlockTextShadowColor1 = 0xFFEFEFEF;
        ret.startBlockTextShadowRadius = 2;
        ret.startBlockTextShadowRadius1 = 0;
        ret.startBlockTextShadowDx = 2;
        ret.startBlockTextShadowDx1 = 0;
        ret.startBlockTextShadowDy = 2;
        ret.startBlockTextShadowDy1 = 0;
        ret.startBlockSepColor = 0xFFC3C3C3;
        // Overrides the Data default of 0.5f; blockBg margins use this value.
        ret.startBlockSepWidth = 0.25f;
        
        ret.contentTextColor = ret.fgColor;
        ret.contentTextColor1 = ret.fgColor2;
        ret.contentTextColor2 = ret.fgColor4;

        ret.panelTextColor = ret.fgColor;
        ret.panelTextColor1 = ret.fgColor2;
        ret.panelTextColor2 = ret.fgColor4;
        
        ret.titlebarBgColor0 = 0xFF333333;
        ret.titlebarFgColor0 = 0xFFFFFFFF;
        ret.titlebarBgColor1 = 0xFFEBEBEB;
        ret.titlebarFgColor1 = 0xFF232323;
        ret.titlebarBgColor2 = 0xFFF5F5F5; 
        ret.titlebarFgColor2 = 0xFF232323; 
        ret.titlebarSepBgColor1 = 0xFFB9B9B9;
        ret.titlebarSepBgColor2 = 0xFFB9B9B9;
        
        ret.navibarBgColor = 0xFFF7F7F7;
        ret.navibarBgImage = 0;
        
        // The navibar separator matches the bar color and has zero sizes in both orientations.
        ret.navibarSepColor = ret.navibarBgColor;
        ret.navibarSepImage = 0;
        ret.navibarSepSizeLand = 0;
        ret.navibarSepSizePort = 0;

        ret.navibarCurItemBgImage = 0;
        ret.navibarCurItemBgColor = 0;

        ret.homeNavibarSepImage = 0;
        ret.homeNavibarSepSizeLand = 0;
        ret.homeNavibarSepSizePort = 0;

        // The page strip takes the navibar color, so both change together.
        ret.pageStripBgColor = ret.navibarBgColor;
        ret.pageStripBgImage = 0;
        ret.pageStripSepColor = 0;
        ret.pageStripSepSizeLand = 0;
        ret.pageStripSepSizePort = 0;

        ret.pageNumWidthPort = 0;
        // Page number size in each orientation, with one dimension 0 in each.
        ret.pageNumHeightPort = 8;
        ret.pageNumWidthLand = 8;
        ret.pageNumHeightLand = 0;

        ret.tabTextColor = 0xFF2D2D2D;
        ret.tabCurrentBgImage = R.drawable.tab_current_day;
        ret.tabCurrentBgColor = 0xFF373737;
        ret.tabCurrentTextColor = 0xFFFFFFFF;

        ret.editBgColor = 0xFFFFFFFF;
        ret.editTextColor = ret.fgColor;
        ret.editHintColor = ret.fgColor2;
        
        ret.icon_kbasebar = R.drawable.icon_kbasebar_day;
        ret.icon_search = R.drawable.icon_search_day;

        ret.membarTextColor = ret.fgColor1;
        ret.membarTextColor1 = ret.fgColor1;
        
        ret.membarGroupBgImage = R.drawable.group_frame_day;
        ret.headerbarTextColor = ret.fgColorInverse;
        
        ret.tabButtonBgImage = R.drawable.selector_tab_button_bg_day;
        ret.tabButtonTextColorStateList = R.drawable.tab_textcolor_state_day;
        ret.buttonBgImage = R.drawable.selector_button_frame_day;
        ret.buttonTextColorStateList = R.drawable.btn_textcolor_state_day;
        ret.yesButtonBgImage = R.drawable.selector_button_yes_day;
        ret.yesButtonTextColorStateList = R.drawable.btn_yes_textcolor_state_day;
        ret.noButtonBgImage = R.drawable.selector_button_no_day;
        ret.noButtonTextColorStateList = R.drawable.btn_no_textcolor_state_day;
        ret.cancelButtonBgImage = R.drawable.selector_button_cancel_day;
        ret.cancelButtonTextColorStateList = R.drawable.btn_cancel_textcolor_state_day;
        ret.toolButtonBgImage = R.drawable.selector_button_tool_day;
        ret.toolButtonTextColorStateList = R.drawable.btn_tool_textcolor_state_day;
        
        ret.studyTitlebarBgColor = 0xFF232323;
        ret.studyTitlebarTextColor = 0xFF9C9C9C;
        ret.studyToolbarBgColor = 0xFF333333;
        ret.studyToolbarTextColor = ret.fgColor4;
        
        ret.avatarBorderColor = 0xC0909090;
        ret.avatarBorderSize = 2;
        
        return ret;
    }
    
    /**
     * Night data: the same fields as getDayData, with the gray ramps reversed so fgColor starts at
     * white and bgColor at black.
     */
    private Data getNightData() {
        Data ret = new Data();
        ret.fgColor = 0xFFFFFFFF;
        ret.fgColor1 = 0xFFECECEC;
        ret.fgColor2 = 0xFFCCCCCC;
        ret.fgColor3 = 0xFF9C9C9C;
        ret.fgColor4 = 0xFF6C6C6C;
        ret.fgColor5 = 0xFF3C3C3C;
        ret.fgColorInverse = 0xFF000000;
        ret.bgColor = 0xFF000000;
        ret.bgColor1 = 0xFF3C3C3C; 
        ret.bgColor2 = 0xFF6C6C6C;
        ret.bgColor3 = 0xFF9C9C9C;
        ret.bgColor4 = 0xFFCCCCCC;
        ret.bgColor5 = 0xFFECECEC;
        ret.bgColorInverse = 0xFFFFFFFF;

        // Night q, a, n and p colors come from lighter ramp entries than by day.
        ret.qColor = ret.fgColor1;
        ret.aColor = ret.fgColor3;
        ret.nColor = ret.fgColor4;
        ret.pColor = ret.fgColor4;
        
        ret.themeColor = THEME_COLOR_NIGHT;
        // Reads the wallpaper preference each time, as the day data does.
        ret.mainBgImage = getCurWallpaperId();
        ret.mainBgColor = 0xFF666666;
        ret.contentBgColor = 0xFF1F1F1F;
        ret.panelBgColor = 0xFF333333;
        ret.popupBgImage = R.drawable.selector_bg_popup_dark;
        ret.popupBgColor = 0xFF606060;
        ret.popup1BgImage = R.drawable.selector_bg_popup1_dark;
        ret.popup1BgColor = 0xFF606060;
        ret.startBgColor = 0xFF000000;
        ret.floatbarBgColor = 0xF03F3F3F;

        ret.titleTextColor = ret.fgColor1;
        ret.titleTextColor1 = ret.fgColor3;
        ret.contentListTextColor = ret.fgColor1;
        ret.contentListTextColor1 = ret.fgColor4;
        ret.contentListTextColor2 = ret.fgColor4;
        ret.contentListTextValueColor = 0xFF336699;
        ret.contentListSepColor = ret.fgColor5;
        
        ret.panelListTextColor = ret.fgColor3;
        ret.panelListTextColor1 = ret.fgColor4;
        ret.panelListSepColor = ret.fgColor5;
        
        ret.popupSepColor = ret.fgColor5;

        ret.contentTextColor = ret.fgColor1;
        ret.contentTextColor1 = ret.fgColor3;
        ret.contentTextColor2 = ret.fgColor5;

        ret.panelTextColor = ret.fgColor1;
        ret.panelTextColor1 = ret.fgColor3;
        ret.panelTextColor2 = ret.fgColor5;
        
        ret.titlebarBgColor0 = 0xFF373737;
        ret.titlebarFgColor0 = 0xFFFFFFFF;
        ret.titlebarBgColor1 = 0xFF373737;
        ret.titlebarFgColor1 = 0xFFB1B1B1;
        ret.titlebarBgColor2 = 0xFF232323; 
        ret.titlebarFgColor2 = 0xFFB1B1B1; 
        ret.titlebarSepBgColor1 = 0xFF000000;
        ret.titlebarSepBgColor2 = 0xFF000000;
        
        ret.navibarBgColor = 0xFF141414;
        ret.navibarBgImage = 0;
        ret.navibarSepImage = 0;
        ret.navibarSepSizeLand = 0;
        ret.navibarSepSizePort = 0;

        ret.navibarCurItemBgImage = 0;
        ret.navibarCurItemBgColor = 0;

        ret.homeNavibarSepImage = R.drawable.tile_bg_dark;
        ret.homeNavibarSepSizeLand = 0;
        ret.homeNavibarSepSizePort = 0;

        ret.pageStripBgColor = ret.navibarBgColor;
        ret.pageStripBgImage = 0;
        ret.pageStripSepColor = 0;
        ret.pageStripSepSizeLand = 0;
        ret.pageStripSepSizePort = 0;

        ret.pageNumWidthPort = 0;
        ret.pageNumHeightPort = 8;
        ret.pageNumWidthLand = 8;
        ret.pageNumHeightLand = 0;

        ret.tabTextColor = ret.fgColor;
        ret.tabCurrentTextColor = 0xFFFFFFFF;
        ret.tabCurrentBgImage = R.drawable.tab_current_night;
        ret.tabCurrentBgColor = 0xFF191919;

        ret.editBgColor = 0xFFFFFFFF;
        ret.editTextColor = ret.fgColor;
        ret.editHintColor = ret.fgColor2;
        
        // A white block color is set, but the non-zero tile image id makes setBackground show the
        // drawable instead.
        ret.startBlockBgColor = 0xFFFFFFFF;
        ret.startBlockBgImage = R.drawable.tile_bg_dark;
        ret.startBlockTextColor = ret.fgColor2;
        ret.startBlockTextColor1 = ret.fgColor4;
        ret.startBlockTextShadowColor = 0xFF3D3D3D;
        ret.startBlockTextShadowColor1 = 0xFF3D3D3D;
        ret.startBlockTextShadowRadius = 2;
        ret.startBlockTextShadowRadius1 = 0;
        ret.startBlockTextShadowDx = 2;
        ret.startBlockTextShadowDx1 = 0;
        ret.startBlockTextShadowDy = 2;
        ret.startBlockTextShadowDy1 = 0;
        ret.startBlockSepColor = 0xFFC3C3C3;
        ret.startBlockSepWidth = 0.25f;

        ret.icon_kbasebar = R.drawable.icon_kbasebar_night;
        ret.icon_search = R.drawable.icon_search_night;

        ret.membarTextColor = ret.fgColor5;
        ret.membarTextColor1 = ret.fgColor5;
        ret.membarGroupBgImage = R.drawable.group_frame_night;
        ret.headerbarTextColor = ret.fgColor1;
        
        ret.tabButtonBgImage = R.drawable.selector_tab_button_bg_night;
        ret.tabButtonTextColorStateList = R.drawable.tab_textcolor_state_night;
        ret.buttonBgImage = R.drawable.selector_button_frame_night;
        ret.buttonTextColorStateList = R.drawable.btn_textcolor_state_night;
        ret.yesButtonBgImage = R.drawable.selector_button_yes_night;
        ret.yesButtonTextColorStateList = R.drawable.btn_yes_textcolor_state_night;
        ret.noButtonBgImage = R.drawable.selector_button_no_night;
        ret.noButtonTextColorStateList = R.drawable.btn_no_textcolor_state_night;
        ret.cancelButtonBgImage = R.drawable.selector_button_cancel_night;
        ret.cancelButtonTextColorStateList = R.drawable.btn_cancel_textcolor_state_night;
        ret.toolButtonBgImage = R.drawable.selector_button_tool_night;
        ret.toolButtonTextColorStateList = R.drawable.btn_tool_textcolor_state_night;

        ret.studyTitlebarBgColor = 0xFF232323; 
        ret.studyTitlebarTextColor = 0xFF9C9C9C;
        ret.studyToolbarBgColor = 0xFF2C2C2C;
        ret.studyToolbarTextColor = 0xFFEEEEEE;
        
        ret.avatarBorderColor = 0xCCFFFFFF;
        ret.avatarBorderSize = 2;
        
        return ret;
    }
    
    /**
     * Picker entry: the theme key and the string resource id of its visible name.
     */
    public static final class Info {
        public String key;
        public int titleResId;
        
        Info(String _key, int _titleResId){
            key = _key;
            titleResId = _titleResId;
        }
        
        /**
         * Resolves the name through the application context on each call, so it follows the
         * current locale resources.
         */
        public String getTitle() {
            return ErApplication.instance().getApplicationContext().getString(titleResId);
        }
        
        /**
         * For the black-and-white key this reflects the current mode, as getThemeColor does.
         */
        public int getIconColor() {
            return Theme.getThemeColor(key);
        }
    }
    
    /**
     * Wallpaper entry: either a drawable id with an icon id, or a path name, depending on which
     * constructor built it.
     */
    public static final class Wallpaper {
        public String key;
        public int titleResId;
        public String pathName;
        public int drawableId;
        public int iconId;
        
        /**
         * Leaves drawableId and iconId at 0, so getCurWallpaperId would return 0 for such an
         * entry.
         */
        Wallpaper(String _key, int _titleResId, String _pathName){
            key = _key;
            titleResId = _titleResId;
            pathName = _pathName;
        }
        Wallpaper(String _key, int _titleResId, int _drawableId, int _iconId){
            key = _key;
            titleResId = _titleResId;
            drawableId = _drawableId;
            iconId = _iconId;
        }
        
        public String getTitle() {
            return ErApplication.instance().getApplicationContext().getString(titleResId);
        }
        
        public int getIconId() {
            return iconId;
        }
    }
    
    /**
     * Applies the current theme to a view and, recursively, to every descendant.
     */
    public static void stylizeView(View v) {
        // Runs on every recursive call as well, so each view in the tree is styled from its own
        // new Data.
        Data theme = instance().getData();
        
        // Children are styled before their parent, so a parent tagged "notheme" still has its
        // children styled.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            int sz = vg.getChildCount();
            for (int i = 0; i < sz; ++i) {
                stylizeView(vg.getChildAt(i));
            }
        }
        
        // The view itself is styled after its subtree.
        stylizeThisView(theme, v);
    }
    
    /**
     * Picks the Data fields to apply from the view's String tag; views without one get the default
     * handling at the end.
     */
    private static void stylizeThisView(Data theme, View v) {
        Context ctx = v.getContext();
        Resources res = ctx.getResources();
        String tag = null;
        // Read once per view; the tags that choose drawables directly by mode use this value
        // rather than a Data field.
        int themeMode = instance().getCurThemeMode();
        
        TextView tv = null;
        if (v instanceof TextView) {
            tv = (TextView)v;
        }
        
        // A tag that is not a String, such as a holder object, is treated like no tag.
        Object tagObj = v.getTag();
        if (tagObj instanceof String) {
            tag = ((String)tagObj);
        }

        if (tag != null) {
            // Leaves only this view untouched; its descendants were already styled by stylizeView.
            if (tag.equals("notheme")) {
            } else if (tag.equals("themeText")) {
                setTextColor(v, theme.themeColor); 

            } else if (tag.equals("mainBg")) {
                setBackground(v, theme.mainBgColor, theme.mainBgImage); 
            } else if (tag.equals("contentBg")) {
                setBackground(v, theme.contentBgColor, theme.contentBgImage); 
            } else if (tag.equals("popupBg")) {
                setBackground(v, theme.popupBgColor, theme.popupBgImage); 
            } else if (tag.equals("popup1Bg")) {
                setBackground(v, theme.popup1BgColor, theme.popup1BgImage); 
            } else if (tag.equals("popupSep")) {
                setBackground(v, theme.popupSepColor, theme.popupSepImage); 
            } else if (tag.equals("floatbar")) {
                setBackground(v, theme.floatbarBgColor, theme.floatbarBgImage); 
            } else if (tag.equals("panelBg")) {
                setBackground(v, theme.panelBgColor, theme.panelBgImage); 
            } else if (tag.equals("panelSep")) {
                setBackground(v, theme.panelListSepColor, theme.panelListSepImage); 
            } else if (tag.equals("navibarBg")) {
                setBackground(v, theme.navibarBgColor, theme.navibarBgImage); 
            } else if (tag.equals("pageStripBg")) {
                setBackground(v, theme.pageStripBgColor, theme.pageStripBgImage); 
            } else if (tag.equals("titlebarBg0")) {
                setBackground(v, theme.titlebarBgColor0, theme.titlebarBgImage0); 
            } else if (tag.equals("titlebarBg1")) {
                setBackground(v, theme.titlebarBgColor1, theme.titlebarBgImage1); 
            } else if (tag.equals("titlebarBg2")) {
                setBackground(v, theme.titlebarBgColor2, theme.titlebarBgImage2); 
            } else if (tag.equals("titlebarFg0")) {
                setTextColor(v, theme.titlebarFgColor0); 
            } else if (tag.equals("titlebarFg1")) {
                setTextColor(v, theme.titlebarFgColor1); 
            } else if (tag.equals("titlebarFg2")) {
                setTextColor(v, theme.titlebarFgColor2); 
                
            } else if (tag.equals("contentListSep")) {
                // Sets the color directly, so no separator image is taken from the data for this
                // tag.
                v.setBackgroundColor(theme.contentListSepColor);

            } else if (tag.equals("blockBg")) {
                setBackground(v, theme.startBlockBgColor, theme.startBlockBgImage);
                // The cast requires the view's parent to be a LinearLayout; any other layout
                // params type throws ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
                // The same margin goes on all four sides, so neighbouring blocks are separated by
                // two margins.
                int margin = UnitConverter.dip2px(ctx, theme.startBlockSepWidth);
                params.bottomMargin = margin;
                params.rightMargin = margin;
                params.leftMargin = margin;
                params.topMargin = margin;
                v.setLayoutParams(params);
            } else if (tag.equals("blockText")) {
                // Only TextViews get the block text color and shadow; other view types with this
                // tag are left as they are.
                if (tv != null) {
                    tv.setTextColor(theme.startBlockTextColor);
                    tv.setShadowLayer(theme.startBlockTextShadowRadius, theme.startBlockTextShadowDx, theme.startBlockTextShadowDy, theme.startBlockTextShadowColor);
                }
            } else if (tag.equals("blockText1")) {
                if (tv != null) {
                    tv.setTextColor(theme.startBlockTextColor1);
                    tv.setShadowLayer(theme.startBlockTextShadowRadius1, theme.startBlockTextShadowDx1, theme.startBlockTextShadowDy1, theme.startBlockTextShadowColor1);
                }
            } else if (tag.equals("titleText")) {
                setTextColor(v, theme.titleTextColor); 
            } else if (tag.equals("titleText1")) {
                setTextColor(v, theme.titleTextColor1); 
            } else if (tag.equals("contentText")) {
                setTextColor(v, theme.contentTextColor); 
            } else if (tag.equals("contentText1")) {
                setTextColor(v, theme.contentTextColor1); 
            } else if (tag.equals("contentText2")) {
                setTextColor(v, theme.contentTextColor2); 
            } else if (tag.equals("contentListText")) {
                setTextColor(v, theme.contentListTextColor); 
            } else if (tag.equals("contentListText1")) {
                setTextColor(v, theme.contentListTextColor1); 
            } else if (tag.equals("contentListText2")) {
                setTextColor(v, theme.contentListTextColor2); 
            } else if (tag.equals("contentListTextValue")) {
                setTextColor(v, theme.contentListTextValueColor); 
            } else if (tag.equals("panelText")) {
                setTextColor(v, theme.panelTextColor); 
            } else if (tag.equals("panelText1")) {
                setTextColor(v, theme.panelTextColor1);
            } else if (tag.equals("panelText2")) {
                setTextColor(v, theme.panelTextColor2);
            } else if (tag.equals("panelListText")) {
                setTextColor(v, theme.panelListTextColor); 
            } else if (tag.equals("panelListText1")) {
                setTextColor(v, theme.panelListTextColor1);
            } else if (tag.equals("q")) {
                setTextColor(v, theme.qColor); 
            } else if (tag.equals("a")) {
                setTextColor(v, theme.aColor); 
            } else if (tag.equals("p")) {
                setTextColor(v, theme.pColor); 
            } else if (tag.equals("n")) {
                setTextColor(v, theme.nColor); 
            } else if (tag.equals("membarText")) {
                setTextColor(v, theme.membarTextColor); 
            } else if (tag.equals("membarText1")) {
                setTextColor(v, theme.membarTextColor1); 
            } else if (tag.equals("headerbarText")) {
                setTextColor(v, theme.headerbarTextColor); 
            } else if (tag.equals("groupFrame")) {
                // Chooses the frame drawable from the mode directly; color 0 is ignored because
                // the id is never 0.
                int bgId = 0;
                if (themeMode == MODE_NIGHT) bgId = R.drawable.group_frame_night;
                else bgId = R.drawable.group_frame_day;
                setBackground(v, 0, bgId); 
            } else if (tag.equals("groupPanel")) {
                int bgId = 0;
                if (themeMode == MODE_NIGHT) bgId = R.drawable.group_panel_night;
                else bgId = R.drawable.group_panel_day;
                setBackground(v, 0, bgId); 

            } else if (tag.equals("button")) {
                // Each button tag sets its text color state list and then its background from the
                // matching pair of Data fields.
                setTextColorStateList(v, theme.buttonTextColorStateList); 
                setBackground(v, theme.buttonBgColor, theme.buttonBgImage); 
            } else if (tag.equals("tabButton")) {
                setTextColorStateList(v, theme.tabButtonTextColorStateList); 
                setBackground(v, theme.tabButtonBgColor, theme.tabButtonBgImage); 
            } else if (tag.equals("cancelButton")) {
                setTextColorStateList(v, theme.cancelButtonTextColorStateList); 
                setBackground(v, theme.cancelButtonBgColor, theme.cancelButtonBgImage); 
            } else if (tag.equals("yesButton")) {
                setTextColorStateList(v, theme.yesButtonTextColorStateList); 
                setBackground(v, theme.yesButtonBgColor, theme.yesButtonBgImage); 
            } else if (tag.equals("noButton")) {
                setTextColorStateList(v, theme.noButtonTextColorStateList); 
                setBackground(v, theme.noButtonBgColor, theme.noButtonBgImage); 
            } else if (tag.equals("toolButton")) {
                setTextColorStateList(v, theme.toolButtonTextColorStateList); 
                setBackground(v, theme.toolButtonBgColor, theme.toolButtonBgImage); 

            } else if (tag.equals("transButton")) {
                // The transparent button variants share the plain button text colors and choose
                // only their background drawable by mode.
                setTextColorStateList(v, theme.buttonTextColorStateList); 
                int bgId = 0;
                if (themeMode == MODE_NIGHT) bgId = R.drawable.selector_button_trans_night;
                else bgId = R.drawable.selector_button_trans_day;
                setBackground(v, 0, bgId); 

            } else if (tag.equals("transRoundButton")) {
                setTextColorStateList(v, theme.buttonTextColorStateList); 
                int bgId = 0;
                if (themeMode == MODE_NIGHT) bgId = R.drawable.selector_button_trans_round_night;
                else bgId = R.drawable.selector_button_trans_round_day;
                setBackground(v, 0, bgId); 

            } else if (tag.equals("transRoundTopButton")) {
                setTextColorStateList(v, theme.buttonTextColorStateList); 
                int bgId = 0;
                if (themeMode == MODE_NIGHT) bgId = R.drawable.selector_button_trans_round_top_night;
                else bgId = R.drawable.selector_button_trans_round_top_day;
                setBackground(v, 0, bgId); 

            } else if (tag.equals("transRoundBottomButton")) {
                setTextColorStateList(v, theme.buttonTextColorStateList); 
                int bgId = 0;
                if (themeMode == MODE_NIGHT) bgId = R.drawable.selector_button_trans_round_bottom_night;
                else bgId = R.drawable.selector_button_trans_round_bottom_day;
                setBackground(v, 0, bgId); 

            } else if (tag.equals("tabText")) {
                setTextColor(v, theme.tabTextColor); 
            } else if (tag.equals("buttonText")) {
                setTextColorStateList(v, theme.buttonTextColorStateList); 
                
            } else if (tag.equals("listCheckbox")) {
                // The cast requires the tagged view to be a CheckBox.
                if (themeMode == MODE_NIGHT) {
                    ((CheckBox)v).setBackgroundDrawable(res.getDrawable(R.drawable.checkbox_list_night));
                } else {
                    ((CheckBox)v).setBackgroundDrawable(res.getDrawable(R.drawable.checkbox_list));
                }
                
            } else if (tag.equals("studyTitlebarBg")) {
                setBackground(v, theme.studyTitlebarBgColor, theme.studyTitlebarBgImage); 
            } else if (tag.equals("studyTitlebarText")) {
                setTextColor(v, theme.studyTitlebarTextColor); 
            } else if (tag.equals("studyToolbarBg")) {
                setBackground(v, theme.studyToolbarBgColor, theme.studyToolbarBgImage); 
            } else if (tag.equals("studyToolbarText")) {
                setTextColor(v, theme.studyToolbarTextColor); 
            } else if (tag.equals("kbaseIcon")) {
                // Applied only when the view is an ImageView; the private setImageResource ignores
                // other types.
                int id = themeMode == MODE_NIGHT ? R.drawable.kbase_select_night : R.drawable.kbase_select_day;
                setImageResource(v, id);
                
            } else {
                // An unknown tag is logged and the view stays unchanged.
                Log.w(TAG, String.format("Invalid tag '%s'", tag));
            }
        } else {
            // Untagged Switch views get track, thumb and text colors for the current mode, then
            // invalidate so they redraw at once.
            if (v instanceof Switch) {
                Switch swtch = (Switch)v;
                if (themeMode == MODE_NIGHT) {
                    swtch.setSwitchTrackDrawable(res.getDrawable(R.drawable.switch_track_night));
                    swtch.setSwitchThumbDrawable(res.getDrawable(R.drawable.switch_thumb_night));
                    swtch.setSwitchTextColors(res.getColorStateList(R.drawable.switch_textcolor_state_night));
                } else {
                    swtch.setSwitchTrackDrawable(res.getDrawable(R.drawable.switch_track_day));
                    swtch.setSwitchThumbDrawable(res.getDrawable(R.drawable.switch_thumb_day));
                    swtch.setSwitchTextColors(res.getColorStateList(R.drawable.switch_textcolor_state_day));
                }
                swtch.invalidate();
            } else {
                // Other untagged views get the content text color when they are TextViews; layouts
                // and other view types are unchanged.
                setTextColor(v, theme.contentTextColor); 
            }
        }
        
    }

    /**
     * Applies the image when its id is non-zero, otherwise the color, and keeps the view's
     * padding.
     */
    public static void setBackground(View v, int bgColor, int bgImage) {
        // Setting a background can replace the view's padding with the drawable's own padding, so
        // the four values are saved first.
        int l = v.getPaddingLeft();
        int t = v.getPaddingTop();
        int r = v.getPaddingRight();
        int b = v.getPaddingBottom();
        if (bgImage != 0) {
            v.setBackgroundResource(bgImage);
        } else {
            v.setBackgroundColor(bgColor);
        }
        // Restores the padding saved above after the background is set.
        v.setPadding(l, t, r, b);
    }
    
    /**
     * Ignores null views and anything that is not a TextView.
     */
    private static void setTextColor(View tv, int textColor) {
        if (tv != null) {
            if (tv instanceof TextView) {
                ((TextView)tv).setTextColor(textColor);
            }
        }
    }
    
    private static void setTextColorStateList(View tv, int textColorStateListResId) {
        if (tv != null) {
            // Loaded before the type check, so the resource id must be valid even for a view that
            // ends up untouched.
            ColorStateList csl = tv.getContext().getResources().getColorStateList(textColorStateListResId);
            if (tv instanceof TextView) {
                ((TextView)tv).setTextColor(csl);
            } else if (tv instanceof ImageTextWidget) {
                ((ImageTextWidget)tv).setTextColor(csl);
            }
        }
    }
    /**
     * Ignores null views and anything that is not an ImageView.
     */
    private static void setImageResource(View v, int imageResId) {
        if (v != null) {
            if (v instanceof ImageView) {
                ((ImageView)v).setImageResource(imageResId);
            }
        }
    }
}
