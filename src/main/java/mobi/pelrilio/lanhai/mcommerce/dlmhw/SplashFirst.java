/*
 * Runs the first screen at launch. It collects device details and hands them to a background task,
 * together with parallel arrays that describe each request. The task creates the local database.
 * If the "mcommerce" preferences hold no serial, it registers the device and stores one. It then
 * fetches several lists into SQLite tables, building each request path from a cached stamp, the
 * serial, the app version and the stored location. When the task ends it hides the loading view
 * and either opens the next screen or shows a failure toast. This activity finishes on every path.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataAccess;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.XmlHandlerCallBack;

/**
 * The activity registers itself with ScreenManager. All network and database work runs in
 * AsyncInitApp, so onCreate returns quickly.
 */
public class SplashFirst extends Activity
{
	/**
	 * Builds a reply in the same channel/item XML shape the parser reads, holding only an error
	 * flag in a systemMessage item. Failed requests can then go through getData like real replies,
	 * and the save callbacks skip them by checking for the systemMessage key.
	 */
	private static final String RESULT_FORMAT="<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>";
	
	private static final String TAG="SplashFirst";
	
	/**
	 * Holds the "sn", "latitude" and "longitude" values. setUpViews opens it before the task
	 * starts, and the task reads and writes it on the background thread.
	 */
	private SharedPreferences preferences=null;
	
	private TelephonyManager telManager=null;
	/**
	 * Device id used as the "key" of the register request. If it stays null, no request is sent.
	 */
	private String imeiStr=null;
	
	private String osVersion=null;
	
	private Display display=null;
	private String resolution=null;
	
	private String brand=null;
	
	/**
	 * These maps become the task's params in order: index 0 is init, 1 is an empty map, 2 is
	 * adimage, 3 is adtext and 4 is trade. doInBackground clears them all when it finishes, so
	 * they are empty once the task has run.
	 */
	private HashMap<String,String> initMap=null;
	private HashMap<String,String> adimageMap=null;
	private HashMap<String,String> adtextMap=null;
	private HashMap<String,String> tradeMap=null;
	
