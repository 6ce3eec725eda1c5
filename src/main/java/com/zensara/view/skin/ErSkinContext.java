/*
 * Loads an optional skin package and inflates activity and dialog layouts from its resources
 * instead of the host's. The package is used only when it is installed and signed with the same
 * certificates as the host app. All state sits in one eagerly created singleton, so init must run
 * before the setContentView variants if they are to use the skin. Without a skin, each variant
 * keeps the host layout and records the activity or dialog context, which skinContext() then
 * returns.
 */
package com.zensara.view.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.util.log.Log;
import com.zensara.view.customview.ErActivity;

import java.util.List;

public class ErSkinContext {
	/**
	 * Every static method reads and writes this one instance's fields.
	 */
	static private ErSkinContext g_instance = new ErSkinContext();
	/**
	 * Stays null unless init finds a matching package; while null, every setContentView variant
	 * leaves the host layout in place.
	 */
	private Context skin_context = null;
	/**
	 * Context handed out by skinContext(): the skin context once loaded, otherwise the host root
	 * context or the last activity or dialog given to a setContentView variant; null before any of
	 * these run.
	 */
	private Context current_context;
	
	/**
	 * Does nothing once a skin is loaded, but re-checks the package on every call while none is. A
	 * NameNotFoundException from createPackageContext is printed and leaves current_context
	 * unchanged.
	 */
	public void init(Context rootCtx) {
		try {
			if( skin_context == null ) {
				String packName = "com.zensara.skin999";
				// The signature check runs only when the package is found in the installed list.
				if( installPackageExisted(rootCtx, packName) && signatureMatches(rootCtx, packName) ) {
					// CONTEXT_INCLUDE_CODE lets layouts inflated from this context refer to
					// classes inside the skin package.
					skin_context = rootCtx.createPackageContext(packName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
					current_context = skin_context;
				}
				else
				{
					current_context = rootCtx;
					Log.d("ErSkinContext", String.format("%s package not install", packName));
				}
			}
		
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
	}
	
	static public ErSkinContext instance() {
		return g_instance;
	}
	
	/**
	 * Returns null if neither init nor a setContentView variant has set current_context yet.
	 */
	static public final Context skinContext() {
		return g_instance.current_context;
	}
	
	private boolean signatureMatches(Context ctx, String packageName) {
		PackageManager pm = ctx.getPackageManager();
		// Any result other than SIGNATURE_MATCH, including an unknown package, gives false.
		return pm.checkSignatures(ctx.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
	}
	
	private boolean installPackageExisted(Context ctx, String packageName) {
		boolean bRet = false;

		// Scans the installed packages in order until the first exact name match.
		List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(0);
		for( int i = 0;i < packs.size();i++ ) {
			PackageInfo p = packs.get(i);
			// Packages with a null versionName are skipped, so such a package counts as not
			// installed even when its name matches.
			if( p.versionName == null ) 
			  continue;
			else if ( p.packageName.compareTo(packageName) == 0 ) {
				bRet = true;
				break;
			}
		}

		return bRet;
	}
	
	/**
	 * The inflater is built from the skin context, so layoutResID is resolved against the skin
	 * package's resources, not the host's.
	 */
	public View contentView( int layoutResID) {
		return LayoutInflater.from(skin_context).inflate(layoutResID,null);
	}
	
	public void setContentView(Activity activity, int layoutResID) {
		// The host layout is set first, then replaced by the skin-inflated view when a skin
		// exists.
		activity.setContentView(layoutResID);
		if( skin_context != null )
		{
			activity.setContentView(contentView(layoutResID));		
		}
		else
		{
		  // Without a skin, skinContext() now returns this activity.
		  current_context = activity;
		}
	}
	
	static public View contentViewEx( int layoutResID ) {
		LayoutInflater inflater = LayoutInflater.from(g_instance.skin_context);
		return inflater.inflate(layoutResID, null);
	}
	
	/**
	 * Any exception, including one thrown while inflating from the skin, is logged and swallowed,
	 * leaving whichever content view was set last.
	 */
	static public void setContentViewEx(ErActivity activity, int layoutResID ) {
		try {
			activity.setContentView(layoutResID);
			if( g_instance.skin_context != null ) {
				// The theme is applied to the skin context before inflation, so the views inflated
				// from it take Theme_NoTitleBar attributes.
				g_instance.skin_context.setTheme( android.R.style.Theme_NoTitleBar );		
				activity.setContentView(layoutResID);
				
				activity.setContentView(contentViewEx(layoutResID));
			}
			else {
				g_instance.current_context = activity;
			}
			
			// Looked up after the final setContentView, so the background view comes from the skin
			// hierarchy when a skin is loaded.
			View mainLayout = activity.findViewById(R.id.mainbg_layout);
		    activity.setMainBgView(mainLayout);
		} catch( Exception e ) {
			Log.d("ErSkinContext", "setContentViewEx Error...");
		}
	}
	
	/**
	 * Same steps as setContentViewEx, then reads the background image ids from Pref; the landscape
	 * id is read only when the portrait id is zero or greater.
	 */
	static public void setContentViewRx(ErActivity activity, int layoutResID ) {
		try {
			activity.setContentView(layoutResID);
			if( g_instance.skin_context != null ) {
				g_instance.skin_context.setTheme( android.R.style.Theme_NoTitleBar );		
				activity.setContentView(layoutResID);
				
				activity.setContentView(contentViewEx(layoutResID));
			}
			else {
				g_instance.current_context = activity;
			}
			
			View mainLayout = activity.findViewById(R.id.mainbg_layout);
		    activity.setMainBgView(mainLayout);
		    
		    Pref pref = Pref.instance();
		    int bgImage = pref.getBgImageResourceId();
		    if( bgImage >= 0 ) {
		    	pref.getBgImageLandResourceId();
		    }
		} catch( Exception e ) {
			Log.d("ErSkinContext", "setContentViewEx Error...");
		}
	}
	
	/**
	 * Same as setContentViewEx but without the background-view lookup.
	 */
	static public void setContentView(ErActivity activity, int layoutResID ) {
		try {
			activity.setContentView(layoutResID);
			if( g_instance.skin_context != null ) {
				g_instance.skin_context.setTheme( android.R.style.Theme_NoTitleBar );		
				activity.setContentView(layoutResID);
				
				activity.setContentView(contentViewEx(layoutResID));
			}
			else {
				g_instance.current_context = activity;
			}
		} catch( Exception e ) {
			Log.d("ErSkinContext", "setContentViewEx Error...");
		}
	}

	/**
	 * Not wrapped in try, so exceptions reach the caller; without a skin, the dialog's context
	 * becomes current_context.
	 */
	static public void setContentViewEx(Dialog dlg, int layoutResID ) {
		dlg.setContentView(layoutResID);
		if( g_instance.skin_context != null ) {
			g_instance.skin_context.setTheme( android.R.style.Theme_NoTitleBar );		
			dlg.setContentView(layoutResID);
			
			dlg.setContentView(contentViewEx(layoutResID));
		}
		else {
			g_instance.current_context = dlg.getContext();
		}
	}
}
