/*
 * Checks a server for a newer build of the app and, if the user agrees, downloads the package and
 * opens the installer. launchUpdate starts AsyncCheckVersion. Its background step fetches update
 * XML, retrying after timeouts, and returns either the body or a negative error code as a string.
 * Its main-thread step either reports the code or parses the XML, compares versions and shows a
 * confirm dialog. Confirming starts AsyncDownloadApk, which streams the package to external
 * storage behind a progress dialog and then offers to install it. The shared fields mSwitcher and
 * mFileName link the download loop to the cancel button and to the install step.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Xml;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the context and soft code given at construction. Each launchUpdate call creates a new
 * check task, while every download it starts shares mSwitcher and mFileName.
 */
public class AppCheckUpdate {

	// URL format
	private static final String URL_FORMAT = "%s/api/update/?apptype=0&appid=%s.shop.example";

	// Default charset
	private static final String DEFAULT_CHARSET = "UTF-8";

	// Error codes of the version check
	private static final int CLIENT_PROTOCOL_ERROR = -1, IO_EXCEPTION = -2,
			OTHER_EXCEPTION = -3, UNKOWN_HOST_EXCEPTION = -4,
			SOCKET_TIMEOUT_EXCEPTION = -5, CONNECTION_TIMEOUT_EXCEPTION = -6,
			UNAVAILABLE_NETWORK = -8;

	// Toast Msg
	private static final String UNAVAIABLE_UPDATE_MSG = "已是最新版本，无需更新！",
			NETWORK_UNAVAILABLE_MSG = "网络不可用！", CONNECTION_TIMEOUT_MSG = "链接超时！",
			ERROR_MSG = "出错啦！";

	// Dialog Msg
	private static final String PROGRESS_DIALOG_TITLE = "应用下载",
			ALERT_BUILDER_TITLE = "版本检测",
			ALERT_BUILDER_MUST_UPDATE = "检测到更新，此次更新必须安装，否则有可能影响正常使用，确定下载吗？",
			ALERT_BUILDER_MAY_UPDATE = "检测到新版本，确定下载吗？",
			ALERT_BUILDER_INSTALL_TITLE = "安装提醒",
			ALERT_BUILDER_INSTALL_MSG = "下载已完成，确定安装吗？", BUTTON_CONFIRM = "确定",
			BUTTON_CANCEL = "取消", CANCEL_DOWNLOADING = "取消下载";

	// Log Tips Msg
	private static final String TAG = "AppCheckUpdate";

	// Private Variable
	private Context mContext = null;
	/**
	 * The cancel button clears this flag on the main thread, and downloadApk polls it once per
	 * chunk on the background thread; volatile makes that write visible there.
	 * AsyncDownloadApk.onPreExecute sets it back to true.
	 */
	private volatile boolean mSwitcher = true;
	/**
	 * mSoftcode fills the request URL and names the download folder. downloadApk sets mFileName
	 * from the URL's last segment, and installApk reads it later, so both calls refer to the same
	 * file.
	 */
	private String mSoftcode = null, mFileName = null;

	// Constructor
	public AppCheckUpdate(Context context, String softcode) {
		this.mContext = context;
		this.mSoftcode = softcode;
	}

	/**
	 * Runs the check without a loading view; isForeground decides whether results and errors
	 * appear as toasts or are only printed.
	 */
	public void launchUpdate(boolean isForeground) {
		// start the AsyncTask
		new AsyncCheckVersion(mContext, null, isForeground)
				.execute(new String[] { mSoftcode });
	}

	/**
	 * Same as the other overload, but in foreground mode initloading is shown while the check runs
	 * and hidden when the result arrives.
	 */
	public void launchUpdate(LinearLayout initloading, boolean isForeground) {
		// start the AsyncTask
		new AsyncCheckVersion(mContext, initloading, isForeground)
				.execute(new String[] { mSoftcode });
	}