	/**
	 * Loading indicator, shown in onPreExecute and set to GONE in onPostExecute. Both steps skip
	 * it if the layout has no view with that id.
	 */
	private LinearLayout dataloading=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.splash_first);
		
		this.setUpViews();
	}
	
	private void setUpViews()
	{
		// Pushed before any step that may call finish(), so the screen is on the ScreenManager
		// stack even when setup fails.
		ScreenManager.getScreenManager().pushActivity(this);
		
		this.dataloading=(LinearLayout)this.findViewById(R.id.dataloading);
		
		this.preferences=this.getSharedPreferences("mcommerce", MODE_PRIVATE);
		
		try
		{
			// Network state and the location service are started first. The service may store
			// latitude and longitude in preferences, and the task falls back to "0" when they are
			// absent.
			CustomFunction.initNetworkState(this.getApplicationContext(), preferences);
			
			this.startService(new Intent(this.getApplicationContext(),GatherLocationService.class));
			
			this.telManager=CustomFunction.getTelephonyManager(this);
			
			// getDeviceId needs telephony access. If the call throws, the catch below handles it
			// like any other setup failure.
			if(this.telManager != null)
				this.imeiStr=this.telManager.getDeviceId();
			
			this.osVersion=Build.VERSION.RELEASE;
			
			if(this.osVersion != null)
				this.osVersion=String.format("android %s", this.osVersion);
			
			this.display=CustomFunction.getDisplay(this);
			
			if(this.display != null)
				this.resolution=String.format("%sx%s", this.display.getWidth(),this.display.getHeight());
			
			this.brand=Build.BRAND;
			
			// All four device values must be non-null. If any is missing, no request is made, a
			// toast is shown and the screen closes.
			if(this.imeiStr != null && this.osVersion != null && this.resolution != null && this.brand != null)
			{
				this.initMap=new HashMap<String, String>();
				
				this.initMap.put("key", this.imeiStr);
				this.initMap.put("os", this.osVersion);
				this.initMap.put("resolution", this.resolution);
				this.initMap.put("brand", this.brand);
				// cpu, memory and hardware are always sent as "0".
				this.initMap.put("cpu", "0");
				this.initMap.put("memory", "0");
				this.initMap.put("hardware", "0");
				
				this.adimageMap=new HashMap<String, String>();
				// The "top" values 5, 5 and 12 go as request parameters for adimages, adtext and
				// shortcut respectively.
				this.adimageMap.put("top", "5");
				
				this.adtextMap=new HashMap<String, String>();
				this.adtextMap.put("top", "5");
				
				this.tradeMap=new HashMap<String, String>();
				this.tradeMap.put("top", "12");
				
				// The arrays are read in parallel by index. Index 0 is the register call; indexes
				// 1 to 3 pair a path prefix, action URL, table name, field list and image size for
				// navigation, ad images and ad text. Only index 2 has a two-value size, so only ad
				// images are downloaded. The fifth map, trade, is read only by the /shortcut
				// request.
				new AsyncInitApp(this,
								new String[]{"", "/xml", "/xml", "/xml"},
								new String[]{"/ClientRegister", "/navigation", "/itemlist/ad/aliasimage", "/itemlist/ad/aliastext"},
								new String[]{"", "sysmodule", "adimages", "adtext"},
								new String[][]{{},{"link","title","hyperlink","channelcount","indexorder"},{"link","imgpath","imgname"},{"link","title"}},
								new int[][]{{},{},{320,135},{}},
								getString(R.string.system_database)).execute(new HashMap[]{this.initMap,new HashMap(),this.adimageMap,this.adtextMap,this.tradeMap});
			}
			else
			{
				// Same result as a thrown exception: a short toast, then the activity closes
				// without starting the task.
				CustomFunction.CustomToast(this.getApplicationContext(), this.getString(R.string.init_data_fail),Toast.LENGTH_SHORT).show();
				
				this.finish();
			}
		}
		catch(Exception ex)
		{
			// As when a device value is missing: e.g. a device id read refused with a
			// SecurityException shows init_data_fail and closes the screen.
			System.out.println(String.format("%s:%s---->%s", TAG,"setUpViews",ex.getMessage()));
			
			CustomFunction.CustomToast(this.getApplicationContext(), this.getString(R.string.init_data_fail),Toast.LENGTH_SHORT).show();
			
			this.finish();
		}
	}
	
	/**
	 * Performs the requests in a fixed order: database, registration, list syncs, address list,
	 * shortcut, delete list, then the guide check. Each step except the first two runs only after
	 * the one before it. A Boolean result tells onPostExecute whether to move on or show a toast.
	 */
	private class AsyncInitApp extends AsyncTask<HashMap<String,String>, Integer, Boolean>
	{
		private Context mContext;
		
		private String[] mApitypes;
		private String[] mActionUrls;
		
		private String[] mTablenames;
		
		private String[][] mFieldNames;
		
		private int[][] mImgSizeArray;
		
		private String mDbName;
		
		/**
		 * Set by the register callback, or directly when a serial is already stored. While it
		 * stays false, every sync and the guide check are skipped and the task reports failure.
		 */
		private boolean mFlag=false;
		
		/**
		 * True when guidelog has no launched row for the current versionCode. onPostExecute reads
		 * it to pick the next screen.
		 */
		private boolean mGuide=false;
		
		/**
		 * Stores the arrays without copying them. Every per-request array must be at least as long
		 * as actionUrls, because doInBackground indexes them all by the same i.
		 */
		public AsyncInitApp(Context context,String[] apitypes,String[] actionUrls,String[] tablenames,String[][] fieldNames,int[][] imgSizeArray,String dbname)
		{
			this.mContext=context;
			
			this.mApitypes=apitypes;
			this.mActionUrls=actionUrls;
			
			this.mTablenames=tablenames;
			this.mFieldNames=fieldNames;
			
			this.mImgSizeArray=imgSizeArray;
			
			this.mDbName=dbname;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the loading view is visible while
			// requests are in flight.
			if(dataloading != null)
			{
				if(dataloading.getVisibility() != View.VISIBLE)
					dataloading.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns false on any early return or uncaught exception. The finally block still clears
		 * every params map.
		 */
		@Override
		protected Boolean doInBackground(HashMap<String, String>... params)
		{
			try
			{
				// do/while(false) lets the database failure below break straight to the guide
				// check. Because mFlag is still false at that point, the task returns false.
				do
				{
					if(!CustomFunction.asyncCreateDatabase(this.mContext, OperateMode.getSqlDataOperator(), this.mDbName))
						break;
					
					// Registration happens only while no serial is stored. Later launches skip
					// straight to the sync with the saved one.
					if(CustomFunction.getPreferencesValue(preferences, "sn") == null)
					{
						String result=null;
						
						try
						{
							result=new DataAccess(this.mContext).handlerByHttpPostRequest(params[0], this.mApitypes[0], this.mActionUrls[0]);
						}
						catch(Exception ex)
						{
							// setExceptionFlag turns the exception into an int. It is formatted
							// into RESULT_FORMAT, and repeatGetData may replace it with a fresh
							// server reply.
							int errorFlag=CustomFunction.setExceptionFlag(ex);
							
							result=String.format(RESULT_FORMAT, errorFlag);
							
							result=repeatGetData(this.mContext, errorFlag, 3, result, this.mApitypes[0],this.mActionUrls[0], params[0]);
						}
						
						// The callback sets mFlag whenever the parsed list is non-empty, even if
						// "return" is not "success". In that case no serial is saved, and the null
						// check after it ends the task with false.
						CustomFunction.getData(this.mContext, result, new XmlHandlerCallBack()
						{
							@Override
							public void successHandler(String delete, int currentPage, int pageSize, int recordCount, List<HashMap<String, String>> sources)
							{
								try
								{
									if(sources != null)
									{
										if(!sources.isEmpty())
										{
											HashMap<String,String> source=sources.get(0);
											
											if(source != null)
											{
												if(!source.isEmpty())
												{
													if(source.containsKey("return"))
													{
														if(source.get("return").equals("success"))
														{
															// The message is split on "#" and only the first
															// part is kept. For "123#abc", "sn123" is stored
															// under the key "sn".
															String[] array=source.get("message").trim().split("#");
															
															if(array != null)
															{
																if(array.length > 0)
																{
																	String sn=array[0];
																	
																	if(sn != null)
																	{
																		if(preferences != null)
																			CustomFunction.editPreferences(preferences, new String[]{"sn"}, new String[]{String.format("sn%s", sn)});
																	}
																}
															}
														}
													}
												}
											}
											
											mFlag=true;
										}
									}
								}
								catch(Exception ex)
								{
									System.out.println(String.format("%s:%s---->%s", TAG,"AsyncInitApp:doInBackground:getData:successHandler",ex.getMessage()));
								}
								finally
								{
									// Clears the parsed list after use, so any later reader of
									// this list sees it empty.
									if(sources != null)
									{
										if(!sources.isEmpty())
											sources.clear();
									}
								}
							}
						});
					}
					else
					{
						this.mFlag=true;
					}
					
					// sn and versionname are both required. Latitude and longitude default to "0"
					// so a missing location never stops the sync.
					if(this.mFlag)
					{
						String sn=CustomFunction.getPreferencesValue(preferences, "sn");
						String versionname=CustomFunction.getversionName(this.mContext);
						String latitude=CustomFunction.getPreferencesValue(preferences, "latitude");
						String longitude=CustomFunction.getPreferencesValue(preferences, "longitude");
						
						if(sn == null)
							return false;
						
						if(versionname == null)
							return false;
						
						if(latitude == null)
							latitude="0";
						
						if(longitude == null)
							longitude="0";
						
						// An app version name of "2.3" is sent as "ver1.2.3".
						versionname=String.format("ver1.%s", versionname);
						
						// Starts at 1 because index 0 is the register call. With four action URLs,
						// this runs navigation, ad images and ad text in order.
						for(int i=1;i<this.mActionUrls.length;i++)
						{
							String apitype=this.mApitypes[i];
							String actionurl=this.mActionUrls[i];
							
							String tablename=this.mTablenames[i];
							String[] fieldname=this.mFieldNames[i];
							
							int[] imgsize=this.mImgSizeArray[i];
							
							// Reads the stamp from the last successful save for this URL. A null
							// stamp stops the whole task with false.
							String version=CustomFunction.getCacheLog(this.mContext, OperateMode.getSqlDataOperator(), actionurl);
							
							if(apitype == null)
								return false;
							
							if(version == null)
								return false;
							
							// Produces "/<stamp>/<sn>/ver1.<ver>/<longitude>/<latitude>/xml". The
							// stamp comes first, so the request carries when this list was last
							// stored.
							apitype=String.format("/%s/%s/%s/%s/%s%s", version,sn,versionname,longitude,latitude,apitype);
							
							String result=null;
							
							try
							{
								result=new DataAccess(this.mContext).handlerByHttpPostRequest(params[i], apitype, this.mActionUrls[i]);
							}
							catch(Exception ex)
							{
								int errorFlag=CustomFunction.setExceptionFlag(ex);
								
								result=String.format(RESULT_FORMAT, errorFlag);
								
								result=repeatGetData(this.mContext, errorFlag, 3, result, apitype,this.mActionUrls[i], params[i]);
							}
							
							CustomFunction.getData(this.mContext, result, new XmlHandlerCallBack()
							{
								@Override
								public void successHandler(String delete, int currentPage, int pageSize, int recordCount, List<HashMap<String, String>> sources)
								{
									try
									{
										if(sources != null)
										{
											if(!sources.isEmpty())
											{
												// A reply whose first item has systemMessage is an
												// error, including the wrapped failures, so nothing
												// is deleted, saved or logged.
												if(!sources.get(0).containsKey("systemMessage"))
												{
													// A delete value other than no_data_msg lists rows
													// to remove from the same table before the new rows
													// are saved.
													if(delete != null)
													{
														if(!mContext.getString(R.string.no_data_msg).equals(delete))
															CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(), tablename, delete, imgsize);
													}
													
													CustomFunction.saveData(mContext, OperateMode.getSqlDataOperator(), tablename, sources, fieldname, imgsize);
													
													// Only a two-value size triggers image downloads,
													// with width and height taken from imgsize[0] and
													// imgsize[1]. In this setup that is ad images at
													// 320x135.
													if(imgsize != null)
													{
														if(2 == imgsize.length)
														{
															for(HashMap<String,String> source : sources)
																CustomFunction.downloadImages(mContext, source.get("imgpath"), source.get("imgname"), imgsize[0], imgsize[1]);
														}
													}
													
													// The cache log is updated only after a successful
													// save, so a failed list keeps its old stamp and is
													// requested again next launch.
													String rundate=CustomFunction.getCurrentDate(new Date(), "yyyyMMddHHmmss");
													
													if(rundate != null)
														CustomFunction.saveCacheLog(mContext, OperateMode.getSqlDataOperator(), actionurl, rundate);
												}
											}
										}
									}
									catch(Exception ex)
									{
										System.out.println(String.format("%s:%s---->%s", TAG,"AsyncInitApp:doInBackground:getData:successHandler",ex.getMessage()));
									}
									finally
									{
										if(sources != null)
										{
											if(!sources.isEmpty())
												sources.clear();
										}
									}
								}
							});
						}
						
						
						/*#通讯录*/
						String version=CustomFunction.getCacheLog(this.mContext, OperateMode.getSqlDataOperator(), "/addresslist/exhibit");
						
						// Refreshes when the stored stamp is 00000000000000 or differs from
						// today's yyyyMMdd date. That limits the address list to one fetch per day
						// after a successful run.
						if(version != null)
						{
							if("00000000000000".equals(version) || !version.equals(CustomFunction.getCurrentDate(new Date(), "yyyyMMdd")))
							{
								version=String.format("/%s/%s/%s/%s/%s%s", "00000000000000",sn,versionname,longitude,latitude,"/xml");
								
								String result=null;
								
								try
								{
									result=new DataAccess(this.mContext).handlerByHttpPostRequest(new HashMap<String, String>(), version, "/addresslist/exhibit");
								}
								catch(Exception ex)
								{
									int errorFlag=CustomFunction.setExceptionFlag(ex);
									
									result=String.format(RESULT_FORMAT, errorFlag);
									
									result=repeatGetData(this.mContext, errorFlag, 3, result, version,"/addresslist/exhibit", new HashMap<String, String>());
								}
								
								// Unlike the other callbacks, this one does not clear sources
								// afterwards. The whole address table is cleared and refilled with
								// the top-level list.
								CustomFunction.getData(this.mContext, result, new XmlHandlerCallBack()
								{
									@Override
									public void successHandler(String delete, int currentPage, int pageSize, int recordCount, List<HashMap<String, String>> sources)
									{
										try
										{
											if(sources != null)
											{
												if(!sources.isEmpty())
												{
													if(!sources.get(0).containsKey("systemMessage"))
													{
														CustomFunction.clearData(mContext, OperateMode.getSqlDataOperator(),"addresslist",null);
														
														CustomFunction.saveAddresslist(mContext, OperateMode.getSqlDataOperator(), sources, null);
													}
												}
											}
										}
										catch(Exception ex)
										{
											System.out.println(String.format("%s:%s---->%s", TAG,"AsyncInitApp:doInBackground:getData:successHandler",ex.getMessage()));
										}
									}
								});
								
								List<HashMap<String, String>> list=null;
								
								try
								{
									// Reads back the rows just saved under the "p" argument. The
									// request for each row's title is sent as an action path
									// segment, for example "/addresslist/exhibit/<title>".
									list=CustomFunction.getAddresslist(this.mContext, OperateMode.getSqlDataOperator(), null,"p");
									
									// If list is null, the exception is caught below, so the day
									// stamp is not saved and the address list is fetched again
									// next time.
									for(HashMap<String, String> source : list)
									{
										String province=source.get("title");
										
										version=String.format("/%s/%s/%s/%s/%s%s", "00000000000000",sn,versionname,longitude,latitude,"/xml");
										
										try
										{
											result=new DataAccess(this.mContext).handlerByHttpPostRequest(new HashMap<String, String>(), version, String.format("/addresslist/exhibit%s",String.format("/%s", province)));
										}
										catch(Exception ex)
										{
											int errorFlag=CustomFunction.setExceptionFlag(ex);
											
											result=String.format(RESULT_FORMAT, errorFlag);
											
											result=repeatGetData(this.mContext, errorFlag, 3, result, version,String.format("/addresslist/exhibit%s",String.format("/%s", province)), new HashMap<String, String>());
										}
										
										CustomFunction.getData(this.mContext, result, new XmlHandlerCallBack()
										{
											@Override
											public void successHandler(String delete, int currentPage, int pageSize, int recordCount, List<HashMap<String, String>> sources)
											{
												try
												{
													if(sources != null)
													{
														if(!sources.isEmpty())
														{
															if(!sources.get(0).containsKey("systemMessage"))
																CustomFunction.saveAddresslist(mContext, OperateMode.getSqlDataOperator(), sources, province);
														}
													}
												}
												catch(Exception ex)
												{
													System.out.println(String.format("%s:%s---->%s", TAG,"AsyncInitApp:doInBackground:getData:successHandler",ex.getMessage()));
												}
												finally
												{
													if(sources != null)
													{
														if(!sources.isEmpty())
															sources.clear();
													}
												}
											}
										});
									}
									
									// The day stamp is written only after every per-title request
									// has been sent, whether or not each save worked.
									String rundate=CustomFunction.getCurrentDate(new Date(), "yyyyMMdd");
									
									if(rundate != null)
										CustomFunction.saveCacheLog(this.mContext, OperateMode.getSqlDataOperator(), "/addresslist/exhibit", rundate);
								}
								catch(Exception ex)
								{
									System.out.println(String.format("%s:%s---->%s", TAG,"AsyncInitApp:doInBackground:getData:successHandler",ex.getMessage()));
								}
								finally
								{
									if(list != null)
									{
										if(!list.isEmpty())
											list.clear();
									}
								}
							}
						}
						
						/*#首页热点分类*/
						version=CustomFunction.getCacheLog(this.mContext, OperateMode.getSqlDataOperator(), "/shortcut");
						
						// Same daily check as the address list. Here the stamp is saved inside the
						// callback, so only a successful save stops a repeat fetch the same day.
						if(version != null)
						{
							if("00000000000000".equals(version) || !version.equals(CustomFunction.getCurrentDate(new Date(), "yyyyMMdd")))
							{
								version=String.format("/%s/%s/%s/%s/%s%s", "00000000000000",sn,versionname,longitude,latitude,"/xml");
								
								String result=null;
								
								try
								{
									// Uses params[4], the trade map with "top" 12, which is why
									// five maps are passed to execute.
									result=new DataAccess(this.mContext).handlerByHttpPostRequest(params[4], version, "/shortcut");
								}
								catch(Exception ex)
								{
									int errorFlag=CustomFunction.setExceptionFlag(ex);
									
									result=String.format(RESULT_FORMAT, errorFlag);
									
									result=repeatGetData(this.mContext, errorFlag, 3, result, version,"/shortcut", params[4]);
								}
								
								CustomFunction.getData(this.mContext, result, new XmlHandlerCallBack()
								{
									@Override
									public void successHandler(String delete, int currentPage, int pageSize, int recordCount, List<HashMap<String, String>> sources)
									{
										try
										{
											if(sources != null)
											{
												if(!sources.isEmpty())
												{
													if(!sources.get(0).containsKey("systemMessage"))
													{
														// Clears the table and then saves, so the shortcut
														// rows are replaced rather than merged. The 70x50
														// size is used for clearing, saving and downloading
														// alike.
														CustomFunction.clearData(mContext, OperateMode.getSqlDataOperator(),"indextradecate",new int[]{70,50});
														
														CustomFunction.saveData(mContext, OperateMode.getSqlDataOperator(), "indextradecate", sources, new String[]{"link","title","imgpath","imgname","hyperlink","channelcount","indexorder"}, new int[]{70,50});
														
														for(HashMap<String,String> source : sources)
															CustomFunction.downloadImages(mContext, source.get("imgpath"), source.get("imgname"), 70, 50);
														
														String rundate=CustomFunction.getCurrentDate(new Date(), "yyyyMMdd");
														
														if(rundate != null)
															CustomFunction.saveCacheLog(mContext, OperateMode.getSqlDataOperator(), "/shortcut", rundate);
													}
												}
											}
										}
										catch(Exception ex)
										{
											System.out.println(String.format("%s:%s---->%s", TAG,"AsyncInitApp:doInBackground:getData:successHandler",ex.getMessage()));
										}
										finally
										{
											if(sources != null)
											{
												if(!sources.isEmpty())
													sources.clear();
											}
										}
									}
								});
							}
						}
						
						/*#删除数据列表*/
						version=CustomFunction.getCacheLog(this.mContext, OperateMode.getSqlDataOperator(), "/delete/all");
						
						if(version != null)
						{
							// The stored stamp is a full yyyyMMddHHmmss time compared with now, so
							// this request runs unless the stamp matches the current second.
							if("00000000000000".equals(version) || !version.equals(CustomFunction.getCurrentDate(new Date(), "yyyyMMddHHmmss")))
							{
								// The previous stamp becomes the first path segment. The first
								// request after a fresh stamp sends 00000000000000.
								String rundate=version;
								
								version=String.format("/%s/%s/%s/%s/%s%s", rundate,sn,versionname,longitude,latitude,"/xml");
								
								String result=null;
								
								try
								{
									result=new DataAccess(this.mContext).handlerByHttpPostRequest(new HashMap<String, String>(), version, "/delete/all");
								}
								catch(Exception ex)
								{
									int errorFlag=CustomFunction.setExceptionFlag(ex);
									
									result=String.format(RESULT_FORMAT, errorFlag);
									
									result=repeatGetData(this.mContext, errorFlag, 3, result, version,"/delete/all", new HashMap<String, String>());
								}
								
								CustomFunction.getData(this.mContext, result, new XmlHandlerCallBack()
								{
									@Override
									public void successHandler(String delete, int currentPage, int pageSize, int recordCount, List<HashMap<String, String>> sources)
									{
										try
										{
											if(sources != null)
											{
												if(!sources.isEmpty())
												{
													if(!sources.get(0).containsKey("systemMessage"))
													{
														HashMap<String,String> source=sources.get(0);
														
														if(source != null)
														{
															if(!source.isEmpty())
															{
																// Each key lists rows to delete from a pair or group
																// of related tables. A no_data_msg value or a
																// missing key leaves those tables alone.
																if(source.get("module") != null)
																{
																	if(!mContext.getString(R.string.no_data_msg).equals(source.get("module")))
																	{
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"sysmodule",source.get("module"),null);
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"membermodule",source.get("module"),null);
																	}
																}
																
																if(source.get("channellist") != null)
																{
																	if(!mContext.getString(R.string.no_data_msg).equals(source.get("channellist")))
																	{
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"channellist",source.get("channellist"),new int[]{59,44});
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"indextradecate",source.get("channellist"),new int[]{70,50});
																	}
																}
																
																if(source.get("memberlist") != null)
																{
																	if(!mContext.getString(R.string.no_data_msg).equals(source.get("memberlist")))
																	{
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"memberlist",source.get("memberlist"),new int[]{75,56});
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"memberdetail",source.get("memberlist"),null);
																	}
																}
																
																if(source.get("itemlist") != null)
																{
																	if(!mContext.getString(R.string.no_data_msg).equals(source.get("itemlist")))
																	{
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"itemlist",source.get("itemlist"),new int[]{75,56});
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"itemcontent",source.get("itemlist"),new int[]{176,122});
																		
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"adimages",source.get("itemlist"),new int[]{320,135});
																		CustomFunction.deleteData(mContext, OperateMode.getSqlDataOperator(),"adtext",source.get("itemlist"),null);
																	}
																}
																
																// The new stamp is saved only when the first item
																// was not an error and not empty, so a failed delete
																// list is retried from the old stamp.
																String rundate=CustomFunction.getCurrentDate(new Date(), "yyyyMMddHHmmss");
																
																if(rundate != null)
																	CustomFunction.saveCacheLog(mContext, OperateMode.getSqlDataOperator(), "/delete/all", rundate);
															}
														}
													}
												}
											}
										}
										catch(Exception ex)
										{
											System.out.println(String.format("%s:%s---->%s", TAG,"AsyncInitApp:doInBackground:getData:successHandler",ex.getMessage()));
										}
										finally
										{
											if(sources != null)
											{
												if(!sources.isEmpty())
													sources.clear();
											}
										}
									}
								});
							}
						}
					}
				}while(false);
				
				// After a sync, the guide is shown once per versionCode: guidelog keeps a launched row for it.
				if(this.mFlag)
				{
					// A failure to look up the package or open the database throws into the outer
					// catch, which returns false even after a successful sync.
					String versioncode=String.valueOf(this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode);
					SQLiteDatabase db=OperateMode.getSqlDataOperator().openOrCreateDatabase(this.mContext, this.mDbName);
					Cursor cursor=db.rawQuery("SELECT islaunch FROM guidelog WHERE versioncode=? AND islaunch=1", new String[]{versioncode});
					this.mGuide=!cursor.moveToFirst();
					cursor.close();
					if(this.mGuide)
						db.execSQL("INSERT INTO guidelog(versioncode,islaunch) VALUES(?,1)", new Object[]{versioncode});
					db.close();
				}
				
				// Also reached after the do block breaks, when mFlag is still false.
				return this.mFlag;
			}
			catch(Exception ex)
			{
				return false;
			}
			finally
			{
				// The params maps are the activity's own fields, so clearing them here empties
				// initMap and the others too.
				for(HashMap<String,String> map : params)
				{
					if(map != null)
					{
						if(!map.isEmpty())
							map.clear();
					}
				}
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// Runs on the UI thread after doInBackground, whatever it returned.
			if(dataloading != null)
			{
				if(dataloading.getVisibility() != View.GONE)
					dataloading.setVisibility(View.GONE);
			}
			
			// On success GuideFirst (first launch of this versionCode) or MainFirst is started. On
			// failure a toast is shown. In both cases this splash screen finishes afterwards.
			if(result)
			{
				// Uses the flag set by the guide check in doInBackground.
				Intent intent=new Intent(this.mContext,this.mGuide?GuideFirst.class:MainFirst.class);
				startActivity(intent);
			}
			else
			{
				CustomFunction.CustomToast(this.mContext, this.mContext.getString(R.string.init_data_fail),Toast.LENGTH_SHORT).show();
			}
			
			// Called for both outcomes, so pressing back from the next screen does not return to
			// this splash.
			finish();
		}
	}
	
	/**
	 * Retries a request only for error flags -5 and -6; any other flag returns result
	 * unchanged. Each retry lowers repeat by one and stops once it drops below zero. Starting from
	 * 3, that gives up to four retries after the first failure. The result is the last server
	 * reply, or the last wrapped error.
	 */
	private String repeatGetData(Context context,int error,int repeat,String result,String apitype,String actionurl,HashMap<String,String>...params)
	{
		// Both timeout constants share one path. For any other flag the method skips the request
		// and returns result as passed in.
		switch(error)
		{
			case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
			case CustomFunction.CONNECTION_TIMEOUT_EXCEPTION:
				if(repeat>=0)
				{
					// A null apitype stops the retry and keeps the current wrapped error.
					if(apitype != null)
					{
						try
						{
							result=new DataAccess(context).handlerByHttpPostRequest(params[0], apitype, actionurl);
						}
						catch(Exception ex)
						{
							int errorFlag=CustomFunction.setExceptionFlag(ex);
							
							result=String.format(RESULT_FORMAT, errorFlag);
							
							// Recursion stops once repeat drops below zero, so the call depth
							// stays bounded by the starting count.
							result=repeatGetData(context, errorFlag, repeat-1, result, apitype, actionurl, params[0]);
						}
					}
				}
				break;
			default:
				break;
		}
		
		// Returns a real server reply from the first retry that does not throw, otherwise the
		// wrapped error from the last failed attempt.
		return result;
	}
}
