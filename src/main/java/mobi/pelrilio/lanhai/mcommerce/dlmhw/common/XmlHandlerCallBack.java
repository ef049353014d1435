package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import java.util.HashMap;
import java.util.List;

/**
 * XML文件处理接口
 */
public interface XmlHandlerCallBack {
	/**
	 * Called after parsing with the return code, paging offset and row count, the total, and the
	 * rows.
	 */
	void successHandler(String retcode, int first_offset, int page_row_count, int sum, 
			List<HashMap<String, String>> list);
}
