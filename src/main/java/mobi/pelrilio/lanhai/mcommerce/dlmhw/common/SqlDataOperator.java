/*
 * Contract for opening or creating a named SQLite database with a given Context.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLite数据库操作接口
 */
public interface SqlDataOperator {
	SQLiteDatabase openOrCreateDatabase(Context context, String dbname);
}
