package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ContentServer;

/**
 * Test helpers: the stub content server, the app's preferences and the AsyncTask executor.
 */
public final class TestSupport {

	private static PausedExecutorService executor;

	private TestSupport() {
	}

	/** Starts the stub server once, routes AsyncTasks to a paused executor and sets the preferences. */
	public static Context online(String sn) throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return network(true, sn);
	}

	/** Sets the network flag and the client serial number that AsyncHandleData reads. */
	public static Context network(boolean available, String sn) {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor = context.getSharedPreferences("mcommerce", Context.MODE_PRIVATE).edit();
		editor.putBoolean("networkavailable", available);
		if (sn != null) {
			editor.putString("sn", sn);
		}
		editor.commit();
		return context;
	}

	/** Runs background tasks and main-looper work until neither has anything left. */
	public static void settle() {
		for (int i = 0; i < 50; i++) {
			int ran = executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (ran == 0 && !executor.hasQueuedTasks()) {
				return;
			}
		}
	}

	/** Starts a screen with string extras (name, value, ...) and lets it fetch from the stub. */
	public static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}
}
