/*
 * Static helpers for an Android app. They keep string values and a cached network-availability
 * flag in SharedPreferences, and they open the app's SQLite database through a SqlDataOperator to
 * create tables, store list data, and read it back to a DbDataHandleCallBack. They also manage
 * density-scaled image files under a per-package directory on external storage. getData turns an
 * XML reply into a list of string maps for an XmlHandlerCallBack, and saveData, clearData and
 * deleteData write or remove those rows together with their image files. Every database method
 * opens the database itself and closes it in its finally block, so no connection is held between
 * calls.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.view.JewLeoViewFlipper;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;

public class CustomFunction {
	/**
	 * variable area
	 */
	private static final String TAG = "CustomFunction";
	public static final String PREFERENCES_NAME = "mcommerce";
	public static final String LOCATION_LONGITUDE = "longitude";
	public static final String LOCATION_LATITUDE = "latitude";
	public static final String CLIENT_SERIAL_NUMBER = "sn";
	/**
	 * Patterns for getCurrentDate. LONG_DATE_FORMAT yields 14 digits, the same width as the
	 * cachelog.pubdate column and as getCacheLog's default value.
	 */
	public static final String SHORT_DATE_FORMAT = "yyyyMMdd";
	public static final String LONG_DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * Preference key that updateNetworkState writes and getNetworkState reads.
	 */
	public static final String NETWORK_AVAILABLE = "networkavailable";
	/**
	 * Negative codes that setExceptionFlag returns to classify a failed request.
	 * DISCONNECTION_FLAG is not among the values that method returns.
	 */
	public static final int CLIENT_PROTOCOL_ERROR = -1;
	public static final int IO_EXCEPTION = -2;
	public static final int OTHER_EXCEPTION = -3;
	public static final int UNKOWN_HOST_EXCEPTION = -4;
	public static final int SOCKET_TIMEOUT_EXCEPTION = -5;
	public static final int CONNECTION_TIMEOUT_EXCEPTION = -6;
	public static final int DISCONNECTION_FLAG = -8;
	
	/**
	 * Turns four placeholder strings, taken from resources, back into '#', ':', '<p>' and '</p>',
	 * applying the replacements in that order. A null input gives an empty string rather than
	 * null.
	 */
	public static String replaceCustomTag(Context context, String params) throws Exception{
		String result = "";
		try{
			if(params != null){
				result = params.replace(context.getString(R.string.custom_tag_filter_pound), "#").
						replace(context.getString(R.string.custom_tag_filter_colon), ":").
						replace(context.getString(R.string.custom_tag_filter_paragraph_start), "<p>").
						replace(context.getString(R.string.custom_tag_filter_paragraph_end), "</p>");
			}
		}
		finally{
		}
		return result;
	}
	/**
	 * method:get Preferences value
	 */
	public static String getPreferencesValue(SharedPreferences sf, String key){
		String result = null;
		try{
			if(sf != null){
				result = sf.getString(key, null);
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "editPreferences", ex.getMessage()));
		}
		finally{
		}
		return result;
	}
	/**
	 * method:edit preferences
	 */
	public static void editPreferences(SharedPreferences appInfo, String[] groups, String[] values){
		try{
			if(appInfo != null){
				SharedPreferences.Editor editor = appInfo.edit();
				for(int i=0; i<groups.length; i++){
					editor.putString(groups[i], values[i]);
				}
				editor.commit();
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "editPreferences", ex.getMessage()));
		}
		finally{
		}
	}
	/**
	 * method:init network state
	 */
	public static void initNetworkState(Context context, SharedPreferences appInfo){
		boolean stateValue = networkAvailable(context);
		updateNetworkState(appInfo, stateValue);
	}
	/**
	 * method:wheather the network is ready
	 */
	private static boolean networkAvailable(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				result = info.isAvailable();
				if (result == true) {
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						TelephonyManager teleManager = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						if (teleManager != null) {
							switch (teleManager.getNetworkType()) {
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_CDMA:
								break;
							default:
								// other mobile networks (LTE, HSPA, ...) count when connected
								result = info.isConnected();
								break;
							}
						}
					}
				}
			}
		} 
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "networkAvailable", ex.getMessage()));
		}
		finally {
		}
		return result;
	}
	/**
	 * method:wheather the wifi is ready
	 */
	public static boolean wifiAvailable(Context context){
		boolean result = false;
		try{
			WifiManager wfmanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wfmanager != null){
				if(wfmanager.isWifiEnabled() && wfmanager.getConnectionInfo() != null
						&& wfmanager.getConnectionInfo().getNetworkId() != -1){
					result = true;
				}
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "wifiAvailable", ex.getMessage()));
		}
		finally{
		}
		return result;
	}
	/**
	 * method:update the state of network
	 */
	private static void updateNetworkState(SharedPreferences appInfo, boolean available){
		try
		{
			if(appInfo != null){
				SharedPreferences.Editor editor = appInfo.edit();
				editor.putBoolean(NETWORK_AVAILABLE, available);
				editor.commit();
			}
		}
		catch (Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "updateNetworkState", ex.getMessage()));
		}
		finally{
		}
	}
	/**
	 * get the network state
	 */
	public static boolean getNetworkState(SharedPreferences appInfo){
		boolean flag = false;
		try{
			if(appInfo != null){
				flag = appInfo.getBoolean(NETWORK_AVAILABLE, false);
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getNetworkState", ex.getMessage()));
		}
		finally{
		}
		return flag;
	}
	/**
	 * get the telephony manager
	 * */
	public static TelephonyManager getTelephonyManager(Context context){
		TelephonyManager mTelephonyManager = null;
		try{
			if(context instanceof Activity){
				mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
		} 
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getTelephonyManager", ex.getMessage()));
		}
		finally{
		}
		return mTelephonyManager;
	}
	/**
	 * method:save cache log
	 */
	public static void saveCacheLog(Context context, SqlDataOperator operator,
			String... params){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				cursor = db.rawQuery("SELECT * FROM cachelog WHERE actionurl=?", new String[]{params[0]});
				if(cursor != null){
					if(cursor.getCount() > 0){
						db.execSQL("UPDATE cachelog SET pubdate=? WHERE actionurl=?", 
								new Object[]{params[1], params[0]});
					}
					else{
						db.execSQL("INSERT INTO cachelog(actionurl,pubdate) VALUES(?,?)",
								new Object[]{params[0], params[1]});
					}
				}
			}
		} 
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "saveCacheLog", ex.getMessage()));
		}
		finally{
			// The finally block closes the database and then the cursor, whichever of them was
			// opened, on both success and failure.
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * get the release version name of project
	 */
	public static String getversionName(Context context){
		String versionName = null;
		try{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getversionName", ex.getMessage()));
		}
		finally{
		}
		return versionName;
	}
	/**
	 * method:get cache log
	 */
	public static String getCacheLog(Context context, SqlDataOperator operator, 
			String actionurl){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String result = "00000000000000";
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				cursor = db.rawQuery("SELECT pubdate FROM cachelog WHERE actionurl=? LIMIT 0,1", new String[]{actionurl});
				if(cursor != null){
					if(cursor.moveToFirst()){
						if(!cursor.isNull(0) && !cursor.getString(0).trim().equals("")){
							result = cursor.getString(0);
						}
					}
				}
			}
		} 
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getCacheLog", ex.getMessage()));
			// The return inside the catch still runs the finally block, so the database and cursor
			// are closed before null is returned.
			return null;
		}
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * method:get current date
	 */
	public static String getCurrentDate(Date date, String format){
		String result = null;
		try{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			result = dateFormat.format(date);
		}
		catch(Exception ex){
		}
		finally{
		}
		return result;
	}
	/**
	 * method:get module data
	 */
	public static void getModuleData(Context context, SqlDataOperator operator, DbDataHandleCallBack callback){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				List <HashMap<String, String>> list = new ArrayList <HashMap<String,String>>();
				HashMap <String, String> map;
				cursor = db.rawQuery("SELECT link,title,hyperlink,channelcount FROM sysmodule ORDER BY indexorder ASC", null);
				while(cursor.moveToNext()){
					map = new HashMap <String, String>();
					map.put("link", cursor.getString(cursor.getColumnIndex("link")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("hyperlink", cursor.getString(cursor.getColumnIndex("hyperlink")));
					map.put("channelcount", cursor.getString(cursor.getColumnIndex("channelcount")));
					list.add(map);
				}
				callback.handleData(list, list.size());
			}
		} 
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getModuleData", ex.getMessage()));
		}
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:get ad imagedata
	 */
	public static void getAdImageData(Context context, SqlDataOperator operator, DbDataHandleCallBack callback){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				List <HashMap<String, String>> list = new ArrayList <HashMap<String,String>>();
				HashMap <String, String> map;
				cursor = db.rawQuery("SELECT link,imgpath,imgname FROM adimages", null);
				while(cursor.moveToNext()){
					map = new HashMap <String, String>();
					map.put("link", cursor.getString(cursor.getColumnIndex("link")));
					map.put("imgpath", cursor.getString(cursor.getColumnIndex("imgpath")));
					map.put("imgname", cursor.getString(cursor.getColumnIndex("imgname")));
					list.add(map);
				}
				callback.handleData(list, list.size());
			}
		} 
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getAdImageData", ex.getMessage()));
		}
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:get trade data 
	 */
	public static void getIndexTradeData(Context context, SqlDataOperator operator, DbDataHandleCallBack callback){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				List <HashMap<String, String>> list = new ArrayList <HashMap<String,String>>();
				HashMap <String, String> map;
				cursor = db.rawQuery("SELECT link,title,imgpath,imgname,hyperlink,channelcount FROM indextradecate ORDER BY indexorder ASC", null);
				while(cursor.moveToNext()){
					map = new HashMap <String, String>();
					map.put("link", cursor.getString(cursor.getColumnIndex("link")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("imgpath", cursor.getString(cursor.getColumnIndex("imgpath")));
					map.put("imgname", cursor.getString(cursor.getColumnIndex("imgname")));
					map.put("hyperlink", cursor.getString(cursor.getColumnIndex("hyperlink")));
					map.put("channelcount", cursor.getString(cursor.getColumnIndex("channelcount")));
					list.add(map);
				}
				callback.handleData(list, list.size());
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getIndexTradeData", ex.getMessage()));
		}
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:get ad text data
	 */
	public static void getAdTextData(Context context, SqlDataOperator operator, DbDataHandleCallBack callback){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				List <HashMap<String, String>> list = new ArrayList <HashMap<String,String>>();
				HashMap <String, String> map;
				cursor = db.rawQuery("SELECT link,title FROM adtext", null);
				while(cursor.moveToNext()){
					map = new HashMap <String, String>();
					map.put("link", cursor.getString(cursor.getColumnIndex("link")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					list.add(map);
				}
				callback.handleData(list, list.size());
			}
		} 
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getAdTextData", ex.getMessage()));
		}
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:clear data
	 */
	public static void clearData(Context context, SqlDataOperator operator,
			String tablename, int[] imgSize) throws Exception{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String sqlstr;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				if(imgSize != null && imgSize.length==2){
					sqlstr = String.format("SELECT imgpath,imgname,originalimgpath,originalimgname FROM %s", tablename);
					cursor = db.rawQuery(sqlstr, null);
					while(cursor.moveToNext()){
						// A path column and a name column are both needed to rebuild a file path,
						// so either one being null or blank skips that image.
						if(!cursor.isNull(0) && !cursor.isNull(1)){
							if(!"".equals(cursor.getString(0).trim()) && !"".equals(cursor.getString(1).trim())){
								deleteFile(context, String.format("%s%s", cursor.getString(0), cursor.getString(1)), imgSize);
							}
						}
						if(!cursor.isNull(2) && !cursor.isNull(3)){
							if(!"".equals(cursor.getString(2).trim()) && !"".equals(cursor.getString(3).trim())){
								deleteFile(context, String.format("%s%s", cursor.getString(2), cursor.getString(3)), imgSize);
							}
						}
					}
				}
				sqlstr = String.format("DELETE FROM %s", tablename);
				db.execSQL(sqlstr);
			}
		} 
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:delete data
	 */
	public static void deleteData(Context context, SqlDataOperator operator,
			String tablename, String links, int[] imgSize) throws Exception{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String sqlstr;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				if(imgSize != null && imgSize.length==2){
					sqlstr = String.format("SELECT imgpath,imgname,originalimgpath,originalimgname FROM %s WHERE link IN(%s)", tablename, links);
					cursor = db.rawQuery(sqlstr, null);
					while(cursor.moveToNext()){
						if(!cursor.isNull(0) && !cursor.isNull(1)){
							if(!"".equals(cursor.getString(0).trim()) && !"".equals(cursor.getString(1).trim())){
								deleteFile(context, String.format("%s%s", cursor.getString(0), cursor.getString(1)), imgSize);
							}
						}
						if(!cursor.isNull(2) && !cursor.isNull(3)){
							if(!"".equals(cursor.getString(2).trim()) && !"".equals(cursor.getString(3).trim())){
								deleteFile(context, String.format("%s%s", cursor.getString(2), cursor.getString(3)), imgSize);
							}
						}
					}
				}
				sqlstr = String.format("DELETE FROM %s WHERE link IN(%s)", tablename, links);
				db.execSQL(sqlstr);
			}
		} 
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:delete file
	 */
	public static void deleteFile(Context context, String filepath, int[] imgSize) throws Exception{
		String packagename = null;
		String [] dataArray = null;
		try {
			if(imgSize != null && imgSize.length == 2){
				if(sdcardIsAvailable()){
					packagename = CustomFunction.getPackageName(context);
					if(packagename != null){
						dataArray = filepath.replace("/", "").split("#");
						if(dataArray != null && dataArray.length > 0){
							for(String filename : dataArray){
								File file = new File(Environment.getExternalStorageDirectory(),
										String.format("%s/%s/%s%s",
												packagename,
												context.getString(R.string.company_code),
												context.getString(R.string.root_directory_files), 
												String.format(context.getString(R.string.image_name_format), 
												getCalculateSize(context, imgSize[0]), getCalculateSize(context, imgSize[1]), filename)));
								if(file != null && file.exists() && file.isFile()){
									file.delete();
								}
							}
						}
					}
				}
			}
		} 
		finally{
		}
	}
	/**
	 * method:download image
	 */
	public static void downloadImages(Context context, String filepath, String filename,
			int width, int height) throws Exception{
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		File file = null;
		File outFile = null;
		URL url = null;
		String urlStr = null;
		try{
			if(sdcardIsAvailable() && !context.getString(R.string.no_pic).equals(filename)){
				file = createDirectory(context, context.getString(R.string.company_code));
				if(file != null && file.isDirectory()){
					outFile = new File(file, String.format("%s%s", filepath, 
							String.format(context.getString(R.string.image_name_format), 
							getCalculateSize(context, width), getCalculateSize(context, height), filename)));
					if(outFile != null && !outFile.exists()){
						urlStr = getImageUrl(context, filepath,filename, width, height);
						if(urlStr != null){
							url = new URL(urlStr);
							conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							// The connect timeout is 5*60*1000 = 300000 ms, or five minutes. No
							// read timeout is set, so a stalled body read can block the calling
							// thread.
							conn.setConnectTimeout(5*60*1000);
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
								int totalSize = conn.getContentLength();
								if(totalSize > 0){
									int length = -1;
									byte[] buffer = new byte[1024];
									inStream = conn.getInputStream();
									outStream = new FileOutputStream(outFile);
									while ((length = inStream.read(buffer)) != -1) {
										outStream.write(buffer, 0, length);
									}
								}
							}
						}
					}
				}
			}
		} 
		catch(Exception ex){
			// a file left part written by a failed copy is removed, so a later call downloads it again
			if(outStream != null){
				outFile.delete();
			}
			// The original exception is rethrown unchanged after the partial file is dropped, and
			// the finally block still disconnects and closes both streams.
			throw ex;
		}
		finally{
			if(conn != null){
				conn.disconnect();
			}
			// The stream closes are wrapped on their own so that a failure while closing is only
			// logged and does not replace the exception already being rethrown.
			try{
				if(inStream != null){
					inStream.close();
				}
				if(outStream != null){
					outStream.close();
				}
			}
			catch(Exception ex){
				System.out.println(String.format("%s:%s---->%s", TAG, "downloadImages:Stream", ex.getMessage()));
			}
		}
	}
	/**
	 * creat the the directory of application
	 */
	public static File createDirectory(Context context, String directory){
		File file = null;
		try{
			if(sdcardIsAvailable()){
				String packageName = getPackageName(context);
				if(packageName != null){
					file = new File(Environment.getExternalStorageDirectory(),
							String.format("%s/%s/%s",
							packageName, directory, context.getString(R.string.root_directory_files)));
					if(file != null){
						if(!file.exists() || !file.isDirectory()){
							file.mkdirs();
						}
					}
				}
			}
		} 
		catch(Exception ex){
		}
		finally{
		}
		return file;
	}
	/**
	 * method:add address list
	 */
	public static void saveAddresslist(Context context, SqlDataOperator operator,
			List<HashMap<String, String>> list, String parent) throws Exception{
		SQLiteDatabase db = null;
		String sql = null;
		Object[] args = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				db.beginTransaction();
				for(HashMap<String, String> map : list){
					if(parent != null && !"".equals(parent)){
						sql = "INSERT INTO addresslist(title,parent,type) VALUES(?,?,?)";
						args = new Object[]{map.get("title"), parent, map.get("type")};
					}
					else{
						sql = "INSERT INTO addresslist(title,type) VALUES(?,?)";
						args = new Object[]{map.get("title"), map.get("type")};
					}
					db.execSQL(sql, args);
				}
				db.setTransactionSuccessful();
			}
		} 
		finally{
			if(db != null && db.isOpen()){
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * method:get the address list
	 */
	public static List<HashMap<String, String>> getAddresslist(Context context, SqlDataOperator operator,
			String parent, String type) throws Exception{
		List<HashMap<String, String>> list = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String sql = null;
		String[] args = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen() && type != null){
				list = new ArrayList<HashMap<String, String>>();
				if(parent != null && !"".equals(parent)){
					sql = "SELECT title FROM addresslist WHERE parent=? AND type=?";
					args = new String[]{parent, type};
				}
				else{
					sql = "SELECT title FROM addresslist WHERE type=?";
					args = new String[]{type};
				}
				cursor = db.rawQuery(sql, args);
				while(cursor.moveToNext()){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", cursor.getString(0));
					list.add(map);
				}
			}
		} 
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * method:save query data 
	 */
	public static void saveData(Context context, SqlDataOperator operator, String tablename, List<HashMap<String, String>> list,
			String[] fieldArray, int[] imgSize) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuilder fieldBuilder = null, insertBuilder = null;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				fieldBuilder = new StringBuilder("");
				insertBuilder = new StringBuilder("");

				db.beginTransaction();
				for(HashMap<String, String> map : list){
					// Collects the map's custom-prefixed entries into one '<p>…</p>' string, or ""
					// when there are none; a non-empty result is written to ccontent.
					String customData = getAllCustomContent(context, map);
					cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s=?", fieldArray[0], tablename, fieldArray[0]),
							new String[]{map.get(fieldArray[0])});
					// The builders are reused across rows and emptied here, so each row's
					// statement is built from scratch.
					if(fieldBuilder != null && fieldBuilder.toString().length()>0){
						fieldBuilder.delete(0, fieldBuilder.toString().length());
					}
					if(insertBuilder != null && insertBuilder.toString().length()>0){
						insertBuilder.delete(0, insertBuilder.toString().length());
					}
					// transOriginalRes runs before this row is written, so it compares the stored
					// image with the incoming imgpath and imgname map values, whatever fieldArray
					// lists.
					if(imgSize != null && imgSize.length==2){
						transOriginalRes(context, db, tablename, map.get(fieldArray[0]), String.format("%s%s",map.get("imgpath"), map.get("imgname")),
								imgSize);
					}
					if(cursor == null){
						continue;
					}
					boolean hasCustomData = customData!=null && !"".equals(customData);
					List<Object> bindArgs = new ArrayList<Object>();
					// In an UPDATE the key is skipped in SET (the loop starts at index 1) and is
					// bound last, after the optional ccontent value, which matches the placeholder
					// order in the SQL. If fieldArray has only the key, the SET list is empty and
					// no update runs.
					if(cursor.getCount() > 0){
						if(fieldBuilder != null && fieldBuilder.toString().length() == 0){
							for(int i=1; i<fieldArray.length; i++){
								fieldBuilder.append(String.format(",%s=?", fieldArray[i]));
								bindArgs.add(String.valueOf(map.get(fieldArray[i])));
							}
						}
						if(fieldBuilder != null && fieldBuilder.toString().length() > 0){
							if(hasCustomData){
								bindArgs.add(customData);
							}
							bindArgs.add(String.valueOf(map.get(fieldArray[0])));
							db.execSQL(String.format("UPDATE %s SET %s%s WHERE %s=?", tablename, fieldBuilder.toString().substring(1), 
									hasCustomData?String.format(",%s=?", "ccontent"):"",
											fieldArray[0]), bindArgs.toArray());	
						}
					}
					else{
						// In an INSERT all fields are listed in fieldArray order, with ccontent
						// and its value appended last when present.
						if(fieldBuilder != null && fieldBuilder.toString().length() == 0){
							for(int i=0; i<fieldArray.length; i++){
								fieldBuilder.append(String.format(",%s", fieldArray[i]));
							}
						}
						if(insertBuilder != null && insertBuilder.toString().length() == 0){
							for(int i=0; i<fieldArray.length; i++){
								insertBuilder.append(",?");
								bindArgs.add(String.valueOf(map.get(fieldArray[i])));
							}
						}
						if(fieldBuilder != null && insertBuilder != null){
							if(fieldBuilder.toString().length() > 0 && insertBuilder.toString().length() > 0){
								if(hasCustomData){
									bindArgs.add(customData);
								}
								db.execSQL(String.format("INSERT INTO %s(%s%s) VALUES(%s%s)", tablename,
										fieldBuilder.toString().substring(1), hasCustomData?String.format(",%s", "ccontent"):"",
												insertBuilder.toString().substring(1), hasCustomData?",?":""), bindArgs.toArray());
							}
						}
					}
					// Each row's cursor is closed before the next query, so at most one is open at
					// a time; the finally block closes one left open by an exception.
					if(!cursor.isClosed()){
						cursor.close();
					}
				}
				db.setTransactionSuccessful();
			}
		} 
		finally{
			fieldArray = null;
			if(db != null && db.isOpen()){
				db.endTransaction();
				db.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:wheather it contains path and name
	 */
	public static boolean containRes(String[] fieldArgs, String imgpath, String imgname){
		boolean flag = false, containPath = false, containName = false; 
		try{
			for(String str : fieldArgs){
				if(imgpath.equals(str)){
					containPath = true;
				}
				if(imgname.equals(str)){
					containName = true;
				}
			}
			if(containPath && containName){
				flag = true;
			}
		} 
		catch(Exception ex){
			flag = false;
		}
		finally{
			fieldArgs = null;
		}
		return flag;
	}
	/**
	 * method:if the original image info is change,delete it
	 */
	private static void transOriginalRes(Context context, SQLiteDatabase db, String tablename, String link, String fullpath, int[] imgSize) throws Exception{
		Cursor cursor = null;
		String imgpath = null, imgname = null;
		try{
			if(db != null && db.isOpen()){
				cursor = db.rawQuery(String.format("SELECT link,imgpath,imgname FROM %s WHERE link=?", tablename), new String[]{String.valueOf(link)});
				if(cursor != null && cursor.moveToFirst()){
					imgpath = cursor.getString(cursor.getColumnIndex("imgpath"));
					imgname = cursor.getString(cursor.getColumnIndex("imgname"));
					// A stored null path or name is formatted as the text "null", so a row with no
					// stored image always counts as changed.
					if(!fullpath.equals(String.format("%s%s", imgpath, imgname))){
						if(imgSize != null && imgSize.length==2){
							deleteFile(context, String.format("%s%s", imgpath, imgname), imgSize);
						}
						db.execSQL(String.format("UPDATE %s SET originalimgpath=?,originalimgname=? WHERE link=?", 
							 tablename), new Object[]{String.valueOf(imgpath), String.valueOf(imgname), String.valueOf(link)});
					}
				}
			}
		} 
		finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	/**
	 * method:get the package name of application
	 */
	public static String getPackageName(Context context){
		String packageName = null;
		try{
			packageName = context.getPackageName();
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "getPackageName", ex.getMessage()));
		}
		finally{
		}
		return packageName;
	}
	/**
	 * method:wheather the sdcard is ready
	 */
	public static boolean sdcardIsAvailable(){
		boolean flag = false;
		try{
			flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		finally{
		}
		return flag;
	}
	/**
	 * get the Display from context
	 */
	public static Display getDisplay(Context context){
		Display display = null;
		try{
			display = ((Activity)context).getWindowManager().getDefaultDisplay();
		}
		catch(Exception ex){
		}
		finally{
		}
		return display;
	}
	/**
	 * add one indicator point per item
	 */
	public static void setCurrentItemPoint(Context context, LinearLayout llPoint, 
			int resx, int size){
		ImageView imgItem = null;
		LinearLayout.LayoutParams LL_WW;
		try{
			if(llPoint != null){
				if(llPoint.getChildCount() > 0){
					llPoint.removeAllViews();
				}
				LL_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LL_WW.setMargins(getCalculateSize(context, 10), 0, 0, 0);
				for(int i=0; i<size; i++){
					imgItem = new ImageView(context);
					imgItem.setBackgroundResource(resx);
					llPoint.addView(imgItem, LL_WW);
				}
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "setCurrentItemPoint", ex.getMessage()));
		}
		finally{
		}
	}
	/**
	 * display the current view
	 */
	public static void showCurrenItem(Context context, LinearLayout llPoint, int selectresx, int resx, int index){
		try{
			ImageView imgItem = null;
			for(int i=0; i<llPoint.getChildCount(); i++){  
				imgItem = (ImageView) llPoint.getChildAt(i);  
				imgItem.setBackgroundResource(i == index ? selectresx : resx);
			}  
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "showCurrenItem", ex.getMessage()));
		}
		finally{
		}
	}
	/**
	 * create the database tables
	 */
	public static boolean asyncCreateDatabase(Context context, SqlDataOperator operator, String dbname){
		SQLiteDatabase db = null;
		boolean flag = false;
		try{
			db = operator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(db != null && db.isOpen()){
				flag = createTable(db);
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "asyncCreateDatabase", ex.getMessage()));
		}
		finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return flag;
	}
	/**
	 * method:create application database table
	 */
	private static boolean createTable(SQLiteDatabase db){
		boolean result = true;
		db.beginTransaction();
		try{
			db.execSQL("create table if not exists guidelog(versioncode varchar(10),islaunch int)");
			db.execSQL("create table if not exists cachelog(actionurl varchar(50),pubdate varchar(14))");
			db.execSQL("create table if not exists addresslist(title varchar(50),parent varchar(50),type varchar(10))");
			db.execSQL("create table if not exists sysmodule(link int,title varchar(50),hyperlink varchar(50),channelcount int,indexorder int)");
			db.execSQL("create table if not exists membermodule(link int,author int,title varchar(50),visittitle varchar(50))");
			db.execSQL("create table if not exists channellist(link int,category int,title varchar(50),channelcount int,module varchar(50),description varchar(200),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000))");
			db.execSQL("create table if not exists indextradecate(link int,title varchar(50),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000),hyperlink varchar(50),channelcount int,indexorder int)");
			db.execSQL("create table if not exists memberlist(link int,category varchar(200),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000),companyname varchar(50),address varchar(50),companyindustry varchar(50),isnew int,ishot int,ishome int,ccontent varchar(1000))");
			db.execSQL("create table if not exists memberdetail(link int,companyname varchar(50),title varchar(50),companytelephone varchar(50),telephone varchar(50),companyaddress varchar(50),latitude varchar(50),longitude varchar(50),hyperlink varchar(100))");
			db.execSQL("create table if not exists itemlist(link int,author int,category int,type int,typetitle varchar(50),title varchar(50),price varchar(50),starttime varchar(50),pubdate varchar(50),visittitle varchar(50),address varchar(50),province varchar(50),city varchar(50),ishot varchar(10),isnew varchar(10),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000),ccontent varchar(1000))");
			db.execSQL("create table if not exists itemcontent(link int,author int,companyname varchar(50),title varchar(50),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000),content text,ccontent varchar(1000))");
			db.execSQL("create table if not exists adimages(link int,imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000))");
			db.execSQL("create table if not exists adtext(link int,title varchar(50))");
			db.execSQL("create table if not exists buytype(link int,title varchar(50))");
			db.setTransactionSuccessful();
		}
		catch(Exception ex){
			result = false;
			System.out.println(String.format("%s:%s---->%s", TAG, "createTable", ex.getMessage()));
		}
		finally {
			db.endTransaction();
		}
		return result;
	}
	/**
	 * method:filter the custom content
	 */
	public static ArrayList<String> getCustomContent(Context context, HashMap<String, String> map){
		ArrayList<String> list = null;
		try{
			if(map != null){
				if(!map.isEmpty()){
					list = new ArrayList<String>();
					if(!map.containsKey("ccontent")){
						for(Map.Entry<String, String> entry : map.entrySet()){
							if(entry != null){
								if(entry.getKey().contains(context.getString(R.string.custom_tag_prefix))){
									list.add(entry.getValue());
								}
							}
						}
					}
					else{
						// The text "null" is treated like an absent value, because saveData stores
						// missing values through String.valueOf.
						if(map.get("ccontent") != null && !"".equals(map.get("ccontent")) && !"null".equals(map.get("ccontent"))){
							for(String item : 
								map.get("ccontent").replace("<p>", "").replace("</p>", context.getString(R.string.custom_tag_sep)).
								split(context.getString(R.string.custom_tag_sep))){
								list.add(item.replace("：", "#"));
							}
						}
					}
				}
			}
		}
		catch(Exception ex){
		}
		finally{
		}
		return list;
	}
	/**
	 * method:get all content
	 */
	public static String getAllCustomContent(Context context, HashMap<String, String> map){
		String result = "";
		StringBuilder sb = null;
		try{
			if(map != null){
				if(!map.isEmpty()){
					sb = new StringBuilder("");
					for(Map.Entry<String, String> entry : map.entrySet()){
						if(entry != null){
							if(entry.getKey().contains(context.getString(R.string.custom_tag_prefix))){
								String[] dataArray = entry.getValue().split(context.getString(R.string.custom_tag_sep));
								String data = null;
								if(dataArray != null && dataArray.length > 1){
									data = String.format("%s：%s", dataArray[0], dataArray[1]);
								}
								else{
									data = entry.getValue();
								}
								sb.append(String.format("<p>%s</p>", data));
							}
						}
					}
					result = sb.toString();
				}
			}
		}
		catch(Exception ex){
		}
		finally{
			if(sb != null){
				sb = null;
			}
		}
		return result;
	}
	/**
	 * Fills the image_server_address resource with company_code, the scaled width and height, and
	 * the trimmed path plus name. The scaled sizes match the ones downloadImages uses in the file
	 * name. The no_pic placeholder, or a null argument that throws, gives "".
	 */
	private static String getImageUrl(Context context, String imgPath,String imgName, 
			int width, int height){
		String url = "";
		try{
			if(!imgName.trim().equals(context.getString(R.string.no_pic))){
				url = String.format(context.getString(R.string.image_server_address), 
						context.getString(R.string.company_code), getCalculateSize(context, width), 
						getCalculateSize(context, height), String.format("%s%s", imgPath.trim(), imgName.trim()));
			}
		}
		catch(Exception ex){
		}
		finally{
		}
		return url;
	} 
	/**
	 * Converts a size in dp to pixels as size * densityDpi / 160 in integer math. Multiplying
	 * first keeps the ratio from truncating. For example, 100 at 240 dpi gives 150, and 10 at 120
	 * dpi gives 7 because 7.5 is truncated. A context that is not an Activity, or any failure,
	 * returns the size unscaled. Image names depend on this value, so files differ from one screen
	 * density to another.
	 */
	public static int getCalculateSize(Context context, int orginSize){
		int result = orginSize;
		try{
			DisplayMetrics metric = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			result = orginSize * metric.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		}
		catch(Exception ex){
		}
		finally{
		}
		return result;
	}
	/**
	 * title and msg are string resource ids. The builder is returned without buttons and without
	 * being shown, so the caller adds those.
	 */
	public static AlertDialog.Builder setAlertDialog(Context context, int title, int msg){
		AlertDialog.Builder builder = null;
		try{
			builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(context.getString(title));
			builder.setCancelable(true);
			builder.setMessage(context.getString(msg));
		}
		finally{
		}
		return builder;
	}
	/**
	 * Appends one single-line TextView, ellipsized at the end and colored with link_color, to
	 * vfcontent. Each call adds another child, and earlier children are never removed here.
	 */
	public static void addTextView(Context context,JewLeoViewFlipper vfcontent, 
			String url, String text){
		TextView tv;
		try{
			tv = new TextView(context);//在控件上直接new 新的view
			tv.setTextColor(context.getResources().getColorStateList(R.color.link_color));
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(text);
			tv.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					//TODO 点击响应事件
				}
			});
			vfcontent.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "addTextView", ex.getMessage()));
		}
		finally{
		}
	}
	/**
	 * parse the xml data
	 */
	public synchronized static void getData(Context context, String xmlData, XmlHandlerCallBack callback){
		XmlPullParser parser = null;
		int eventType = -1;
		String itemvalue = null, itemName = null, tagname = null, delete = null, attrcontent = "",
				channelTitle = null;
		StringReader sr = null;
		HashMap<String, String> map = null;
		List<HashMap<String, String>> list = null;
		// These defaults reach the callback when the XML has no channel element.
		int allCount = 1, singlePage = 10, nowPage = 1;
		try {
			list = new ArrayList<HashMap<String, String>>();
			parser = Xml.newPullParser();
			sr = new StringReader(xmlData);
			parser.setInput(sr);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The title attribute is read for every start tag, so it only ever belongs to
					// the element being handled.
					channelTitle = parser.getAttributeValue(null, "title");
					tagname = parser.getName();
					if ("channel".equals(tagname)) {
						allCount = Integer.parseInt(parser.getAttributeValue(null, "allcount"));
						singlePage = Integer.parseInt(parser.getAttributeValue(null, "singlepage"));
						nowPage = Integer.parseInt(parser.getAttributeValue(null, "nowpage"));
					}
					if ("delete".equals(tagname)) {
						delete = parser.nextText();
					}
					if ("item".equals(tagname)) {
						map = new HashMap<String, String>();
					}

					if (!"channel".equals(tagname) && !"item".equals(tagname)
							&& !"attribute".equals(tagname) && !"delete".equals(tagname)) {
						itemName = tagname;
						// nextText leaves the parser on this element's end tag, and parser.next()
						// then steps past it, so the END_TAG case below sees only the tags that
						// were not read this way.
						itemvalue = parser.nextText();
						if (attrcontent.equals(context.getString(R.string.custom_tag_prefix)) 
								&& channelTitle != null){
							itemvalue = String.format("%s%s%s", channelTitle, 
									context.getString(R.string.custom_tag_sep), itemvalue);
						}
						// Inside an attribute element, keys carry the custom prefix, which is how
						// getAllCustomContent and getCustomContent find them later. Each value is
						// URL-decoded with the dataaccess_encoding resource.
						map.put(String.format("%s%s", attrcontent, itemName), URLDecoder.decode(itemvalue, context.getString(R.string.dataaccess_encoding)));
					}
					if ("attribute".equals(tagname)) {
						attrcontent = context.getString(R.string.custom_tag_prefix);
					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();
					// The finished map is added to the list, and the reference is cleared so that
					// a stray leaf tag afterwards throws instead of writing into a map that was
					// already added.
					if("item".equals(tagname)){
						list.add(map);
						if(map != null){
							map = null;
						}
					}
					if("attribute".equals(tagname)){
						attrcontent = "";
					}
					if(channelTitle != null){
						channelTitle = null;
					}
					break;
				}
				eventType = parser.next();
			}
			// delete is null when the XML had no delete element.
			callback.successHandler(delete, nowPage, singlePage, allCount, list);
		} 
		catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getData", ex.getMessage()));
		}
		finally {
			if (sr != null) {
				sr.close();
			}
		}
	}
	/**
	 * valid for the input data
	 */
	public static boolean validInput(String inputdata, String regex){
		boolean flag = false;
		try{
			flag = Pattern.compile(regex).matcher(inputdata).matches();
		}
		finally{
		}
		return flag; 
	}
	/**
	 * display custom toast
	 */
	public static Toast CustomToast(Context context, String msg, int duration){
		Toast toast = null;
		try{
			toast = Toast.makeText(context, msg, duration);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		}
		finally{
		}
		return toast;
	}

	/**
	 * Unlike networkAvailable, this ignores the radio type and reports only the active network's
	 * isAvailable flag. It caches nothing.
	 */
	public static boolean networkIsAvaiable(Context context){
		boolean result = false;
		try{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info != null){
				result = info.isAvailable();
			}
		}
		catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG, "networkIsAvaiable", ex.getMessage()));
		}
		finally{  
		}
		return result;
	}
	
	/**
	 * Compares exact classes, not instanceof. A subclass of IOException that is not listed
	 * therefore maps to OTHER_EXCEPTION, not IO_EXCEPTION. A null ex throws.
	 */
	public static int setExceptionFlag(Exception ex){
		int result = IO_EXCEPTION;
		try{
			if(ex.getClass().equals(ClientProtocolException.class)){
				result = CLIENT_PROTOCOL_ERROR;
			}
			else if(ex.getClass().equals(IOException.class)){
				result = IO_EXCEPTION;
			}
			else if(ex.getClass().equals(UnknownHostException.class)){
				result = UNKOWN_HOST_EXCEPTION;
			}
			else if(ex.getClass().equals(SocketTimeoutException.class)){
				result = SOCKET_TIMEOUT_EXCEPTION;
			}
			else if(ex.getClass().equals(ConnectTimeoutException.class)){
				result = CONNECTION_TIMEOUT_EXCEPTION;
			}
			else{
				result = OTHER_EXCEPTION;
			}
		}
		finally{
		}
		return result;
	}
}
