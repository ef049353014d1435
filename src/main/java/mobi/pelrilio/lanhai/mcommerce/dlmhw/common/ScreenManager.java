/*
 * Keeps one process-wide, lazily created stack of activities. Screens push themselves onto it, and
 * popAllActivity empties the whole stack, finishing each one that is still live.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import java.util.Stack;

import android.app.Activity;

/**
 * 界面栈管理
 */
public class ScreenManager {
	private static ScreenManager instance = null;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public synchronized static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	// 入栈
	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	// 关闭所有界面
	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Null entries and ones already finishing are dropped without a second finish call.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
