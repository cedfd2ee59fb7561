/* Stand-in for the Umeng feedback SDK's screen (an outside service that cannot be had): a plain
 * activity that shows the word "Feedback". */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Feedback");
		setContentView(text);
	}
}
