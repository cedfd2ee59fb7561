/*
 * Helpers for an Adobe AIR native extension on Android: they place native views in the activity's
 * content area through RelativeLayout margins, read manifest meta-data and a bundled Config.plist
 * asset, and keep string values in private SharedPreferences. The application info and the plist
 * handler sit in static fields that are filled on first use and reused afterwards, so the first
 * caller's context decides what later reads return. A wrapper returned by addView can later be
 * taken off with removeView.
 */
package com.talmedor.ane;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ANEUtils {

	//Config.plist Info handler
	private static MSPlistHandler _plistHandler = null;
	
	private static ApplicationInfo _appliInfo;
	
	/**
	 * Moves the view to rect's top-left and gives it rect's width and height.
	 */
	public static void positionAndResizeView(View v, Rect rect) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		lp.setMargins(rect.left, rect.top, 0, 0);
		v.setLayoutParams(lp);
	}


	/**
	 * Wraps the view in a new RelativeLayout that fills the content area and places the view by
	 * its top and left margins, so left 10 and top 20 put it 10 px right of and 20 px below the
	 * content's top-left corner; the returned wrapper is what removeView takes off the content
	 * frame.
	 */
	public static RelativeLayout addView(Activity act, View v, int left, int top,
			int width, int height) {
		RelativeLayout rl = new RelativeLayout(act);
		act.addContentView(rl,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(left, top, 0, 0);
		rl.addView(v, lp);
		return rl;
	}

	/**
	 * Removes a sub-view from the contentView of an activity, or from its first child
	 * 
	 * @param act
	 *            the application activity
	 * @param v
	 *            the view to remove
	 */
	public static void removeView(Activity act, View v) {
		ViewGroup vg = (ViewGroup) act.findViewById(android.R.id.content);
		// A layout from addView sits in the content frame itself; other views in its first child.
		ViewGroup fl = v.getParent() == vg ? vg : (ViewGroup) vg.getChildAt(0);
		fl.removeView(v);
	}

	/**
	 * Retrieves the meta-data information set in the AndroidManifest.xml file
	 * 
	 * @param context
	 *            the application context.
	 * @return the meta-data information in the manifest file;
	 */
	public static Bundle getMetaData(FREContext context) {
		// Only the first caller's activity is queried; later calls return the cached meta-data
		// whatever context they pass.
		if (_appliInfo == null) {
			Activity activity = context.getActivity();
			try {
				_appliInfo = activity.getPackageManager().getApplicationInfo(
						activity.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return _appliInfo.metaData;
	}
	
	private static boolean parseConfig(Context ctx) {
		boolean result = false;
		_plistHandler = new MSPlistHandler();
		AssetManager am = ctx.getAssets();
		// The try-with-resources block closes the asset stream whether parsing succeeds or throws.
		try (InputStream is = am.open("Config.plist")) {
			if (is == null) {
				Log.i("Config", "Can not open Config.plist");
			} else {
				SAXParserFactory factorys = SAXParserFactory.newInstance();
				SAXParser saxparser = factorys.newSAXParser();
				saxparser.parse(is, _plistHandler);
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Callers ignore this result and read from the handler either way.
		return result;
	}
	
	public static Object readConfig(Context ctx, String key) {
		if (_plistHandler == null) {
			parseConfig(ctx);
		}
		return _plistHandler.valueForKey(key);
	}
	
	public static ArrayList<Object> readArrayConfig(Context ctx, String key) {
		if (_plistHandler == null) {
			parseConfig(ctx);
		}
		// A stored value that is not an ArrayList makes this cast throw ClassCastException.
		ArrayList<Object> arr = (ArrayList<Object>) _plistHandler.valueForKey(key);
		return arr;
	}
	
	/**
	 * The getter and the setter both open the private preferences file named here, so stored
	 * values persist across app restarts.
	 */
	private static String PERSISTENT_KEY = "PERSISTENT_STORAGE";
	public static String getPersistentValue(FREContext ctx, String key) {
		Activity act = ctx.getActivity();
		SharedPreferences sp = act.getSharedPreferences(PERSISTENT_KEY, Activity.MODE_PRIVATE);
		// Returns null when the key has never been set.
		String value = sp.getString(key, null);
		return value;
	}
	
	public static void setPersistentValue(FREContext ctx, String key, String value) {
		Activity act = ctx.getActivity();
		SharedPreferences sp = act.getSharedPreferences(PERSISTENT_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a following getPersistentValue sees the
		// new value.
		editor.commit();
	}
}
