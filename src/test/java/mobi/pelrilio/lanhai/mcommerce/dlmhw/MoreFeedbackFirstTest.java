/*
 * Submits the MoreFeedbackFirst form and checks on the stub ContentServer what was stored. Filled
 * content is posted with its name, contact and category, and a success toast follows. Blank
 * content gets a toast and nothing posted.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MoreFeedbackFirstTest {

	/**
	 * Fills content, name and contact, taps submit and settles, so each caller reads the finished
	 * result.
	 */
	private MoreFeedbackFirst submit(String content) throws Exception {
		TestSupport.online("sn1");
		MoreFeedbackFirst screen = Robolectric.buildActivity(MoreFeedbackFirst.class).setup().get();
		((EditText) screen.findViewById(R.id.etcontent)).setText(content);
		((EditText) screen.findViewById(R.id.etname)).setText("王先生");
		((EditText) screen.findViewById(R.id.etcontact)).setText("13800000000");
		screen.findViewById(R.id.btnsubmit).performClick();
		TestSupport.settle();
		return screen;
	}

	@Test
	public void feedbackIsPostedAndKeptByTheServer() throws Exception {
		// The size before submitting is where the new entry lands, which works even after earlier
		// tests have posted feedback.
		int before = ContentServer.feedback().size();
		MoreFeedbackFirst screen = submit("希望增加夜间模式");
		Map<String, String> kept = ContentServer.feedback().get(before);
		assertEquals("希望增加夜间模式", kept.get("content"));
		assertEquals("王先生", kept.get("person"));
		assertEquals("13800000000", kept.get("telephone"));
		// The screen always posts category "-2"; no field on the form sets it.
		assertEquals("-2", kept.get("category"));
		assertEquals(screen.getString(R.string.more_feedback_first_button_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.initloading).getVisibility());
	}

	@Test
	public void emptyContentIsRefusedWithAToast() throws Exception {
		int before = ContentServer.feedback().size();
		// Whitespace-only content counts as empty. The unchanged size shows nothing reached the
		// server.
		MoreFeedbackFirst screen = submit("  ");
		assertEquals(screen.getString(R.string.more_feedback_first_content_empty_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(before, ContentServer.feedback().size());
	}
}
