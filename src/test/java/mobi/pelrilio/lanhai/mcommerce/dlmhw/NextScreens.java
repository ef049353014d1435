package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.robolectric.Shadows.shadowOf;

import java.util.TreeSet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the screen a test's activity started back in a short form.
 */
final class NextScreens {

	private NextScreens() {
	}

	/** The next started screen as "simpleName key=value ..." (extras sorted), or null. */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		String name = intent.getComponent().getClassName();
		StringBuilder text = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				text.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		return text.toString();
	}
}
