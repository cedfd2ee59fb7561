package com.talmedor.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.talmedor.ane.extensions.ExtAds;
import com.talmedor.ane.extensions.ExtAnalysis;
import com.talmedor.ane.extensions.ExtIAP;
import com.talmedor.ane.extensions.ExtModel;
import com.talmedor.ane.extensions.ExtSysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds every plugin; the runtime takes their functions by name once the context is attached to
 * the app's activity, and each plugin is initialized then.
 */
public class TalmedorContext extends FREContext {

	/**
	 * Plugins are initialized and disposed in this list's order. If two plugins use the same
	 * function name, the later plugin wins in putAll.
	 */
	private ArrayList<ExtModel> mModels = new ArrayList<ExtModel>();
	private boolean mInitialized = false;

	public TalmedorContext() {
		mModels.add(new ExtSysUtils(this));
		mModels.add(new ExtAnalysis(this));
		mModels.add(new ExtIAP(this));
		mModels.add(new ExtAds(this));
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		for (ExtModel model : mModels) {
			functions.putAll(model.getFunctions());
		}
		// onInitialize runs once, on the first call only, after the function map is built. Later
		// calls just rebuild the map.
		if (!mInitialized) {
			mInitialized = true;
			for (ExtModel model : mModels) {
				model.onInitialize();
			}
		}
		return functions;
	}

	@Override
	public void dispose() {
		for (ExtModel model : mModels) {
			model.onDispose();
		}
	}
}
