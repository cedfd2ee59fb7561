/*
 * Reads the calls file and acts on each line that is not blank or a comment. Its first word picks
 * one of four host actions, or else names a native function called through AirApp.call. After each
 * line it prints and clears the status events, and prints a dialog only when it differs from the
 * last one printed. It then drains the started services and activities, launching each activity
 * whose intent names a component so its events are printed too. One AirApp serves the whole file,
 * so state set by one call is seen by the next.
 */
package com.talmedor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import adserver.AdServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: an AIR app that loads the extension and runs the native calls listed in the file
 * named by -Dcalls, one a line: "name arg ...". An argument is a number, true, false, null,
 * "a quoted string", [a,list] of strings or a word. Other line forms: "press ok" / "press cancel" presses
 * the shown dialog's button; "close_ad" presses the shown interstitial's Close; "screen" lists
 * what lies over the app's screen; "wait ms" lets background work run; "#" starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
	/**
	 * Three alternatives are tried at each point: group 1 is text inside double quotes, group 2
	 * text inside square brackets, group 3 any run of non-space characters. The line set_tags [a,
	 * b] "x y" 3 yields set_tags, the list text a, b, then x y, then 3.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|\\[([^\\]]*)\\]|(\\S+)");

	@Test
	public void run() throws Exception {
		AdServer.start();
		AirApp app = new AirApp(null);
		AlertDialog shown = null;
		// Events from loading the extension are printed once and cleared, so they do not show
		// under the first line.
		System.out.println("extension loaded, status events: " + app.events);
		app.events.clear();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			List<Object> args = parse(line);
			// The first token is the command and must parse to a String (a word or quoted text); a
			// number, true, false or a list parses to another type and fails this cast.
			String name = (String) args.remove(0);
			if (name.equals("press")) {
				// Any argument other than ok, cancel included, presses the negative button.
				app.press("ok".equals(args.get(0)) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
			} else if (name.equals("wait")) {
				// Numbers parse as Double, so the argument is read through Number; wait 1500 runs
				// the looper for 1500 ms.
				app.waitFor(((Number) args.get(0)).longValue());
			} else if (name.equals("close_ad")) {
				// Finds the view tagged close anywhere in the activity's window, clicks it, then
				// lets the main thread run what the click posted.
				app.activity.getWindow().getDecorView().findViewWithTag("close").performClick();
				app.idle();
			} else if (name.equals("screen")) {
				// Each child of the content frame is a layer: the app's own views or something
				// laid over them. For a non-empty ViewGroup layer its first child is reported,
				// otherwise the layer itself. The visibility printed is always the layer's.
				ViewGroup content = app.activity.findViewById(android.R.id.content);
				for (int i = 0; i < content.getChildCount(); i++) {
					View layer = content.getChildAt(i);
					View top = (layer instanceof ViewGroup && ((ViewGroup) layer).getChildCount() > 0)
							? ((ViewGroup) layer).getChildAt(0) : layer;
					System.out.println("  on screen: " + top.getClass().getSimpleName()
							+ (top instanceof TextView ? " \"" + ((TextView) top).getText() + "\"" : "") + " at " + top.getLeft() + ","
							+ top.getTop() + (layer.getVisibility() == View.VISIBLE ? ", visible" : ", hidden"));
				}
			} else {
				// Any other first word is looked up among the extension's functions by name, and
				// the result is printed through its toString.
				System.out.println("  result: " + app.call(name, args.toArray()));
			}
			for (String event : app.events) {
				System.out.println("  status event: " + event);
			}
			app.events.clear();
			// latestDialog() keeps returning the same dialog after it appears, so comparing with
			// the last printed one prints each dialog only once.
			if (app.latestDialog() != shown && app.latestDialog() != null) {
				shown = app.latestDialog();
				System.out.println("  dialog shown: " + shadowOf(shown).getTitle() + " / " + shadowOf(shown).getMessage()
						+ " [" + shown.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
						+ shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
			}
			for (Intent it; (it = app.nextStartedService()) != null;) {
				System.out.println("  service started: " + AirApp.describe(it));
			}
			// Only intents that name a component are launched through AirApp.start; an action-only
			// intent is printed and left.
			for (Intent it; (it = app.nextStartedActivity()) != null;) {
				System.out.println("  activity started: " + AirApp.describe(it));
				if (it.getComponent() != null) {
					app.start(it);
					for (String event : app.events) {
						System.out.println("  status event: " + event);
					}
					app.events.clear();
				}
			}
		}
		// Printed once after the last line, so these records cover every line of the file.
		System.out.println("analytics stand-in recorded: " + MobclickAgent.records());
		for (String request : AdServer.requests()) {
			System.out.println("ad server: " + request);
		}
		app.dispose();
	}

	/**
	 * Quoted text stays a String even when it looks like a number, and each list item is trimmed
	 * and kept as a String. Only bare words go through value(), so [1, 2] holds the strings 1 and
	 * 2. An empty [] gives a list with one empty string, since splitting empty text yields one
	 * item.
	 */
	private static List<Object> parse(String line) {
		List<Object> out = new ArrayList<Object>();
		Matcher m = TOKEN.matcher(line);
		while (m.find()) {
			if (m.group(1) != null) {
				out.add(m.group(1));
			} else if (m.group(2) != null) {
				List<Object> list = new ArrayList<Object>();
				for (String item : m.group(2).split(",")) {
					list.add(item.trim());
				}
				out.add(list);
			} else {
				out.add(value(m.group(3)));
			}
		}
		return out;
	}

	/**
	 * Converts only null, true, false and decimals with an optional minus and an optional
	 * fraction. Every number becomes a Double, so 3 arrives as 3.0, while 1e5, +2 and .5 stay
	 * words.
	 */
	private static Object value(String word) {
		if (word.equals("null")) {
			return null;
		} else if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		} else if (word.matches("-?\\d+(\\.\\d+)?")) {
			return Double.valueOf(word);
		}
		return word;
	}
}
