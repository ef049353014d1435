/*
 * Saves a list of records to local storage on a background thread, into the table named by the
 * first value passed to execute. Older records are deleted first, but only when a delete value is
 * given and it differs from the no-data message. Any failure is printed and the task still
 * finishes.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

public class AsyncCacheData extends AsyncTask<String, Integer, Void> {

	private Context mContext = null;
	private String mDelete = null;
	private List<HashMap<String, String>> mList = null;
	private String[] mFieldArray = null;
	private int[] mImgSize = null;

	public AsyncCacheData(Context context, String delete, List<HashMap<String, String>> list, String[] fieldArray, int[] imgSize) {
		mContext = context;
		mDelete = delete;
		mList = list;
		mFieldArray = fieldArray;
		mImgSize = imgSize;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {

			// The no-data message marks a response with nothing to delete, so it is never passed
			// on as a delete value.
			if (mDelete != null && !mContext.getString(R.string.no_data_msg).equals(mDelete)) {
				CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(), params[0], mDelete, mImgSize);
			}

			CustomFunction.saveData(mContext, OperateMode.getSqlDataOperator(), params[0], mList, mFieldArray, mImgSize);

		} catch (Exception e) {

			System.out.print(String.format("%s:%s---->%s", "AsyncCacheData", "doInBackground", e.getMessage()));
		}
		return null;
	}

}
