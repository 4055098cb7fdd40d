package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.ixnonex.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as Android's launcher would, under Robolectric: the launcher intent that the
 * manifest declares opens AppActivity, with the SDK's backend stand-in running on loopback.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Launches the activity that the manifest names for the launcher and brings it up. */
	public static AppActivity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher entry is taken from the manifest rather than naming AppActivity. The class
		// it names must be AppActivity or a subclass, or asSubclass throws ClassCastException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends AppActivity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(AppActivity.class);
		// setup() runs create, start, resume and visible, as a real launch would.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		// The server must be up before the launch. It is stopped in finally even when an assertion
		// fails, so its port is freed.
		BackendServer server = BackendServer.start();
		try {
			AppActivity activity = launch();
			int orientation = activity.getRequestedOrientation();
			System.out.println("AppActivity is up; backend stand-in on 127.0.0.1:" + server.port()
					+ "; requested orientation: "
					+ (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? "sensor landscape"
							: "sensor portrait"));
			assertFalse(activity.isFinishing());
			// The printed line reports the orientation the activity actually requested; only
			// sensor landscape passes.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, orientation);
		} finally {
			server.stop();
		}
	}
}
