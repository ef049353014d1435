/*
 * Checks how the image loaders use a shared SoftReference cache and how they handle downloads that
 * are cut short, with external storage marked mounted. The cache tests load an image, clear its
 * entry as the collector would, then load it again into a new ImageView. They expect the refilled
 * cache entry to be the drawable shown as that view's background. The last test swaps the stub
 * server for one that truncates every reply and expects the company directory to stay empty.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadersTest {

	private static final String IMAGE = "a.png";

	private static Context online() throws Exception {
		// Storage is marked mounted before the context is made, since these tests expect images
		// written to the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return TestSupport.online("sn1");
	}

	/**
	 * Puts a server in the stub's place that answers every request with the start of a longer body
	 * and then drops the connection; closing it starts the stub again.
	 */
	public static AutoCloseable droppingServer() throws Exception {
		ContentServer.stop();
		// Binds the stub's own port so the app's requests reach this server instead.
		final ServerSocket server = new ServerSocket(ContentServer.DEFAULT_PORT, 50, InetAddress.getByName("127.0.0.1"));
		final Thread thread = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					// A single read drains the request, up to 8192 bytes, before answering.
					socket.getInputStream().read(new byte[8192]);
					// Content-Length promises 4096 bytes but only 10 are sent, so every client
					// sees a truncated body.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n0123456789".getBytes("US-ASCII"));
					// A linger of zero makes close reset the connection instead of ending it
					// normally.
					socket.setSoLinger(true, 0);
					socket.close();
				}
			} catch (IOException closed) {
			}
		});
		thread.start();
		// The socket must be closed before join, or the thread would wait in accept forever; the
		// stub is started again only after that.
		return () -> {
			server.close();
			thread.join();
			ContentServer.start(ContentServer.DEFAULT_PORT);
		};
	}

	@Test
	public void clearedCacheEntryIsFetchedAgain() throws Exception {
		Context context = online();
		HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
		new AsyncGetImg(context, new ImageView(context), cache, R.drawable.icon, 80, 60).execute(IMAGE);
		TestSupport.settle();
		cache.get(IMAGE).clear(); // as the collector does under memory pressure
		ImageView view = new ImageView(context);
		new AsyncGetImg(context, view, cache, R.drawable.icon, 80, 60).execute(IMAGE);
		TestSupport.settle();
		// assertSame holds only if the second load refilled the cleared entry and set that same
		// drawable as the view's background.
		assertSame(cache.get(IMAGE).get(), view.getBackground());
	}

	@Test
	public void clearedCacheEntryIsReadFromTheCardAgain() throws Exception {
		Context context = online();
		// downloadImages puts the image on the card first, so both loads in this test read it from
		// there.
		CustomFunction.downloadImages(context, "/", IMAGE, 80, 60);
		HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
		new AsyncGetImgFromSdcard(context, new ImageView(context), cache, 80, 60, R.drawable.icon).execute(IMAGE);
		TestSupport.settle();
		cache.get(IMAGE).clear();
		ImageView view = new ImageView(context);
		new AsyncGetImgFromSdcard(context, view, cache, 80, 60, R.drawable.icon).execute(IMAGE);
		TestSupport.settle();
		assertSame(cache.get(IMAGE).get(), view.getBackground());
	}

	@Test
	public void droppedDownloadsLeaveNoPartFile() throws Exception {
		Context context = online();
		// try-with-resources puts the stub server back even when an assertion fails inside.
		try (AutoCloseable dropping = droppingServer()) {
			new AsyncGetImg(context, new ImageView(context), new HashMap<String, SoftReference<Drawable>>(), R.drawable.icon, 80, 60)
					.execute(IMAGE);
			// Three paths hit the dropping server: AsyncGetImg, AsyncImageLoader and a direct
			// downloadImages, which must throw IOException.
			new AsyncImageLoader(context, 80, 60).loadDrawable("b.png", (drawable, url) -> {
			});
			TestSupport.settle();
			try {
				CustomFunction.downloadImages(context, "/", "c.png", 80, 60);
				fail();
			} catch (IOException expected) {
			}
		}
		File dir = CustomFunction.createDirectory(context, context.getString(R.string.company_code));
		// None of the three cut-short downloads may leave a file behind in the company directory.
		assertArrayEquals(new String[0], dir.list());
	}
}
