/*
 * Builds channel-shaped XML strings for callers, either by posting an XML form to the server over
 * HTTP or by querying a local SQLite table. handlerByHttpPostRequest turns the parameter map into
 * a form body with parseXMLStr, sends it with gzip support, and returns the response text.
 * handlerByCacheData reads paging and search values from the same kind of map, and picks its SQL
 * from mTablename and the segments of actionUrl. It first runs an unpaged query to count rows,
 * then a paged query whose columns become the item elements. handlerByCacheData needs the
 * two-argument constructor, and handlerByHttpPostRequest clears mContext, so one instance serves a
 * single HTTP call.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * http请求、数据存取中间层
 */
public class DataAccess {
	// xml规则
	private static final String RESULT_FORMAT = "<channel runtime=\"00.1718750\" allcount=\"%s\" singlepage=\"%s\" nowpage=\"%s\" titlekey=\"\" limit=\"\">%s</channel>";
	// 上下文
	private Context mContext = null;
	// 数据操作接口
	private SqlDataOperator mOperator = null;
	// 表名
	private String mTablename = null;

	/**
	 * Leaves mOperator and mTablename null, so an instance built here suits
	 * handlerByHttpPostRequest only; handlerByCacheData dereferences mOperator when it opens the
	 * database.
	 */
	public DataAccess(Context context) {
		mContext = context;
	}

	/**
	 * The table name picks which branch of handlerByCacheData builds the SQL, and the operator
	 * from OperateMode opens the database there.
	 */
	public DataAccess(Context context, String tablename) {
		mContext = context;
		mOperator = OperateMode.getSqlDataOperator();
		mTablename = tablename;
	}

