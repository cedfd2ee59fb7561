/*
 * Exposes four native functions: a support check, a "rate me" prompt, a config lookup and a
 * two-button alert. Both dialogs are built on the calling context's activity. The rate prompt
 * opens the store page only for the "Google Play" publish channel. The alert reports which button
 * was pressed through dispatchEvent with the system status code. The lifecycle hooks do nothing.
 * Argument and thread errors are printed and the handler returns null.
 */
package com.talmedor.ane.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.TalmedorEnum;

/**
 * 
 * <Utils>
 * 
 * Description: 
 *     util plugin
 *
 */
public class ExtSysUtils extends ExtModel {

	public ExtSysUtils(FREContext context) {
		
		super(context);
		
		addNativeFunction("sysutil_is_support", new is_support());
		addNativeFunction("sysutil_rate_me", new rate_me());
		addNativeFunction("sysutil_read_config", new readConfig());
		addNativeFunction("sysutil_show_alert", new showAlert());
	}

	@Override
	public void onInitialize() {
	}

	@Override
	public void onDispose() {
	}

	@Override
	public void onActive() {
	}

	@Override
	public void onDeactive() {
		return;
	}
	
	/**
	 * Always answers true; it returns null only if the boolean can't be created on this thread.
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
	
	private class rate_me implements FREFunction {

		/**
		 * Any null text is replaced by an English default. The positive button dismisses the
		 * dialog and then may open the store. The negative button only dismisses. Neither button
		 * sends an event back.
		 */
		private void showRate(final Activity act,
				String title,
				String msg,
				String ok,
				String cancel) {
			
			final String s_title = (title != null) ? title : "Rate me please";
			final String s_msg = (msg != null) ? msg : 
				"Would you please spend 1 minute to rate me? Thank you very much!";
			final String s_ok = (ok != null) ? ok : "Yes";
			final String s_cancel = (cancel != null) ? cancel : "No";

			AlertDialog.Builder builder = new AlertDialog.Builder(act);

			builder.setMessage(s_msg);
			builder.setTitle(s_title);

			builder.setPositiveButton(s_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					String channel = readStringConfig(TalmedorEnum.CONFIG_KEY_PUBLISH_CHANNEL);
					// With a missing channel or any other channel name, pressing the positive
					// button just closes the dialog.
					if (channel != null && channel.equals("Google Play")) {
						
						// Builds a market: URI from the app's own package name. If no installed
						// app handles it, the ActivityNotFoundException is caught and nothing is
						// shown.
						Uri uri = Uri.parse("market://details?id="
								+ act.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							act.startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});

			builder.setNegativeButton(s_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
		
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			// Any argument count other than 4 shows no dialog; the call always returns null.
			if (args.length == 4) {
				
				try {

					String title = args[0].getAsString();
					String msg = args[1].getAsString();
					String ok = args[2].getAsString();
					String cancel = args[3].getAsString();
					showRate(context.getActivity(), title, msg, ok, cancel);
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
	
	private class readConfig implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			FREObject object = null;
			
			// Returns null for no arguments, a null key or a key with no config value, so the
			// caller can't tell a missing value from a failed read.
			if (args.length >= 1) {
				
				try {
					
					String key = args[0].getAsString();
					if (key == null)
						return object;
					
					String val = readStringConfig(key);
					if (val != null)
						object = FREObject.newObject(val);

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
			return object;
		}
	}
	
	private class showAlert implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			
			// Needs exactly 4 arguments: title, message, OK text and cancel text. Unlike rate_me,
			// no defaults are supplied for null text.
			if (args.length == 4) {
				
				try {
					
					String title = args[0].getAsString();
					String message = args[1].getAsString();
					String ok_text = args[2].getAsString();
					String cancel_text = args[3].getAsString();
					
			        // Each button sends its own status event, OK or CANCEL. Closing the dialog
			        // without pressing a button sends no event.
			        AlertDialog alertDialog = new AlertDialog.Builder (context.getActivity())
			                .setTitle (title)
			                .setMessage (message)
			                .setPositiveButton (ok_text, new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick (DialogInterface dialog, int which) {
			                                dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_SYS, TalmedorEnum.STATUS_EVENT_SYS_ALERT_OK);
			                        }
			                })
			                .setNegativeButton (cancel_text, new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick (DialogInterface dialog, int which) {
			                                dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_SYS, TalmedorEnum.STATUS_EVENT_SYS_ALERT_CANCEL);
			                        }
			                })
			                .create();
			        alertDialog.show();
					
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
}
