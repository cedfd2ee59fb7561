/*
 * Checks the analysis_ calls against the records MobclickAgent keeps. The record list is not reset
 * between tests, so each test notes its size first and compares only what was added after. With a
 * null config the calls reach Umeng for sessions, events, online params and feedback; with
 * AnalystType set to Flurry the calls still report support but record nothing, return null and
 * open nothing.
 */
package com.talmedor.ane.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talmedor.example.AirApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	@After
	public void tearDown() {
		AirApp.end();
	}

	/**
	 * Returns the records added since index from, as a sublist of the list MobclickAgent returns.
	 */
	private static List<String> newRecords(int from) {
		List<String> all = MobclickAgent.records();
		return all.subList(from, all.size());
	}

	@Test
	public void umengGetsSessionsEventsParamsAndFeedback() throws Exception {
		AirApp app = new AirApp(null);
		int from = MobclickAgent.records().size();
		assertEquals("true", app.call("analysis_is_support").toString());
		app.call("analysis_app_resumed");
		app.call("analysis_send_event", "start");
		// The key and value lists are paired by position, so level goes with 3 and score with 1200
		// in the record.
		app.call("analysis_send_event", "end", Arrays.asList("level", "score"), Arrays.asList("3", "1200"));
		app.call("analysis_app_paused");
		assertEquals("[session resumed, event start, event end {level=3, score=1200}, session paused]",
				newRecords(from).toString());

		assertEquals("Welcome back!", app.call("analysis_get_onlineParam", "welcome_text").toString());
		// An unknown online param gives null.
		assertNull(app.call("analysis_get_onlineParam", "no_such_param"));

		app.call("analysis_show_feedback");
		// Feedback opens the Umeng conversation screen.
		assertEquals(ConversationActivity.class.getName(), app.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherAnalystDoesNothing() throws Exception {
		AirApp app = new AirApp("<plist><dict><key>AnalystType</key><string>Flurry</string></dict></plist>");
		int from = MobclickAgent.records().size();
		assertEquals("true", app.call("analysis_is_support").toString());
		app.call("analysis_app_resumed");
		app.call("analysis_send_event", "start");
		assertNull(app.call("analysis_get_onlineParam", "welcome_text"));
		app.call("analysis_show_feedback");
		assertEquals(0, newRecords(from).size());
		assertNull(app.nextStartedActivity());
	}
}
