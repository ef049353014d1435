package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.robolectric.Shadows.shadowOf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.TreeSet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the next screens (newsFirst, productListFirst, buyDetailsFirst, ...) that other
 * issues still keep out of compilation: the home tabs open them by Class.forName, so each name
 * gets an empty class in a folder added at the end of the Robolectric class loader's path. A
 * compiled screen of the same name comes earlier on that path and is found instead. Also reads
 * the started intent back in a short form.
 */
final class NextScreens {

	private NextScreens() {
	}

	static void standIn(String... names) throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "next-screens");
		for (String name : names) {
			String internal = "mobi/pelrilio/lanhai/mcommerce/dlmhw/" + name;
			File file = new File(dir, internal + ".class");
			file.getParentFile().mkdirs();
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
				out.writeInt(0xCAFEBABE);
				out.writeShort(0);
				out.writeShort(52);
				out.writeShort(5); // constant pool: #1 name, #2 class #1, #3 super name, #4 class #3
				out.writeByte(1);
				out.writeUTF(internal);
				out.writeByte(7);
				out.writeShort(1);
				out.writeByte(1);
				out.writeUTF("java/lang/Object");
				out.writeByte(7);
				out.writeShort(3);
				out.writeShort(0x21); // public super
				out.writeShort(2);
				out.writeShort(4);
				out.writeLong(0); // no interfaces, fields, methods or attributes
			}
		}
		ClassLoader loader = NextScreens.class.getClassLoader();
		Class<?> type = loader.getClass();
		while (!type.getSimpleName().equals("SandboxClassLoader")) {
			type = type.getSuperclass();
		}
		Method addURL = type.getDeclaredMethod("addURL", URL.class);
		addURL.setAccessible(true);
		addURL.invoke(loader, dir.toURI().toURL());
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