	/**
	 * http通信
	 * 
	 * @param paramsMap
	 *            请求参数
	 * @param apitype
	 *            请求类型
	 * @return String xml
	 */
	public String handlerByHttpPostRequest(HashMap<String, String> paramsMap,
			String apitype, String actionUrl) throws Exception {
		// Stays empty when the server answers with any status other than 200, so callers receive
		// "" rather than XML in that case.
		String result = "";
		HttpPost mHttpPostRequest = null;
		DefaultHttpClient httpclient = null;
		try {
			// With no network, no request is made and a one-item channel carrying
			// DISCONNECTION_FLAG is returned, so callers can parse the same shape as a server
			// reply.
			if (CustomFunction.networkIsAvaiable(mContext)) {
				// 拼装请求地址
				String mUrl = String.format(
						"%s%s",
						String.format(
								String.format("%s%s",
										mContext.getString(R.string.server_address), apitype),
								mContext.getString(R.string.company_code)), actionUrl);
				// server_address followed by apitype is used as a format pattern that receives
				// company_code in its %s, and actionUrl is then appended as is.
				mHttpPostRequest = new HttpPost(mUrl);
				// 发送数据
				StringEntity mEntity = new StringEntity(parseXMLStr(paramsMap),
						mContext.getString(R.string.dataaccess_encoding));
				// The body is the XML form from parseXMLStr, encoded with the dataaccess_encoding
				// resource, which is also used to decode the response.
				mHttpPostRequest.setEntity(mEntity);
				// 设置连接超时、读取超时时间
				HttpParams mParams = new BasicHttpParams();
				// server_timeout is parsed as milliseconds and used for both connect and read
				// timeouts; a non-numeric resource throws NumberFormatException before any request
				// is sent.
				HttpConnectionParams.setConnectionTimeout(mParams,
						Integer.parseInt(mContext.getString(R.string.server_timeout)));
				HttpConnectionParams.setSoTimeout(mParams,
						Integer.parseInt(mContext.getString(R.string.server_timeout)));
				httpclient = new DefaultHttpClient(mParams);

				// Headers are added only when absent, so a Content-Type or Accept-Encoding already
				// on the request is not duplicated.
				httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
					@Override
					public void process(final HttpRequest request, final HttpContext context)
							throws HttpException, IOException {
						String header = "Content-Type";
						if (!request.containsHeader(header)) {
							request.addHeader(header, "text/xml");
						}
						header = "Accept-Encoding";
						if (!request.containsHeader(header)) {
							request.addHeader(header, "gzip");
						}
					}
				});
				// 对响应解压的过滤器
				httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
					@Override
					public void process(final HttpResponse response, final HttpContext context)
							throws HttpException, IOException {
						// Swaps the response entity for a decompressing wrapper when the server
						// declares gzip content encoding, so EntityUtils later reads plain text.
						HttpEntity entity = null;
						Header ceheader = null;
						HeaderElement[] codecs = null;
						try {
							// 实体
							entity = response.getEntity();
							// 头信息
							ceheader = entity.getContentEncoding();
							// A response without a Content-Encoding header keeps its entity
							// unchanged.
							if (ceheader != null) {
								// 头信息中包含的内容编码表述
								codecs = ceheader.getElements();
								for (HeaderElement codec : codecs) {
									// The loop returns at the first gzip element, so the entity is
									// wrapped once even if gzip is listed twice.
									if (codec.getName().equalsIgnoreCase("gzip")) { // 若含有gzip的头信息，需处理
										response.setEntity(new GzipDecompressingEntity(entity));
										return;
									}
								}
							}
						} catch (Throwable e) {
							throw e;
						}
					}
				});

				// 获得响应对象
				HttpResponse mHttpResponse = httpclient.execute(mHttpPostRequest);
				// 判断是否请求成功
				if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Reading goes through the entity set by the response interceptor, so gzip
					// bodies arrive here already decompressed.
					result = EntityUtils.toString(mHttpResponse.getEntity(),
							mContext.getString(R.string.dataaccess_encoding));
				}
			} else {
				// The fixed allcount 1, singlepage 10 and nowpage 1 only fill the channel
				// attributes around the disconnection message.
				result = String.format(RESULT_FORMAT, 1, 10, 1,
						String.format("<item><systemMessage>%s</systemMessage></item>", CustomFunction.DISCONNECTION_FLAG));
			}
		} finally {
			// Runs on success and on failure alike; after this, any later use of mContext on this
			// instance finds null.
			mContext = null;
			// 中断连接
			if (mHttpPostRequest != null && !mHttpPostRequest.isAborted()) {
				// Aborting releases the connection held by the request before the manager is shut
				// down.
				mHttpPostRequest.abort();
			}
			// 关闭客户端连接管理器
			if (httpclient != null) {
				// Each call creates its own client, so shutting down its connection manager here
				// closes every connection that call opened.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * 本地数据
	 * 
	 * @param paramsMap
	 *            参数
	 * @return String xml
	 */
	public String handlerByCacheData(HashMap<String, String> paramsMap, String actionUrl)
			throws Exception {
		// This no-data channel, with count 1, page size 10 and page 1, is what returns when the
		// database is null or not open.
		String result = null;
		SQLiteDatabase mSystemDB = null;
		Cursor mCursor = null;
		// nCount is replaced only when a count query finds rows, so an empty table still reports
		// allcount 1.
		int nCount = 1;
		int nPageSize = 10;
		int nCurPage = 1;
		String strSearchKey = null;
		String strProvinceKey = null;
		String strCityKey = null;

		String strCurMsg = String.format("<item><systemMessage>%s</systemMessage></item>",
				mContext.getString(R.string.no_data_msg));
		result = String.format(RESULT_FORMAT, nCount, nPageSize, nCurPage, strCurMsg);

		String strQuerySQL = null;
		String[] strQueryArgs = null;
		try {
			// The database opened here is closed in the finally block, before the cursor.
			mSystemDB = mOperator.openOrCreateDatabase(mContext,
					mContext.getString(R.string.system_database));
			if (mSystemDB != null && mSystemDB.isOpen()) {

				if (paramsMap != null && !paramsMap.isEmpty()) {
					// page, count and top are parsed with Integer.parseInt, so a non-numeric value
					// throws and ends the call.
					if (paramsMap.containsKey("page")) { // 分页当前页码
						nCurPage = Integer.parseInt(paramsMap.get("page"));
					}

					if (paramsMap.containsKey("count")) { // 分页总数
						nPageSize = Integer.parseInt(paramsMap.get("count"));
					}

					// top is read after count, so when both are given, top decides the page size.
					if (paramsMap.containsKey("top")) { // 数据个数（非分页）
						nPageSize = Integer.parseInt(paramsMap.get("top"));
					}

					// 单引号转义，避免破坏SQL语句
					if (paramsMap.containsKey("searchTitle")) { // 搜索关键词（分页查询）
						// These three values are later spliced into quoted SQL literals, so each
						// single quote is doubled; for example O'Neil becomes O''Neil.
						strSearchKey = paramsMap.get("searchTitle");
						if (strSearchKey != null) {
							strSearchKey = strSearchKey.replace("'", "''");
						}
					}

					if (paramsMap.containsKey("province")) { // 省份
						strProvinceKey = paramsMap.get("province");
						if (strProvinceKey != null) {
							strProvinceKey = strProvinceKey.replace("'", "''");
						}
					}

					if (paramsMap.containsKey("city")) { // 城市
						strCityKey = paramsMap.get("city");
						if (strCityKey != null) {
							strCityKey = strCityKey.replace("'", "''");
						}
					}
				}
				// With a null actionUrl no branch sets strQuerySQL, and the channel carries the
				// parsed paging values plus the no-data item.
				if (actionUrl != null) { // 路由地址
					if ("memberlist".equals(mTablename)) { // 客户列表
						// String.split drops trailing empty strings, and a leading slash gives an
						// empty first element, so "/a/b" yields three segments.
						String[] addressArray = actionUrl.split("/");
						if (addressArray != null) {
							switch (addressArray.length) {
							case 2: // 全部
								// The unpaged query only counts matching rows for allcount; the
								// paged query below selects the same rows with an offset of
								// (page-1)*size, so page 3 with size 10 gives LIMIT 20,10.
								mCursor = mSystemDB.rawQuery(
										String.format(
												"SELECT * FROM %s%s",
												mTablename,
												strSearchKey != null ? String.format(
														" WHERE companyname LIKE %s", "'%"
																+ strSearchKey + "%'") : ""), null);
								if (mCursor != null && mCursor.getCount() > 0) {
									nCount = mCursor.getCount();
								}
								if (mCursor != null && !mCursor.isClosed()) {
									mCursor.close();
								}
								strQuerySQL = String
										.format("SELECT * FROM %s%s LIMIT %s,%s",
												mTablename,
												strSearchKey != null ? String.format(
														" WHERE companyname LIKE %s", "'%"
																+ strSearchKey + "%'") : "",
												(nCurPage - 1) * nPageSize, nPageSize);
								break;

							case 3: // 行业
								if ("".equals(addressArray[2])) {
									mCursor = mSystemDB.rawQuery(
											String.format("SELECT * FROM %s", mTablename), null);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String.format("SELECT * FROM %s LIMIT %s,%s",
											mTablename, (nCurPage - 1) * nPageSize, nPageSize);
								} else {
									// The segment becomes the ORDER BY column as written; it is
									// limited to these two names before being spliced in.
									if ("ishot".equals(addressArray[2])
											|| "isnew".equals(addressArray[2])) {
										mCursor = mSystemDB.rawQuery(String.format(
												"SELECT * FROM %s%s ORDER BY %s DESC", mTablename,
												strSearchKey != null ? String.format(
														" WHERE companyname LIKE %s", "'%"
																+ strSearchKey + "%'") : "",
												addressArray[2]), null);
										if (mCursor != null && mCursor.getCount() > 0) {
											nCount = mCursor.getCount();
										}
										if (mCursor != null && !mCursor.isClosed()) {
											mCursor.close();
										}
										strQuerySQL = String.format(
												"SELECT * FROM %s%s ORDER BY %s DESC LIMIT %s,%s",
												mTablename,
												strSearchKey != null ? String.format(
														" WHERE companyname LIKE %s", "'%"
																+ strSearchKey + "%'") : "",
												addressArray[2], (nCurPage - 1) * nPageSize,
												nPageSize);
									} else {
										// The category is bound as a parameter wrapped in % for a
										// substring match; searchTitle does not apply on this
										// path.
										strQueryArgs = new String[] { "%" + addressArray[2] + "%" };
										mCursor = mSystemDB.rawQuery(String.format(
												"SELECT * FROM %s WHERE%s", mTablename,
												" category LIKE ?"), strQueryArgs);
										if (mCursor != null && mCursor.getCount() > 0) {
											nCount = mCursor.getCount();
										}
										if (mCursor != null && !mCursor.isClosed()) {
											mCursor.close();
										}
										strQuerySQL = String
												.format("SELECT * FROM %s WHERE%s LIMIT %s,%s",
														mTablename,
														" category LIKE ?",
														(nCurPage - 1) * nPageSize, nPageSize);
									}
								}
								break;

							case 4: // 行业排序类型
								// The fourth segment names the sort column and goes through
								// quoteIdentifier, while the third is the bound category pattern.
								strQueryArgs = new String[] { "%" + addressArray[2] + "%" };
								mCursor = mSystemDB.rawQuery(String.format(
										"SELECT * FROM %s WHERE%s ORDER BY %s DESC", mTablename,
										" category LIKE ?", quoteIdentifier(addressArray[3])),
										strQueryArgs);
								if (mCursor != null && mCursor.getCount() > 0) {
									nCount = mCursor.getCount();
								}
								if (mCursor != null && !mCursor.isClosed()) {
									mCursor.close();
								}
								strQuerySQL = String.format(
										"SELECT * FROM %s WHERE%s ORDER BY %s DESC LIMIT %s,%s",
										mTablename,
										" category LIKE ?", quoteIdentifier(addressArray[3]),
										(nCurPage - 1) * nPageSize,
										nPageSize);
								break;
							}
						}
					} else if ("memberdetail".equals(mTablename)) { // 联系人
						String[] addressArray = actionUrl.split("/");
						// Detail lookups need exactly three segments, the third being the link; no
						// count query runs here, so allcount stays 1.
						if (addressArray != null && addressArray.length == 3) {
							strQuerySQL = String.format("SELECT * FROM %s WHERE link=?",
									mTablename);
							strQueryArgs = new String[] { addressArray[2] };
						}
					} else if ("channellist".equals(mTablename)) { // 频道列表通过菜单ID获取
						String[] addressArray = actionUrl.split("/");
						// Only these three module names pass this check, which is why
						// addressArray[2] can be spliced into the quoted module literal.
						if (addressArray != null
								&& addressArray.length >= 3
								&& ("News".equals(addressArray[2]) || "Product"
										.equals(addressArray[2]) || "buy".equals(addressArray[2]))) {
							// With three segments the category defaults to "0"; a fourth segment
							// replaces it.
							String strCategory = "0";
							if (addressArray.length == 4) {
								strCategory = addressArray[3];
							}
							strQueryArgs = new String[] { strCategory };
							mCursor = mSystemDB.rawQuery(String.format(
									"SELECT * FROM %s WHERE module='%s' AND category=?",
									mTablename, addressArray[2]), strQueryArgs);
							if (mCursor != null && mCursor.getCount() > 0) {
								nCount = mCursor.getCount();
							}
							if (mCursor != null && !mCursor.isClosed()) {
								mCursor.close();
							}
							strQuerySQL = String
									.format("SELECT link,title,channelcount,description,imgpath,imgname FROM %s WHERE module='%s' AND category=? LIMIT %s,%s",
											mTablename, addressArray[2],
											(nCurPage - 1) * nPageSize, nPageSize);
						}
					} else if ("buytype".equals(mTablename)) { // 求购、供应、招租
						// This branch ignores the path segments and pages through the whole table.
						mCursor = mSystemDB.rawQuery(String.format("SELECT * FROM %s", mTablename),
								null);
						if (mCursor != null && mCursor.getCount() > 0) {
							nCount = mCursor.getCount();
						}
						if (mCursor != null && !mCursor.isClosed()) {
							mCursor.close();
						}
						strQuerySQL = String.format("SELECT * FROM %s LIMIT %s,%s", mTablename,
								(nCurPage - 1) * nPageSize, nPageSize);
					} else if ("itemcontent".equals(mTablename)) { // 内容详细
						String[] addressArray = actionUrl.split("/");
						// Needs five segments with Product or buy as the module; the fifth is the
						// link bound to the query.
						if (addressArray != null && addressArray.length == 5
								&& ("Product".equals(addressArray[2]) || "buy".equals(addressArray[2]))) {
							strQuerySQL = String
									.format("SELECT author,companyname,title,imgpath,imgname,content,ccontent FROM %s WHERE link=?",
											mTablename);
							strQueryArgs = new String[] { addressArray[4] };
						}
					} else if ("membermodule".equals(mTablename)) { // 模块
						String[] addressArray = actionUrl.split("/");
						// The page query here has no LIMIT, so every matching row is returned
						// while singlepage still reports nPageSize.
						if (addressArray != null && addressArray.length == 4) {
							strQueryArgs = new String[] { addressArray[3] };
							mCursor = mSystemDB.rawQuery(String.format(
									"SELECT * FROM %s WHERE author=?", mTablename),
									strQueryArgs);
							if (mCursor != null && mCursor.getCount() > 0) {
								nCount = mCursor.getCount();
							}
							if (mCursor != null && !mCursor.isClosed()) {
								mCursor.close();
							}
							strQuerySQL = String.format(
									"SELECT link,title,visittitle FROM %s WHERE author=?",
									mTablename);
						}
					} else if ("itemlist".equals(mTablename)) { // 频道列表
						String[] addressArray = actionUrl.split("/");
						if (addressArray != null) {
							switch (addressArray.length) {
							case 3:
								// orderishot sorts by ishot and orderisnew by isnew, over all rows
								// of the table.
								if ("orderishot".equals(addressArray[2])
										|| "orderisnew".equals(addressArray[2])) { // 热门、最新排序所有数据
									mCursor = mSystemDB.rawQuery(String
											.format("SELECT * FROM %s", mTablename), null);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String
											.format("SELECT link,category,title,pubdate,visittitle,author,isnew,ishot,ccontent FROM %s ORDER BY %s DESC LIMIT %s,%s",
													mTablename,
													"orderishot".equals(addressArray[2]) ? "ishot"
															: "isnew", (nCurPage - 1) * nPageSize,
													nPageSize);
								} else if ("News".equals(addressArray[2])
										|| "Product".equals(addressArray[2])) { // 普通列表
									// Only News or Product reach this branch, so the spliced
									// visittitle literal is one of those two.
									mCursor = mSystemDB
											.rawQuery(
													String.format(
															"SELECT * FROM %s WHERE visittitle='%s'%s",
															mTablename,
															addressArray[2],
															strSearchKey != null ? String.format(
																	" AND title LIKE %s", "'%"
																			+ strSearchKey + "%'")
																	: ""), null);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String
											.format("SELECT link,category,title,pubdate,address,imgpath,imgname,ccontent FROM %s WHERE visittitle='%s'%s LIMIT %s,%s",
													mTablename,
													addressArray[2],
													strSearchKey != null ? String.format(
															" AND title LIKE %s", "'%"
																	+ strSearchKey + "%'") : "",
													(nCurPage - 1) * nPageSize, nPageSize);
								}
								break;

							case 4:
								if ("News".equals(addressArray[2])
										|| "Product".equals(addressArray[2])) { // 排序
									// The fourth segment is bound as an exact category match, not
									// as a pattern.
									strQueryArgs = new String[] { addressArray[3] };
									mCursor = mSystemDB.rawQuery(String.format(
											"SELECT * FROM %s WHERE visittitle='%s' AND category=?",
											mTablename, addressArray[2]), strQueryArgs);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String
											.format("SELECT link,category,title,pubdate,address,imgpath,imgname,ccontent FROM %s WHERE visittitle='%s' AND category=? LIMIT %s,%s",
													mTablename, addressArray[2],
													(nCurPage - 1) * nPageSize, nPageSize);
								} else if ("exhibit".equals(addressArray[2])) { // 展会
									// Province and city are added as quoted literals after their
									// quotes were doubled, and the fourth segment becomes the
									// quoted sort column.
									mCursor = mSystemDB
											.rawQuery(
													String.format(
															"SELECT * FROM %s WHERE visittitle='%s'%s%s%s%s",
															mTablename,
															addressArray[2],
															strSearchKey != null ? String.format(
																	" AND title LIKE %s", "'%"
																			+ strSearchKey + "%'")
																	: "",
															strProvinceKey != null ? String.format(
																	" AND province='%s'",
																	strProvinceKey) : "",
															strCityKey != null ? String.format(
																	" AND city='%s'", strCityKey)
																	: "",
															String.format(" ORDER BY %s DESC",
																	quoteIdentifier(addressArray[3]))), null);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String
											.format("SELECT link,title,address,starttime,ccontent FROM %s WHERE visittitle='%s'%s%s%s%s LIMIT %s,%s",
													mTablename,
													addressArray[2],
													strSearchKey != null ? String.format(
															" AND title LIKE %s", "'%"
																	+ strSearchKey + "%'") : "",
													strProvinceKey != null ? String.format(
															" AND province='%s'", strProvinceKey)
															: "",
													strCityKey != null ? String.format(
															" AND city='%s'", strCityKey) : "",
													String.format(" ORDER BY %s DESC",
															quoteIdentifier(addressArray[3])), (nCurPage - 1)
															* nPageSize, nPageSize);
								} else if ("buy".equals(addressArray[2])) { // 求购
									mCursor = mSystemDB
											.rawQuery(
													String.format(
															"SELECT * FROM %s WHERE visittitle='%s'%s",
															mTablename,
															addressArray[2],
															strSearchKey != null ? String.format(
																	" AND title LIKE %s", "'%"
																			+ strSearchKey + "%'")
																	: ""), null);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String
											.format("SELECT link,category,imgpath,imgname,typetitle,title,price,address,ccontent FROM %s WHERE visittitle='%s'%s LIMIT %s,%s",
													mTablename,
													addressArray[2],
													strSearchKey != null ? String.format(
															" AND title LIKE %s", "'%"
																	+ strSearchKey + "%'") : "",
													(nCurPage - 1) * nPageSize, nPageSize);
								}
								break;

							case 5:
								// For buy, a fifth segment containing "s" selects the filtered
								// list: the fourth segment, if non-empty, is the category, and the
								// fifth with every "s" removed is the type; "12s" gives type 12,
								// while "s" alone adds no type filter.
								if ("buy".equals(addressArray[2]) && addressArray[4].contains("s")) { // 求购模块
									ArrayList<String> buyArgs = new ArrayList<String>();
									if (!"".equals(addressArray[3])) {
										buyArgs.add(addressArray[3]);
									}
									if (!"s".equals(addressArray[4])) {
										buyArgs.add(addressArray[4].replace("s", ""));
									}
									// Arguments are added in the same order as the placeholders,
									// category then type, and each is added only when its clause
									// is present.
									strQueryArgs = buyArgs.toArray(new String[buyArgs.size()]);
									mCursor = mSystemDB
											.rawQuery(
													String.format(
															"SELECT * FROM %s WHERE visittitle='%s'%s%s",
															mTablename,
															addressArray[2],
															"".equals(addressArray[3]) ? ""
																	: " AND category=?",
															"s".equals(addressArray[4]) ? ""
																	: " AND type=?"), strQueryArgs);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String
											.format("SELECT link,category,imgpath,imgname,typetitle,title,price,address,ccontent FROM %s WHERE visittitle='%s'%s%s LIMIT %s,%s",
													mTablename,
													addressArray[2],
													"".equals(addressArray[3]) ? ""
															: " AND category=?",
													"s".equals(addressArray[4]) ? ""
															: " AND type=?",
													(nCurPage - 1) * nPageSize, nPageSize);
								} else if ("News".equals(addressArray[2])
										|| "Product".equals(addressArray[2])
										|| "buy".equals(addressArray[2])
										|| "exhibit".equals(addressArray[2])) { // 客户列表
									// The fifth segment is bound as the author; buy reaches here
									// only when that segment contains no "s".
									strQueryArgs = new String[] { addressArray[4] };
									mCursor = mSystemDB
											.rawQuery(
													String.format(
															"SELECT * FROM %s WHERE visittitle='%s' AND author=?",
															mTablename, addressArray[2]),
													strQueryArgs);
									if (mCursor != null && mCursor.getCount() > 0) {
										nCount = mCursor.getCount();
									}
									if (mCursor != null && !mCursor.isClosed()) {
										mCursor.close();
									}
									strQuerySQL = String
											.format("SELECT link,category,imgpath,imgname,typetitle,title,price,address,starttime,pubdate,ccontent FROM %s WHERE visittitle='%s' AND author=? LIMIT %s,%s",
													mTablename, addressArray[2],
													(nCurPage - 1) * nPageSize, nPageSize);
								}
								break;
							}
						}
					}
				}
				// strQueryArgs must match the ? placeholders in strQuerySQL one for one; each
				// branch above sets the two together, and the count query before it uses the same
				// arguments. When no branch matched, no query runs and the no-data item is sent.
				mCursor = strQuerySQL != null ? mSystemDB.rawQuery(strQuerySQL, strQueryArgs) : null;
				// The header is built from the final nCount, nPageSize and nCurPage, with the same
				// attributes as RESULT_FORMAT.
				StringBuilder sbSubItem = new StringBuilder(String.format(
						"<channel runtime=\"00.1718750\" allcount=\"%s\" singlepage=\"%s\" "
								+ "nowpage=\"%s\" titlekey=\"\" limit=\"\">", nCount, nPageSize,
						nCurPage));
				if (mCursor != null && mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						sbSubItem.append("<item>");
						// Each column becomes an element named after that column, except
						// originalimgpath and originalimgname, which are left out.
						for (int i = 0; i < mCursor.getColumnCount(); i++) {
							if (!"originalimgpath".equals(mCursor.getColumnName(i))
									&& !"originalimgname".equals(mCursor.getColumnName(i))) {
								// Values are URL-encoded in dataaccess_encoding, so a space
								// becomes + and characters such as < or & appear percent-encoded;
								// a null or blank value is replaced by the no_data_msg text.
								sbSubItem.append(String.format(
										"<%s>%s</%s>",
										mCursor.getColumnName(i),
										!mCursor.isNull(i) && !"".equals(mCursor.getString(i).trim()) ? URLEncoder
												.encode(mCursor.getString(i),
														mContext.getString(R.string.dataaccess_encoding))
												: mContext.getString(R.string.no_data_msg),
										mCursor.getColumnName(i)));
							}
						}
						sbSubItem.append("</item>");
					}
				} else {
					// When the query matched no rows, or none ran, the channel holds a single
					// systemMessage item.
					sbSubItem.append(String.format(
							("<item><systemMessage>%s</systemMessage></item>"),
							mContext.getString(R.string.no_data_msg)));
				}
				sbSubItem.append("</channel>");
				result = sbSubItem.toString();
			}
		} finally {
			// Both are closed on success and when an exception is thrown.
			if (mSystemDB != null && mSystemDB.isOpen()) {
				mSystemDB.close();
			}
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * 列名加双引号
	 */
	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any inner quote, so ishot becomes "ishot"
		// and a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * 组装形成xml格式字符串
	 */
	private String parseXMLStr(HashMap<String, String> params) {
		StringBuilder sb = null;
		try {
			sb = new StringBuilder("");
			if (params != null && !params.isEmpty()) {
				// For example {page=2} produces <form><page>2</page></form>; entry order follows
				// HashMap iteration, which is unspecified.
				sb.append("<form>");
				// Keys become tag names and values are written XML-escaped; a null value is
				// written as the text "null". An empty or null map gives an empty body.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(String.format("<%s>%s</%s>", entry.getKey(),
							StringEscapeUtils.escapeXml10(entry.getValue()), entry.getKey()));
				}
				sb.append("</form>");
			}
			return sb.toString();
		} catch (Exception e) {
			// Callers receive null rather than an exception if building the body fails.
			return null;
		} finally {
			// Prints the built body to standard output on each call.
			System.out.println(sb.toString());
		}
	}

	// 返回经过gzip处理的实体
	private static class GzipDecompressingEntity extends HttpEntityWrapper {
		/**
		 * Keeps the original entity and changes only how its content is read and what length it
		 * reports.
		 */
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			// Each call wraps the underlying stream in a new GZIPInputStream, so the caller reads
			// decompressed bytes.
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// The decompressed size is not known in advance, and a negative length tells
			// HttpClient the length is unknown.
			return -1;
		}
	}
}