	// Requests the update information for the given soft code
	@SuppressWarnings("deprecation")
	private String HandlerByHttpGetRequest(String softcode) throws Exception {
		// Stays "" when the server answers with anything but 200. "" does not match the integer
		// pattern in onPostExecute, so it goes to the XML parser.
		String resultdata = "";
		HttpGet getRequest = null;
		HttpClient httpClient = null;

		try {

			// With no network no request is made and "-8" is returned, which onPostExecute turns
			// into the network toast.
			if (networkIsAvaiable(mContext) == true) {

				// Create GET request to obtain data
				getRequest = new HttpGet(String.format(URL_FORMAT, mContext.getString(R.string.update_server_address), softcode));

				// Both timeouts are 10 seconds. A timeout surfaces as an exception that
				// doInBackground maps to -5 or -6 and then retries.
				HttpParams httpParams = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is
				// established
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);

				// Set the default socket timeout (SO_TIMEOUT) in milliseconds
				// which is the timeout for waiting for data
				HttpConnectionParams.setSoTimeout(httpParams, 10000);

				// Create an HttpClient with the given parameters
				httpClient = new DefaultHttpClient(httpParams);

				// HTTP GET method
				HttpResponse getResponse = httpClient
						.execute(getRequest);

				// Only a 200 response has its body read, decoded as UTF-8.
				if (getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// read the update information from the response
					resultdata = EntityUtils.toString(getResponse.getEntity(),
							DEFAULT_CHARSET);
				}

			} else {
				resultdata = String.valueOf(UNAVAILABLE_NETWORK);
			}

		} finally {
			// Will unconditionally close the HTTP connection and release
			// resources
			if (getRequest != null && !getRequest.isAborted())
				getRequest.abort();

			// When HttpClient instance is no longer needed, shut down the
			// connection manager to ensure immediate deallocation of all system
			// resources
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		// Exceptions are not caught here; they reach the caller after the finally block has
		// released the connection.
		return resultdata;
	}

	// Parses the update XML into a list of item maps and hands it to the
	// callback
	private void getData(final Context context, String xmlData,
			AppUpdateXmlHandlerCallBack handlerCallBack) {
		// Declared outside the inner try so the outer finally can close the reader even when
		// parsing throws.
		StringReader reader = null;
		try {

			List<HashMap<String, String>> result = null;
			HashMap<String, String> hashmap = null;
			XmlPullParser pullparser = null;
			int eventcode;
			String tagname;

			try {
				// New List
				result = new ArrayList<HashMap<String, String>>();

				// Obtain a XmlPullParser instance
				pullparser = Xml.newPullParser();

				// Input parameter
				reader = new StringReader(xmlData);
				pullparser.setInput(reader);

				// Fetch the current eventcode
				eventcode = pullparser.getEventType();

				while (eventcode != XmlPullParser.END_DOCUMENT) {

					switch (eventcode) {
					case XmlPullParser.START_TAG:

						tagname = pullparser.getName();

						// Each <item> opens a new map; the previous one was already added to
						// result at its closing tag.
						if ("item".equals(tagname)) {
							// obtain the releases
							hashmap = new HashMap<String, String>();
						}

						// Any tag other than root and item is treated as a leaf whose URL-decoded
						// text is stored under the tag name; for example, <AppVer>1.6</AppVer>
						// gives "AppVer" → "1.6".
						if (!"root".equals(tagname) && !"item".equals(tagname)) {
							// nextText leaves the parser on the leaf's END_TAG, and the following
							// next() moves past it. The END_TAG case therefore sees only item and
							// root closings.
							hashmap.put(tagname, URLDecoder.decode(
									pullparser.nextText(), DEFAULT_CHARSET));
						}

						break;

					case XmlPullParser.END_TAG:
						// A closing item tag appends the finished map, so result holds one map per
						// item in document order.
						if ("item".equals(pullparser.getName())) {
							result.add(hashmap);
							hashmap = null;
						}

						break;

					default:
						break;
					}

					// Request the next event
					eventcode = pullparser.next();

				}

				// Called only after the whole document is read; a document with no item elements
				// yields an empty list.
				handlerCallBack.successHandler(result);

			} catch (Exception ex) {
				// A parse or decode exception is only printed, so successHandler is not called and
				// no message reaches the user.
				System.out.println(String.format("%s:%s---->%s", TAG,
						"getData", ex.getMessage()));
			}

		} finally {
			// Closes the input stream if necessary
			if (reader != null)
				reader.close();
		}
	}

