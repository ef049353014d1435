/*
 * Opens or creates a SQLite database file on external storage under the package name, company_code
 * and root_directory_database folders, and creates them on demand.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

/**
 * SQLite数据库操作实现类(SD卡)
 */
public class SdcardSqlDataOperator implements SqlDataOperator {
	
	/**
	 * 类名
	 */
	private static final String TAG = "SdcardSqlDataOperator";
	
	/**
	 * 打开或创建数据库
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(Context context, String dbname) {
		SQLiteDatabase database = null;
		try {
			// With no card or no package name, no database is opened and null is returned.
			if(!CustomFunction.sdcardIsAvailable()) {
				return database;
			}
			String packagename = CustomFunction.getPackageName(context);
			if(packagename == null) {
				return database;
			}
			/*外部存储目录*/
			File path = new File(Environment.getExternalStorageDirectory(), 
					String.format("%s/%s/%s", packagename, context.getString(R.string.company_code), 
					context.getString(R.string.root_directory_database)));
			if(!path.exists()) {
				path.mkdirs();
			}
			// A failed mkdirs leaves the path missing, so nothing opens. Exceptions are printed
			// and also give null.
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
