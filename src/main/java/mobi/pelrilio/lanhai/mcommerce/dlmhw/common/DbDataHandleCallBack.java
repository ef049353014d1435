/*
 * Callback that receives a list of string-keyed rows and a count.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import java.util.HashMap;
import java.util.List;

/**
 * 数据库数据处理接口
 */
public interface DbDataHandleCallBack {
	void handleData(List<HashMap<String, String>> data, int count);
}
