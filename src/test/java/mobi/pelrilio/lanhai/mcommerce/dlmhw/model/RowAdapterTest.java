package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import static mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.YPbuyFirst;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.YPproductFirst;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.memberListFirst;

/** The list adapters' recycled rows and their images, on the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class RowAdapterTest {

	@Before
	public void online() throws Exception {
		Context context = TestSupport.online("sn8");
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		TestSupport.settle();
		// mounted after the database (whose store is picked once a run) for the image loader's copies
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Gives the top row shown a new image name and lays the list out again, leaving images to load. */
	private static ImageView rebind(ListView list, int imageId, String imgname) {
		((HashMap<String, String>) list.getItemAtPosition(list.getFirstVisiblePosition())).put("imgname", imgname);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		return (ImageView) list.getChildAt(0).findViewById(imageId);
	}

	/** The top row shows an image still loading, then an item with no picture: the late image stays out. */
	private static void assertLateImageMissesTheRecycledRow(ListView list, int imageId, String image) {
		ImageView first = rebind(list, imageId, image);
		ImageView recycled = rebind(list, imageId, list.getContext().getString(R.string.no_pic));
		assertEquals(first, recycled);
		TestSupport.settle();
		assertEquals(R.drawable.member_list_first_item_defaultimg, shadowOf(recycled.getBackground()).getCreatedFromResId());
	}

	@Test
	public void recycledRowWithoutPictureKeepsTheDefaultImage() {
		assertLateImageMissesTheRecycledRow((ListView) start(YPbuyFirst.class, "link", "5001").findViewById(R.id.lvbuylist),
				R.id.showimg, "b3001b.jpg");
		assertLateImageMissesTheRecycledRow((ListView) start(YPproductFirst.class, "link", "5001").findViewById(R.id.lvproducts),
				R.id.productimg, "p2001b.jpg");
		assertLateImageMissesTheRecycledRow((ListView) start(memberListFirst.class, "link", "21", "title", "水产海鲜")
				.findViewById(R.id.lvcompany), R.id.companylogo, "m5002b.jpg");
	}
}