	// Maps an exception to its error code
	private int setExceptionFlag(Exception exception) {
		int exceptionflag = 0;

		// Classes are compared exactly with getClass().equals. A subclass of a listed type, such
		// as FileNotFoundException, does not match the IOException branch and becomes -3.
		if (exception.getClass().equals(ClientProtocolException.class)) {
			exceptionflag = CLIENT_PROTOCOL_ERROR;
		} else if (exception.getClass().equals(IOException.class)) {
			exceptionflag = IO_EXCEPTION;
		} else if (exception.getClass().equals(UnknownHostException.class)) {
			exceptionflag = UNKOWN_HOST_EXCEPTION;
		} else if (exception.getClass().equals(SocketTimeoutException.class)) {
			exceptionflag = SOCKET_TIMEOUT_EXCEPTION;
		} else if (exception.getClass().equals(ConnectTimeoutException.class)) {
			exceptionflag = CONNECTION_TIMEOUT_EXCEPTION;
		} else {
			exceptionflag = OTHER_EXCEPTION;
		}

		return exceptionflag;
	}

	/**
	 * Retries only after socket or connect timeouts (-5, -6); any other code returns results
	 * unchanged. Each level decrements counter and recurses on another timeout, stopping once
	 * counter is below zero. Starting from 3, the levels holding 3, 2, 1 and 0 each retry, so up
	 * to four retries follow the first attempt. A successful retry returns its body, and a
	 * non-timeout failure returns its code as a string.
	 */
	private String repeatGetData(Context mContext, int exceptionFlag,
			int counter, String results, String... softcodes) {

		// Repeat obtain data for specify exceptions
		if ((exceptionFlag == SOCKET_TIMEOUT_EXCEPTION || exceptionFlag == CONNECTION_TIMEOUT_EXCEPTION)
				&& counter >= 0) {

			// The prefix decrement inside this print is the only place counter goes down, so
			// removing the line changes the retry limit.
			System.out.println(--counter);

			try {

				results = HandlerByHttpGetRequest(softcodes[0]);

			} catch (Exception ex) {
				int flag = setExceptionFlag(ex);
				results = repeatGetData(mContext, flag,
						counter, String.valueOf(flag), softcodes);
			}
		}

		return results;
	}

