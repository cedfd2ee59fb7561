/*
 * Base class that each plugin extends: subclasses register their FREFunctions by name, then read
 * the app's plist config and post status events through the shared FREContext. TalmedorContext
 * collects getFunctions from every plugin and drives the four lifecycle hooks.
 */
package com.talmedor.ane.extensions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.ANEUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <ExtModel>
 * 
 * Description: 
 *     base of every plugin: its native functions, config reads and status events
 *
 */
public abstract class ExtModel {

	private FREContext mContext;
	/**
	 * Keyed by the ActionScript-visible name; registering the same name twice keeps only the later
	 * function.
	 */
	private Map<String, FREFunction> mFunctions = new HashMap<String, FREFunction>();

	public ExtModel(FREContext context) {
		mContext = context;
	}

	protected void addNativeFunction(String name, FREFunction function) {
		mFunctions.put(name, function);
	}

	public Map<String, FREFunction> getFunctions() {
		return mFunctions;
	}

	public Activity getActivity() {
		return mContext.getActivity();
	}

	public String readStringConfig(String key) {
		// Any config value becomes its toString, so a plist integer 5 is returned as "5".
		Object val = ANEUtils.readConfig(getActivity(), key);
		return (val != null) ? val.toString() : null;
	}

	public boolean readBooleanConfig(String key) {
		// Only a plist true counts; a missing key or the string "true" both give false.
		return Boolean.TRUE.equals(ANEUtils.readConfig(getActivity(), key));
	}

	/**
	 * An absent key gives an empty list.
	 */
	public ArrayList<Object> readArrayConfig(String key) {
		ArrayList<Object> arr = ANEUtils.readArrayConfig(getActivity(), key);
		return (arr != null) ? arr : new ArrayList<Object>();
	}

	public void dispatchEvent(String code, String level) {
		// Asynchronous: ActionScript receives the event later, not during this call.
		mContext.dispatchStatusEventAsync(code, level);
	}

	/**
	 * The info rides in the level, behind a '|': "TRANSACTION_SUCCESS|sku".
	 */
	public void dispatchEvent(String code, String level, String info) {
		mContext.dispatchStatusEventAsync(code, level + "|" + info);
	}

	protected static FREObject newBoolean(boolean val) {
		try {
			// Returns null instead of a Boolean when called off the runtime's thread.
			return FREObject.newObject(val);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}

	public abstract void onInitialize();

	public abstract void onDispose();

	public abstract void onActive();

	public abstract void onDeactive();
}
