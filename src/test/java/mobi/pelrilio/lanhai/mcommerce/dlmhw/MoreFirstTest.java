/*
 * Covers the update check and exit in MoreFirst. A newer server version offers a download, shows a
 * progress dialog, then offers to install the saved apk through an ACTION_VIEW intent. A dropped
 * download leaves no file and no install offer. An equal version or an unreachable server each
 * gives its toast, and confirming exit finishes every open screen.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ImageLoadersTest;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MoreFirstTest {

	/**
	 * Goes online, opens MoreFirst, taps check-update and settles, so the dialog or toast is ready
	 * for the caller.
	 */
	private MoreFirst checkUpdate() throws Exception {
		TestSupport.online("sn1");
		MoreFirst more = Robolectric.buildActivity(MoreFirst.class).setup().get();
		more.findViewById(R.id.laycheckupdate).performClick();
		TestSupport.settle();
		return more;
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	@Test
	public void newerUpdateDownloadsTheApkAndAsksToInstall() throws Exception {
		// Storage is marked mounted before the apk is saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		checkUpdate();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，确定下载吗？", shadowOf(offer).getMessage().toString());
		confirm(offer);

		// The download shows a ProgressDialog, and the latest alert after it is the install offer.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载已完成，确定安装吗？", shadowOf(install).getMessage().toString());
		confirm(install);

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The apk path is taken from the intent's data. The file must sit under ec001 with the 2.0
		// version in its name and must not be empty.
		File apk = new File(intent.getData().getPath());
		assertTrue(apk.getPath().endsWith("/ec001/ec001-2.0.apk"));
		assertTrue(apk.length() > 0);
	}

	@Test
	public void droppedApkDownloadIsRemovedAndNotOfferedForInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoreFirst more = checkUpdate();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The download runs while ImageLoadersTest.droppingServer is in effect. try-with-resources
		// closes it before the checks.
		try (AutoCloseable dropping = ImageLoadersTest.droppingServer()) {
			confirm(offer);
		}
		// the download's progress dialog is the last one: no offer to install
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// File.list returns null when the directory is missing, so this passes only if ec001
		// exists and holds no files.
		assertArrayEquals(new String[0],
				new File(Environment.getExternalStorageDirectory(), more.getPackageName() + "/ec001").list());
	}

	@Test
	public void updateNotNewerGivesTheLatestVersionToast() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Reporting 2.0 as the installed version name, the version the first test downloads, leads
		// to the latest-version toast instead of an offer.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.0";
		MoreFirst more = checkUpdate();
		assertEquals("已是最新版本，无需更新！", ShadowToast.getTextOfLatestToast());
		assertEquals(android.view.View.GONE, more.findViewById(R.id.initloading).getVisibility());
	}

	@Test
	public void unreachableUpdateServerGivesTheErrorToast() throws Exception {
		TestSupport.online("sn1");
		// The finally block restarts the server on DEFAULT_PORT so later tests can still reach it,
		// even if building the screen throws.
		ContentServer.stop();
		try {
			MoreFirst more = Robolectric.buildActivity(MoreFirst.class).setup().get();
			more.findViewById(R.id.laycheckupdate).performClick();
			TestSupport.settle();
		} finally {
			ContentServer.start(ContentServer.DEFAULT_PORT);
		}
		assertEquals("出错啦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitConfirmClosesEveryRegisteredScreen() throws Exception {
		TestSupport.online("sn1");
		MainFirst main = Robolectric.buildActivity(MainFirst.class).setup().get();
		GridView menu = (GridView) main.findViewById(R.id.gvmenu);
		// getChildAt(4) relies on setup having laid out the grid. Entry 4 hosts the MoreFirst tab.
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		Activity more = main.getLocalActivityManager().getActivity("MoreFirst");
		more.findViewById(R.id.layfeedback).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The feedback screen is built from the started intent, giving a third open screen outside
		// the tab host.
		Activity feedback = Robolectric.buildActivity(MoreFeedbackFirst.class, next).setup().get();

		more.findViewById(R.id.btnexit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.exit_msg), shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		// Confirming exit must finish all three screens, including the one started outside the tab
		// host.
		assertTrue(main.isFinishing() && more.isFinishing() && feedback.isFinishing());
	}
}