	/**
	 * Returns false when there is no active network or the lookup throws.
	 */
	@SuppressWarnings("deprecation")
	private boolean networkIsAvaiable(Context mContext) {

		boolean flag = false;

		try {
			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null)
				flag = info.isAvailable();

		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"networkIsAvaiable", ex.getMessage()));
		}

		return flag;

	}

	/**
	 * matches() must cover the whole string, so with "^-?\\d+$" a value like "-5" counts as an
	 * error code while any XML body does not.
	 */
	private boolean validInput(String inputData, String regStr) {
		return Pattern.compile(regStr).matcher(inputData).matches();
	}

	/**
	 * Returns "" when the package info is not found. The version comparison then throws in
	 * parseDouble, and the callback's catch prints the error.
	 */
	private String getversionName(Context mContext) {
		String VersionName = "";

		try {
			VersionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"getversionName", e.getMessage()));
		}

		return VersionName;
	}

	/**
	 * Returns a bottom-aligned toast; the caller must still call show().
	 */
	private Toast customToast(Context mContext, String msg, int duration) {
		Toast toast = Toast.makeText(mContext, msg, duration);
		toast.setGravity(Gravity.BOTTOM, 0, 0);

		return toast;
	}

	/**
	 * In foreground, each code becomes a toast; in background, the same messages are printed. -4
	 * (unknown host) shares the timeout message with -5 and -6, and -1, -2, -3 or any other value
	 * gets the generic error.
	 */
	private void showToast(int exception, boolean isForeground) {
		if (isForeground) {
			switch (exception) {
			case UNAVAILABLE_NETWORK:
				customToast(mContext, NETWORK_UNAVAILABLE_MSG,
						Toast.LENGTH_SHORT).show();

				break;

			case SOCKET_TIMEOUT_EXCEPTION:
			case CONNECTION_TIMEOUT_EXCEPTION:
			case UNKOWN_HOST_EXCEPTION:
				customToast(mContext, CONNECTION_TIMEOUT_MSG,
						Toast.LENGTH_SHORT).show();

				break;
			default:
				customToast(mContext, ERROR_MSG, Toast.LENGTH_SHORT).show();

				break;
			}
		} else {
			switch (exception) {

			case UNAVAILABLE_NETWORK:
				System.out.println(NETWORK_UNAVAILABLE_MSG);

				break;

			case SOCKET_TIMEOUT_EXCEPTION:
			case CONNECTION_TIMEOUT_EXCEPTION:
			case UNKOWN_HOST_EXCEPTION:
				System.out.println(CONNECTION_TIMEOUT_MSG);

				break;
			default:
				System.out.println(ERROR_MSG);

				break;
			}
		}
	}

	/**
	 * isBack sets cancelability; false means the back key cannot dismiss the dialog, which is how
	 * mandatory updates are shown.
	 */
	private AlertDialog.Builder setAlertDialog(Context mContext, String title, String msg,
			boolean isBack) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(title);
		builder.setCancelable(isBack);
		builder.setMessage(msg);

		return builder;
	}

	/**
	 * Builds <external storage>/<package>/<pName> and creates it when missing. Returns null when
	 * storage is not mounted, the package name is null or something throws. The File returned may
	 * still not be a directory if mkdirs fails, which is why downloadApk checks isDirectory.
	 */
	private File createDirectory(Context mContext, String pName) {
		File file = null;

		try {

			if (sdcardIsAvailable()) {

				String PackageName = getPackageName(mContext);

				if (PackageName != null) {

					file = new File(Environment.getExternalStorageDirectory(),
							String.format("%s/%s", PackageName, pName));

					if (file != null && (!file.exists() || !file.isDirectory()))
						file.mkdirs();

				}

			}

		} catch (Exception e) {
		}

		return file;
	}

	private String getPackageName(Context context) {
		String PackageName = null;

		try {

			PackageName = context.getPackageName();

		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"getPackageName", ex.getMessage()));
		}

		return PackageName;
	}

	/**
	 * Deletes <external storage>/<package>/<mSoftcode>/<filename>, the same path downloadApk
	 * writes through createDirectory(context, mSoftcode); errors are only printed.
	 */
	private void deleteResources(Context context, String filename) {
		try {
			if (!sdcardIsAvailable())
				return;

			String PackageName = getPackageName(context);

			if (PackageName != null) {

				File file = new File(Environment
						.getExternalStorageDirectory(), String.format(
						"%s/%s/%s", PackageName, mSoftcode, filename));

				if (file != null && file.exists())
					file.delete();

			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"deleteResources", ex.getMessage()));
		}
	}

	/**
	 * Returns true only when at least one chunk was written and the stream ended without
	 * cancellation or an exception.
	 */
	private boolean downloadApk(Context context, String downloadUrl,
			UpdateProgressCallback callback) {

		boolean flag = false;
		HttpURLConnection httpURLConnection = null;
		InputStream input = null;
		FileOutputStream outputStream = null;

		try {
			int counter = 0;
			byte[] buffer = null;

			if (sdcardIsAvailable()) {

				if (downloadUrl != null && !downloadUrl.trim().equals("")) {

					// For ".../files/shop.apk" this gives "shop.apk". It is kept in the shared
					// field so the install dialog later opens the same file.
					mFileName = downloadUrl.substring(downloadUrl
							.lastIndexOf("/") + 1);

					if (mFileName == null)
						return flag;

					File file = createDirectory(context, mSoftcode);

					if (file == null || !file.isDirectory())
						return flag;

					file = new File(file, mFileName);

					// An old file of the same name is deleted first. If it still exists
					// afterwards, the download is abandoned rather than written over.
					if (file.exists())
						deleteResources(context, mFileName);

					if (file.exists())
						return flag;

					httpURLConnection = (HttpURLConnection) new URL(
							downloadUrl).openConnection();

					// Request
					httpURLConnection.setRequestMethod("GET");

					// Connect timeout of 300 seconds
					httpURLConnection.setConnectTimeout(300000);

					// A non-OK response returns false before any file is created.
					if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
						return flag;

					// Obtain the corresponding request file Size
					long totalsize = httpURLConnection.getContentLength();

					// getContentLength gives -1 when the length is unknown, and the percent
					// calculation needs a positive total, so such responses are abandoned.
					if (totalsize <= 0)
						return flag;

					buffer = new byte[1024];

					input = httpURLConnection.getInputStream();

					outputStream = new FileOutputStream(file);

					int size = 0;

					while ((size = input.read(buffer)) != -1) {
						// Cancellation is checked once per chunk of up to 1024 bytes, so a cancel
						// takes effect at the next read.
						if (mSwitcher) {
							outputStream.write(buffer, 0, size);
							counter += size;

							// counter is the running byte total; the callback turns it into a
							// percentage.
							callback.updateProgress(counter, totalsize);

							flag = true; // data has been written
						} else {
							// On cancel, the partial file is removed and false is returned.
							deleteResources(context, mFileName);

							flag = false; // download task has been
											// cancelled

							break;
						}
					}
				}
			}

		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"downloadApk", ex.getMessage()));

			// a partly written package is removed and reported as failed
			if (outputStream != null)
				deleteResources(context, mFileName);
			flag = false;
		} finally {
			// Both streams are closed on every path; close errors are only printed.
			try {

				if (input != null)
					input.close();

				if (outputStream != null)
					outputStream.close();

			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s", TAG,
						"downloadApk:Stream", ex.getMessage()));
			}

			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return flag;
	}

	private void installApk(Context context, String filename) {
		try {
			if (!sdcardIsAvailable())
				return;

			String PackageName = getPackageName(context);

			if (PackageName != null) {

				File apkfile = new File(Environment
						.getExternalStorageDirectory(), String.format(
						"%s/%s/%s", PackageName, mSoftcode, filename));

				if (apkfile != null && apkfile.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(String.format("%s%s",
							"file://", apkfile.toString())),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				}

			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"installApk", ex.getMessage()));
		}
	}

	/**
	 * The horizontal bar runs from 0 to 100, matching the percentages that AsyncDownloadApk
	 * publishes.
	 */
	private ProgressDialog setProgressDialog(Context mContext) {
		ProgressDialog dialog = null;

		try {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle(PROGRESS_DIALOG_TITLE);
			dialog.setIcon(R.drawable.icon);
			dialog.setProgress(0);
			dialog.setCancelable(true);

			dialog.setButton(CANCEL_DOWNLOADING,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Only this button clears mSwitcher; closing the cancelable dialog
							// with the back key leaves the flag set, so the download loop keeps
							// reading.
							mSwitcher = false;
						}
					});

		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"setProgressDialog", ex.getMessage()));
		}
		return dialog;
	}

	// check sdcard is available
	private boolean sdcardIsAvailable() {
		// Only MEDIA_MOUNTED counts; read-only or absent storage makes every file step return
		// early.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Private class for check version
	 * 
	 */
	private class AsyncCheckVersion extends AsyncTask<String, Integer, String> {

		private Context mContext = null;
		/**
		 * Optional loading view; may be null, and every use checks for that.
		 */
		private LinearLayout mInitloadding = null;
		private boolean mIsForeground = false;
		/**
		 * Retry budget passed to repeatGetData; each new task starts at 3.
		 */
		private int counter = 3;

		public AsyncCheckVersion(Context mContext,
				LinearLayout initLoadingView, boolean isForeground) {
			this.mContext = mContext;
			this.mInitloadding = initLoadingView;
			this.mIsForeground = isForeground;
		}

		@Override
		protected void onPreExecute() {
			// runs on the main thread

			if (mIsForeground) {
				// 前端进行显示，后台不显示
				if (mInitloadding != null
						&& mInitloadding.getVisibility() != LinearLayout.VISIBLE)
					mInitloadding.setVisibility(LinearLayout.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... softcodes) {
			// Background thread work

			String resultdata = "";

			try {
				// The result is the response body, "" for a non-200 answer, "-8" with no network,
				// or an error code after failures.
				resultdata = HandlerByHttpGetRequest(softcodes[0]);
			} catch (Exception ex) {
				// Get exception flag
				int exceptionFlag = setExceptionFlag(ex);
				// The code string stays as the result when no retry applies or when the retries
				// fail again with a timeout.
				resultdata = String.valueOf(exceptionFlag);

				// Exceptions repeat to obtain the APK update information
				resultdata = repeatGetData(mContext, exceptionFlag, counter,
						resultdata, softcodes);

			} finally {
				System.out.println(resultdata);
			}

			return resultdata;
		}

		/**
		 * A non-integer result is treated as XML and parsed; an integer one is an error code for
		 * showToast. The loading view is hidden in both branches.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Back to main thread again

			if (!validInput(result, "^-?\\d+$")) {
				if (mIsForeground) {
					// 前端进行显示，后台不显示
					if (mInitloadding != null
							&& mInitloadding.getVisibility() != LinearLayout.GONE)
						mInitloadding.setVisibility(LinearLayout.GONE);
				}

				// New data
				getData(mContext, result,
						new AppUpdateXmlHandlerCallBack() {

							@Override
							public void successHandler(
									List<HashMap<String, String>> sources) {

								try {
									// An empty list or an empty first map means no update. Only
									// the first item is examined.
									if (sources == null || sources.isEmpty()) {
										if (mIsForeground)
											customToast(mContext,
													UNAVAIABLE_UPDATE_MSG,
													Toast.LENGTH_SHORT).show();

										return;
									}

									HashMap<String, String> hashMap = sources
											.get(0);

									if (hashMap == null || hashMap.isEmpty()) {
										if (mIsForeground)
											customToast(mContext,
													UNAVAIABLE_UPDATE_MSG,
													Toast.LENGTH_SHORT).show();

										return;
									}

									String remoteVersion = hashMap
											.get("AppVer"), currentVersion = getversionName(mContext);

									// A remote version of "-1" means no release is offered.
									if (remoteVersion != null
											&& currentVersion != null
											&& !"-1".equals(remoteVersion.trim())) {

										// Versions are compared as decimals. For example, local
										// "1.5" and remote "1.6" give 1.5 < 1.6, so an update is
										// offered; equal or lower remote versions show the
										// latest-version toast.
										if (Double
												.parseDouble(currentVersion) < Double
												.parseDouble(remoteVersion)) {

											// 注意：这里才表示判断正常结束

											if ("-1".equals(hashMap
													.get("AppIsNeed"))) {
												if (mIsForeground)
													customToast(mContext,
															UNAVAIABLE_UPDATE_MSG,
															Toast.LENGTH_SHORT)
															.show();

												return;
											}

											// The download link must be present, not blank and not
											// "-1"; otherwise the user is told no update exists.
											// An AppIsNeed value of "-1" above already ended the
											// check the same way.
											final String urlStr = hashMap
													.get("AppDown");

											if ("-1".equals(urlStr.trim())
													|| "".equals(urlStr.trim())) {
												if (mIsForeground)
													customToast(mContext,
															UNAVAIABLE_UPDATE_MSG,
															Toast.LENGTH_SHORT)
															.show();

												return;
											}

											// AppIsNeed "0" means optional: the gentle message and
											// a cancelable dialog. Any other value gives the
											// mandatory message and a dialog the back key cannot
											// close.
											AlertDialog.Builder builder = setAlertDialog(
													mContext,
													ALERT_BUILDER_TITLE,
													"0".equals(hashMap.get(
															"AppIsNeed").trim()) ? ALERT_BUILDER_MAY_UPDATE
															: ALERT_BUILDER_MUST_UPDATE,
													"0".equals(hashMap.get(
															"AppIsNeed").trim()));

											builder.setPositiveButton(
													BUTTON_CONFIRM,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															// Confirming starts a new download task for the link
															// taken from the first item.
															new AsyncDownloadApk(
																	mContext)
																	.execute(urlStr);

														}
													});

											// Only optional updates get a cancel button; mandatory
											// ones offer confirm alone.
											if ("0"
													.equals(hashMap
															.get("AppIsNeed")))
												builder.setNegativeButton(
														BUTTON_CANCEL,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});

											builder.show();

										} else {
											if (mIsForeground)
												customToast(mContext,
														UNAVAIABLE_UPDATE_MSG,
														Toast.LENGTH_SHORT)
														.show();

											return;
										}
									} else {
										if (mIsForeground)
											customToast(mContext,
													UNAVAIABLE_UPDATE_MSG,
													Toast.LENGTH_SHORT).show();

										return;
									}

								} catch (Exception ex) {
									System.out.println(String
											.format("%s:%s---->%s",
													TAG,
													"AppCheckUpdate:AsyncCheckVersion:onPostExecute:getData",
													ex.getMessage()));
								} finally {
									// The list is emptied after the dialog is built; urlStr was
									// copied into a final local beforehand, so the confirm click
									// still has the link.
									if (sources != null && !sources.isEmpty())
										sources.clear();
								}
							}
						});

			} else { // Display the network exception messages
				if (mIsForeground) {
					// 前端进行显示，后台不显示
					if (mInitloadding != null
							&& mInitloadding.getVisibility() != LinearLayout.GONE)
						mInitloadding.setVisibility(LinearLayout.GONE);
				}

				// result already matched the integer pattern, so parseInt receives digits with an
				// optional minus sign.
				showToast(Integer.parseInt(result), mIsForeground);
			}

		}
	}

	/**
	 * Created when the update is confirmed. The constructor builds the progress dialog on the main
	 * thread, before execute runs.
	 */
	private class AsyncDownloadApk extends AsyncTask<String, Integer, Boolean> {

		private Context mContext = null;
		private ProgressDialog mPdialog = null;

		public AsyncDownloadApk(Context context) {
			this.mContext = context;
			this.mPdialog = setProgressDialog(mContext);
		}

		/**
		 * Resets mSwitcher so a cancel from an earlier download does not stop this one.
		 */
		@Override
		protected void onPreExecute() {
			// runs on the main thread
			mSwitcher = true;
			if (mPdialog != null && !mPdialog.isShowing())
				mPdialog.show();
		}

		@Override
		protected Boolean doInBackground(String... url) {

			return downloadApk(mContext, url[0],
					new UpdateProgressCallback() {

						@Override
						public void updateProgress(int progress, long totalsize) {
							// For example, 512000 of 2048000 bytes gives 0.25 × 100 = 25.
							publishProgress((int) ((((float) progress)
									/ totalsize * 100)));
						}
					});
		}

		@Override
		protected void onProgressUpdate(Integer... process) {
			// onProgressUpdate() is called some time after publishProgress()
			if (mPdialog != null && mPdialog.isShowing())
				mPdialog.setProgress(process[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed first; the install prompt appears only when
			// downloadApk returned true.
			if (mPdialog != null && mPdialog.isShowing())
				mPdialog.dismiss();

			if (result) {
				try {
					AlertDialog.Builder builder = setAlertDialog(mContext,
							ALERT_BUILDER_INSTALL_TITLE,
							ALERT_BUILDER_INSTALL_MSG, true);

					builder.setPositiveButton(BUTTON_CONFIRM,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// mFileName belongs to the outer object and holds the name set
									// by the most recent downloadApk call.
									if (mFileName != null)
										installApk(mContext, mFileName);

								}
							});

					builder.setNegativeButton(BUTTON_CANCEL,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.show();

				} catch (Exception ex) {
					System.out
							.println(String
									.format("%s:%s---->%s",
											TAG,
											"AppCheckUpdate:AsyncDownloadApk:onPostExecute",
											ex.getMessage()));
				}
			}
		}
	}

	// Xml parse callback function
	public interface AppUpdateXmlHandlerCallBack {
		/**
		 * Receives the parsed items, one map per item element, keyed by leaf tag name.
		 */
		void successHandler(List<HashMap<String, String>> hashmap);
	}

	public interface UpdateProgressCallback {
		/**
		 * progress is the cumulative bytes written; totalsize is the positive Content-Length
		 * checked before reading starts.
		 */
		void updateProgress(int progress, long totalsize);
	}
}
