/* Part of the stand-ins for the AdMob, Baidu and Domob ad SDKs (ad services that cannot be had
 * here): a load is answered on the main thread, ready when the network's id is given and no fill
 * when it is empty; the ad shown is a plain full-screen panel with a Close button. */
package adnetworks;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandInScreen {

	public static void answer(String id, Runnable ready, Runnable failed) {
		new Handler(Looper.getMainLooper()).post((id != null && !id.isEmpty()) ? ready : failed);
	}

	public static void show(Activity act, String network, final Runnable onClose) {
		final FrameLayout screen = new FrameLayout(act);
		screen.setBackgroundColor(Color.rgb(32, 48, 64));
		TextView label = new TextView(act);
		label.setText(network + " interstitial");
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		Button close = new Button(act);
		close.setText("Close");
		close.setTag("close");
		close.setOnClickListener(v -> {
			((ViewGroup) screen.getParent()).removeView(screen);
			onClose.run();
		});
		screen.addView(label, new FrameLayout.LayoutParams(-1, -1));
		screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
		act.addContentView(screen, new ViewGroup.LayoutParams(-1, -1));
	}
}
