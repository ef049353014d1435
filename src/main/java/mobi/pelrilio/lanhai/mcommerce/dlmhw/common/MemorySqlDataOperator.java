/*
 * Opens or creates a SQLite database file in the app's internal files folder, under
 * company_code/root_directory_database, and creates the folders on demand.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

/**
 * SQLite数据库操作实现类(内存)
 */
public class MemorySqlDataOperator implements SqlDataOperator {
	
	/**
	 * 类名
	 */
	private static final String TAG = "MemorySqlDataOperator";
	
	/**
	 * 打开或创建数据库
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(Context context, String dbname) {
		SQLiteDatabase database = null;
		try {
			/*内存目录*/
			File path = new File(context.getFilesDir(), 
					String.format("%s/%s", context.getString(R.string.company_code), 
					context.getString(R.string.root_directory_database)));
			// If mkdirs fails, the path is not a directory, nothing is opened and null is
			// returned.
			if(!path.exists()) {
				path.mkdirs();
			}
			if(path != null && path.isDirectory()) {
				File database_file = new File(path, dbname);//数据库文件
				database = SQLiteDatabase.openOrCreateDatabase(database_file, null);
			}
		} catch(Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "openOrCreateDatabase", 
					e.getMessage()));
		}
		return database;
	}
	
}
