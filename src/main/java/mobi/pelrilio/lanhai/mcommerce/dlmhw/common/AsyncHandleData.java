/*
 * Runs one data request off the UI thread and passes the parsed result to a DataHandlerCallBack.
 * Network state, terminal number and location are read from preferences when the task is built.
 * Online, it posts to the server with a path made from these values and retries on timeouts.
 * Offline, it reads cached rows, or reports a disconnection. Errors and messages are wrapped in a
 * one-item XML reply, so onPostExecute parses them with the same code as real data. That code
 * shows a toast, reports empty data, or hands the rows to the callback and caches them in the
 * background.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

/**
 * The callback is called on both sides of the request: initProgressBar before it, then
 * hideProgressBar, handleEmptyData or handleData after it.
 */
public class AsyncHandleData extends AsyncTask<HashMap<String, String>, Integer, String> {

	/**
	 * Wraps one systemMessage as a single item, so it reaches successHandler with allcount 1.
	 */
	private static final String RESULT_FORMAT = "<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>";
	private Context mContext = null;
	private String mActionUrl = null;
	private DataHandlerCallBack mCallBack = null;
	private String mTablename = null;
	private String[] mFieldArray = null;
	private int[] mImgSize = null;
	/**
	 * Read once from preferences in initData, so a change in connectivity after construction does
	 * not affect this task.
	 */
	private boolean mNetworkAvailable = true;
	private boolean mIsForeground = false;
	/**
	 * The retry helper receives a copy of this value, so the field stays 3 and every task starts
	 * with the same retry budget.
	 */
	private int counter = 3;
	/**
	 * 请求路径参数
	 */
	private String mApitype = null;
	/**
	 * 移动终端硬件号
	 */
	private String mSn = null;
	/**
	 * 移动终端纬度
	 */
	private String mLatitude = null;
	/**
	 * 移动终端经度
	 */
	private String mLongitude = null;

	/**
	 * initData runs here, on the calling thread, so preferences are read before execute is called.
	 */
	public AsyncHandleData(Context context, String actionUrl, DataHandlerCallBack callBack, String tablename, String[] fieldArray, int[] imgSize, boolean isForeground) {
		this.mContext = context;
		this.mActionUrl = actionUrl;
		this.mCallBack = callBack;
		this.mTablename = tablename;
		this.mFieldArray = fieldArray;
		this.mImgSize = imgSize;
		this.mIsForeground = isForeground;
		initData();
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground.
		mCallBack.initProgressBar();
	}

	@Override
	protected String doInBackground(HashMap<String, String>... params) {

		String result = "";
		try {

			if (mNetworkAvailable) {

				String curVersion = CustomFunction.getversionName(this.mContext);

				// Latitude and longitude are never null after initData, so only a missing terminal
				// number or version name blocks the request, leaving an empty result.
				if (this.mSn != null && curVersion != null && this.mLatitude != null && this.mLongitude != null) {

					// Longitude comes before latitude. For example, terminal "A1", version "2.0"
					// and both coordinates "0" give "/00000000000000/A1/ver1.2.0/0/0/xml".
					this.mApitype = String.format("/%s/%s/%s/%s/%s%s", "00000000000000", this.mSn, String.format("ver1.%s", curVersion), this.mLongitude, this.mLatitude, "/xml");

					result = new DataAccess(this.mContext).handlerByHttpPostRequest(params[0], this.mApitype, this.mActionUrl);
				}

			} else {

				// The cache is used only when both a table and its fields were given; otherwise a
				// disconnection flag is wrapped so that onPostExecute shows the disconnection
				// message.
				if (this.mTablename != null && this.mFieldArray != null) {
					result = new DataAccess(mContext, mTablename).handlerByCacheData(params[0], this.mActionUrl);
				} else {
					result = String.format(RESULT_FORMAT, CustomFunction.DISCONNECTION_FLAG);
				}
			}

		} catch (Exception exp) {

			System.out.println(String.format("%s:%s-->%s", "AsyncHandleData", "doInBackground", String.format("%s:%s", exp.getClass().getName(), exp.getMessage())));

			// The exception becomes an integer flag that showToast later turns into a message;
			// only an online request is retried.
			int errorFlag = CustomFunction.setExceptionFlag(exp);

			result = String.format(RESULT_FORMAT, errorFlag);

			if (mNetworkAvailable) {
				result = repeatGetData(mContext, errorFlag, counter, result, params);
			}

		} finally {

			// The caller's parameter maps are emptied after the request, including after retries,
			// so they cannot be reused for another execute.
			for (HashMap<String, String> hp : params) {
				if (hp != null && !hp.isEmpty()) {
					hp.clear();
				}
			}

			System.out.println(result);
		}
		return result;

	}

