package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import java.util.HashMap;
import java.util.List;

/**
 * XML文件处理接口
 */
public interface XmlHandlerCallBack {
	/**
	 * Called after parsing with the delete text, the current page, the page size, the total count
	 * and the rows.
	 */
	void successHandler(String delete, int nowpage, int singlepage, int allcount, 
			List<HashMap<String, String>> list);
}
