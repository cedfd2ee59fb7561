/*
 * Connects the native functions called from the AIR side to an analytics backend chosen from
 * config. The constructor registers six handlers under string names, and onInitialize creates the
 * backend only when the analyst type is exactly "Umeng". The five handlers other than is_support
 * check mAnalyst for null first. Calls made before onInitialize, or with any other analyst type,
 * therefore do nothing and return null. The handlers read FRE arguments and forward them to the
 * IAnalyst, and they print any FRE or state exception instead of throwing it.
 */
package com.talmedor.ane.extensions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.analysis.AnalystUmeng;
import com.talmedor.ane.extensions.analysis.IAnalyst;

import java.util.HashMap;

/**
 * 
 * <Analysis>
 * 
 * Description: 
 *     Analysis plugin
 *
 */
public class ExtAnalysis extends ExtModel {
	
	/**
	 * Stays null unless onInitialize finds the "Umeng" analyst type, so every handler that uses it
	 * has to check for null.
	 */
	IAnalyst mAnalyst = null;

	public ExtAnalysis(FREContext context) {
		super(context);
		
		addNativeFunction("analysis_is_support", new is_support());
		addNativeFunction("analysis_app_resumed", new app_resumed());
		addNativeFunction("analysis_app_paused", new app_paused());
		addNativeFunction("analysis_get_onlineParam", new get_onlineParam());
		addNativeFunction("analysis_send_event", new send_event());
		addNativeFunction("analysis_show_feedback", new show_feedback());
	}

	@Override
	public void onInitialize() {
		
		// A missing key (null) or any other value, including a different letter case, leaves
		// mAnalyst null.
		String analystType = readStringConfig(TalmedorEnum.CONFIG_KEY_ANALYST_TYPE);
		if (analystType != null && analystType.equals("Umeng")) {
			mAnalyst = new AnalystUmeng(this);
		}
	}

	@Override
	public void onDispose() {
		return;
	}

	@Override
	public void onActive() {
		return;
	}

	@Override
	public void onDeactive() {
		return;
	}
	
	/**
	 * Reports true whether or not an analyst was created; it returns null only when the object
	 * can't be made on this thread.
	 */
	private class is_support implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			FREObject resObj = null;
			try {
				resObj = FREObject.newObject(true);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
			return resObj;
		}
	}
	
	private class app_resumed implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			if (mAnalyst != null) {
				
				mAnalyst.appResumed();
			}
			return null;
		}
	}
	
	private class app_paused implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			if (mAnalyst != null) {
				
				mAnalyst.appPaused();
			}
			return null;
		}
	}
	
	private class get_onlineParam implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			if (mAnalyst != null) {
				
				try {
					// The first argument is the parameter name and is passed to the backend
					// unchanged.
					String paramName = args[0].getAsString();
					String paramVal = mAnalyst.getOnlineParam(paramName);
					// A null value from the backend gives the caller null, the same as when there
					// is no analyst or an exception is caught.
					if (paramVal != null) {
						
						return FREObject.newObject(paramVal);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	private class send_event implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			if (mAnalyst != null) {
				
				try {

					// The argument count picks the form. Exactly 3 args (name, key array, value
					// array) build an attribute map. Any other count sends the event with a null
					// map and ignores the extra args.
					int count = args.length;
					HashMap<String,String> argMap = null;
					String evtName = args[0].getAsString();
					
					if (count == 3) {
						
						// args[1] holds the keys, args[2] the matching values
						FREArray keyArray = (FREArray) args[1]; 
						FREArray valArray = (FREArray) args[2];
						// The key array's length sets the loop range, so the value array needs at
						// least as many entries. For example, keys ["level","mode"] and values
						// ["3","hard"] give {level=3, mode=hard}. A duplicate key keeps the later
						// value.
						long num = keyArray.getLength();
						argMap = new HashMap<String, String>((int)num);
						
						for (long i = 0; i < num; i ++) {
							
							String key = keyArray.getObjectAt(i).getAsString();
							String val = valArray.getObjectAt(i).getAsString();
							argMap.put(key, val);
						}
					}

					mAnalyst.sendEvent(evtName, argMap);
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}	
	
	private class show_feedback implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			if (mAnalyst != null) {
				
				mAnalyst.showFeedback();
			}
			return null;
		}
	}
	
	
}