	/**
	 * Retries only timeout flags. The check runs before the decrement, so a count of 3 allows
	 * retries at 3, 2, 1 and 0: up to four more attempts after the first. Each failure recurses
	 * with the lowered count, and the last error reply is returned.
	 */
	private String repeatGetData(Context context, int errorFlag, int counter, String result, HashMap<String, String>... params) {

		if (errorFlag == CustomFunction.SOCKET_TIMEOUT_EXCEPTION || errorFlag == CustomFunction.CONNECTION_TIMEOUT_EXCEPTION) {

			if (counter >= 0) {

				System.out.println(--counter);
				try {

					// mApitype is set only once the request path has been built; if the failure
					// came earlier, no retry is sent and the error reply stays.
					if (this.mApitype != null) {
						result = new DataAccess(context).handlerByHttpPostRequest(params[0], this.mApitype, this.mActionUrl);
					}

				} catch (Exception exp) {

					errorFlag = CustomFunction.setExceptionFlag(exp);

					result = String.format(RESULT_FORMAT, errorFlag);

					result = repeatGetData(context, errorFlag, counter, result, params);
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		// The XML is parsed into a list and a page position, and the handler below is called with
		// them.
		CustomFunction.getData(mContext, result, new XmlHandlerCallBack() {

			@Override
			public void successHandler(String delete, int nowpage, int singlepage, int allcount, List<HashMap<String, String>> list) {

				// An empty or null list calls no callback method at all.
				if (list != null && !list.isEmpty()) {

					// A one-item reply may be a wrapped system message, so only that count is
					// inspected; any other count is treated as data.
					switch (allcount) {

					case 1:

						try {

							HashMap<String, String> data = list.get(0);

							if (data.containsKey("systemMessage")) {

								// A whole number is an error flag from RESULT_FORMAT. The no-data
								// message goes to handleEmptyData, and any other text is treated
								// as a server message.
								if (CustomFunction.validInput(data.get("systemMessage"), "^-?\\d+$")) {

									mCallBack.hideProgressBar();

									showToast(Integer.parseInt(data.get("systemMessage")), mIsForeground);

								} else if (mContext.getString(R.string.no_data_msg).equals(data.get("systemMessage"))) {

									mCallBack.handleEmptyData();

								} else {

									mCallBack.hideProgressBar();

									showToast(data.get("systemMessage"), mIsForeground);
								}

							} else {

								// Rows are cached only when they came from the network, so rows
								// read offline are never written back.
								if (mNetworkAvailable && mTablename != null && mFieldArray != null) {
									new AsyncCacheData(mContext, delete, list, mFieldArray, mImgSize).execute(mTablename);
								}

								mCallBack.handleData(delete, nowpage, singlepage, allcount, list);

								mCallBack.hideProgressBar();

							}
						} catch (Exception e) {
							System.out.print(String.format("%s:%s---->%s", "AsyncHandleData", "onPostExecute:successHandler", e.getMessage()));
						}

						break;

					default:

						if (mNetworkAvailable && mTablename != null && mFieldArray != null) {
							new AsyncCacheData(mContext, delete, list, mFieldArray, mImgSize).execute(mTablename);
						}

						mCallBack.handleData(delete, nowpage, singlepage, allcount, list);

						mCallBack.hideProgressBar();
						break;
					}

				}
			}
		});
	}

	/**
	 * Only text equal to the server exception message shows a toast in the foreground; any other
	 * text shows nothing.
	 */
	private void showToast(String errorStr, boolean isForeground) {

		if (isForeground) {

			if (mContext.getString(R.string.server_exception_msg).equals(errorStr))
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.server_remote_exception), Toast.LENGTH_SHORT).show();

		} else {

			System.out.println(String.format("%s:%s---->%s", "AsyncHandleData", "showToast", mContext.getString(R.string.server_remote_exception)));

		}
	}

	/**
	 * A flag that matches none of the six cases shows nothing in the foreground and prints nothing
	 * in the background.
	 */
	private void showToast(int errorFlag, boolean isForeground) {

		if (isForeground) {

			switch (errorFlag) {

			case CustomFunction.DISCONNECTION_FLAG:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.disconnection_msg), Toast.LENGTH_SHORT).show();
				break;
			case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.dataaccess_socket_timeout_exception), Toast.LENGTH_SHORT).show();
				break;
			case CustomFunction.UNKOWN_HOST_EXCEPTION:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.dataaccess_server_unknownHostException), Toast.LENGTH_SHORT).show();
				break;
			case CustomFunction.OTHER_EXCEPTION:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.dataaccess_error), Toast.LENGTH_SHORT).show();
				break;
			case CustomFunction.IO_EXCEPTION:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.dataaccess_io_err), Toast.LENGTH_SHORT).show();
				break;
			case CustomFunction.CLIENT_PROTOCOL_ERROR:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.dataaccess_clientprotocol_error), Toast.LENGTH_SHORT).show();
				break;
			}

		} else {

			switch (errorFlag) {
			case CustomFunction.DISCONNECTION_FLAG:
				System.out.println(String.format("%s:%s---->%s", "AsyncHandleData", "showToast", mContext.getString(R.string.disconnection_msg)));
				break;
			case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
				System.out.println(String.format("%s:%s---->%s", "AsyncHandleData", "showToast", mContext.getString(R.string.dataaccess_socket_timeout_exception)));
				break;
			case CustomFunction.UNKOWN_HOST_EXCEPTION:
				System.out.println(String.format("%s:%s---->%s", "AsyncHandleData", "showToast", mContext.getString(R.string.dataaccess_server_unknownHostException)));
				break;
			case CustomFunction.OTHER_EXCEPTION:
				System.out.println(String.format("%s:%s---->%s", "AsyncHandleData", "showToast", mContext.getString(R.string.dataaccess_error)));
				break;
			case CustomFunction.IO_EXCEPTION:
				System.out.println(String.format("%s:%s---->%s", "AsyncHandleData", "showToast", mContext.getString(R.string.dataaccess_io_err)));
				break;
			case CustomFunction.CLIENT_PROTOCOL_ERROR:
				System.out.println(String.format("%s:%s---->%s", "AsyncHandleData", "showToast", mContext.getString(R.string.dataaccess_clientprotocol_error)));
				break;
			}
		}
	}

	/**
	 * The "mcommerce" preferences supply network state, terminal number and location; missing
	 * coordinates default to "0" so the request path can still be built.
	 */
	private void initData() {

		SharedPreferences sharedPreferences = mContext.getSharedPreferences("mcommerce", Context.MODE_PRIVATE);

		mNetworkAvailable = CustomFunction.getNetworkState(sharedPreferences);

		this.mSn = CustomFunction.getPreferencesValue(sharedPreferences, "sn");

		this.mLatitude = CustomFunction.getPreferencesValue(sharedPreferences, "latitude");

		this.mLongitude = CustomFunction.getPreferencesValue(sharedPreferences, "longitude");

		if (this.mLatitude == null) {
			this.mLatitude = "0";
		}

		if (this.mLongitude == null) {
			this.mLongitude = "0";
		}

	}

}
