package com.talmedor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.talmedor.ane.ANEUtils;
import com.talmedor.ane.MSPlistHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AIR host's part, under Robolectric: the app's activity, loading the extension through its
 * FREExtension class, native calls by name, status events, started activities and dialogs.
 */
public class AirApp {
	public final Activity activity;
	public final List<String> events = new ArrayList<String>();
	private final FREExtension extension;
	private final FREContext context;
	private final Map<String, FREFunction> functions;
	/** The activities started since the last end(), oldest first. */
	private static final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	/** config: a plist body to use instead of the app's Config.plist, or null. */
	public AirApp(String config) throws Exception {
		// The static field is replaced before the extension loads, so a value left by an earlier
		// AirApp never carries over. A null config stores null.
		Field handler = ANEUtils.class.getDeclaredField("_plistHandler");
		handler.setAccessible(true);
		handler.set(null, config == null ? null : parsePlist(config));
		activity = newDeviceActivity();
		// Loaded by name, as the host loads it through its FREExtension class.
		extension = (FREExtension) Class.forName("com.talmedor.ane.TalmedorExtension").getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		// Each event is kept as "code level", which is the form events(prefix) matches on.
		context.attachHost(activity, (code, level) -> events.add(code + " " + level));
		functions = context.getFunctions();
		// Runs what was posted during creation, so the first call finds it done.
		idle();
	}

	/** The status events so far that begin with prefix: a code (SYS, IAP, ADS), or a code and level. */
	public List<String> events(String prefix) {
		return events.stream().filter(e -> e.startsWith(prefix)).collect(Collectors.toList());
	}

	/**
	 * The device: on Wi-Fi, as a phone reports it; gives the app's activity, shown. Its screen draws
	 * a frame only as the clock moves (see idle()): left to itself, Robolectric would step an endless
	 * animation for ever.
	 */
	public static Activity newDeviceActivity() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Gives the type name a phone reports, "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Must come before the launch, so that the activity's first frame is already drawn only as
		// idle() moves the clock.
		ShadowChoreographer.setPaused(true);
		Activity activity = launch(Robolectric.buildActivity(Activity.class));
		idle();
		return activity;
	}

	private static MSPlistHandler parsePlist(String body) throws Exception {
		MSPlistHandler plist = new MSPlistHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(
				new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), plist);
		return plist;
	}

	/** Calls a native function; a String, Boolean, Number, List or null becomes its FREObject. */
	public FREObject call(String name, Object... args) throws Exception {
		FREObject[] objs = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objs[i] = toFRE(args[i]);
		}
		// An unknown name finds no function here and throws NullPointerException.
		FREObject result = functions.get(name).call(context, objs);
		idle();
		return result;
	}

	private static FREObject toFRE(Object arg) throws Exception {
		if (arg instanceof Boolean) {
			return FREObject.newObject((Boolean) arg);
		} else if (arg instanceof Number) {
			// Every number is passed as a double, for example Integer 3 as 3.0.
			return FREObject.newObject(((Number) arg).doubleValue());
		} else if (arg instanceof List) {
			List<?> list = (List<?>) arg;
			FREArray arr = FREArray.newArray(list.size());
			for (int i = 0; i < list.size(); i++) {
				arr.setObjectAt(i, toFRE(list.get(i)));
			}
			return arr;
		}
		// Anything else is cast to String. null passes through as a null String; any other type
		// throws ClassCastException.
		return FREObject.newObject((String) arg);
	}

	/** Lets the main thread run what is due, and the screen draw its next frame. */
	public static void idle() {
		// 16 ms is about one frame at 60 frames a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Runs the main looper for ms milliseconds, while background work finishes. */
	public void waitFor(long ms) throws InterruptedException {
		waitUntil(() -> false, ms);
	}

	/** Runs the main looper until done says so, for ms milliseconds at most; gives done's answer. */
	public static boolean waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
		// The deadline is wall-clock time. The check after the loop still sees a condition that
		// became true on the last step.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			// Sleeping gives background threads real time, while the main looper waits.
			Thread.sleep(16);
		}
		idle();
		return done.getAsBoolean();
	}

	/** A finger's tap at (x, y): the lift reaches the view only if it took the touch. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The lift goes 50 ms after the press, and only if the view consumed the press.
		if (view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		idle();
	}

	public AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog as a user would: AlertDialog.BUTTON_POSITIVE, ... */
	public void press(int which) {
		// A dialog without that button gives null here and throws NullPointerException.
		latestDialog().getButton(which).performClick();
		idle();
	}

	public static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static Intent nextStartedService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** The system's part: starts an activity of this app from a recorded intent. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name a component, or this throws NullPointerException. The class must be
		// an Activity, or asSubclass throws ClassCastException.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity started = launch(Robolectric.buildActivity(cls, intent));
		idle();
		return started;
	}

	private static Activity launch(ActivityController<? extends Activity> controller) {
		// Recorded before setup, so that end() also tears down an activity whose setup failed.
		running.add(controller);
		return controller.setup().get();
	}

	/**
	 * The system's part when the app goes: ends each activity started since the last end(), newest
	 * first. As the system does for a stopped activity, it hides the window, which Robolectric leaves
	 * to the host, so that the views hear of it and stop their work.
	 */
	public static void end() {
		// Newest first, as the system unwinds the stack.
		for (int i = running.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = running.get(i);
			controller.pause().stop();
			controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
			controller.destroy();
		}
		// Emptied, so the next end() sees only activities started after this one.
		running.clear();
		idle();
	}

	public static String describe(Intent intent) {
		// Only the parts that are present are included, each followed by a space, for example
		// "android.intent.action.VIEW file:/x.apk ".
		return (intent.getAction() != null ? intent.getAction() + " " : "")
				+ (intent.getData() != null ? intent.getData() + " " : "")
				+ (intent.getComponent() != null ? intent.getComponent().getClassName() : "");
	}

	public void dispose() {
		extension.dispose();
	}
}
