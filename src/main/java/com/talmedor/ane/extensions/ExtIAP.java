/*
 * Connects ActionScript to an IIAP store implementation over five native functions. The store
 * object is created in onInitialize with the public key read from the config. The functions
 * convert FRE arguments to Java strings, call the store, and turn the results back into
 * ActionScript arrays or null.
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
import com.talmedor.ane.extensions.iap.IAP_GooglePlay;
import com.talmedor.ane.extensions.iap.IIAP;
import com.talmedor.ane.extensions.iap.ProductInfo;

import java.util.ArrayList;

/**
 * 
 * <IAP>
 * 
 * Description: 
 *     In-app purchase plugin, over Google Play billing
 *
 */
public class ExtIAP extends ExtModel {

	/**
	 * Null until onInitialize, so a function called earlier would throw NullPointerException.
	 */
	IIAP mIAP = null;

	public ExtIAP(FREContext context) {
		super(context);

		addNativeFunction("iap_is_support", new is_support());
		addNativeFunction("iap_fetch_product_ids", new fetch_product_ids());
		addNativeFunction("iap_get_product_info", new get_product_info());
		addNativeFunction("iap_purchase", new purchase());
		addNativeFunction("iap_restore", new restore());
	}

	@Override
	public void onInitialize() {
		// readStringConfig returns null when the plist has no IAPPublicKey, and that null is what
		// the store receives.
		mIAP = new IAP_GooglePlay(this, readStringConfig(TalmedorEnum.CONFIG_KEY_IAP_PUBLIC_KEY));
	}

	@Override
	public void onDispose() {
		if (mIAP != null) {
			mIAP.onDispose();
		}
	}

	@Override
	public void onActive() {
	}

	@Override
	public void onDeactive() {
	}

	/**
	 * Keeps the argument order, so newArray("a", "b") becomes the ActionScript array ["a", "b"].
	 */
	private static FREObject newArray(String... items) throws FREWrongThreadException, FREInvalidObjectException {
		FREArray arr = FREArray.newArray(items.length);
		for (int i = 0; i < items.length; i++) {
			arr.setObjectAt(i, FREObject.newObject(items[i]));
		}
		return arr;
	}

	/**
	 * Gives null when no argument was passed or the first one is not a string, so purchase and
	 * get_product_info then pass null to the store.
	 */
	private static String readString(FREObject[] args) {
		try {
			return (args.length >= 1) ? args[0].getAsString() : null;
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class is_support implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			return newBoolean(true);
		}
	}

	private class fetch_product_ids implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			ArrayList<String> ids = mIAP.fetchProductIdList();
			try {
				// A null list becomes ActionScript null, while an empty list becomes an empty
				// array.
				return (ids != null) ? newArray(ids.toArray(new String[0])) : null;
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			} catch (FREInvalidObjectException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class get_product_info implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			ProductInfo info = mIAP.getProductInfo(readString(args));
			try {
				// The order title, description, price is the contract with the ActionScript side,
				// which reads by index.
				return (info != null) ? newArray(info.title, info.description, info.price) : null;
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			} catch (FREInvalidObjectException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class purchase implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mIAP.purchase_product(readString(args));
			return null;
		}
	}

	private class restore implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mIAP.restore_products();
			return null;
		}
	}
}
