package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import java.util.HashMap;
import java.util.List;

/**
 * request回调接口
 */
public interface DataHandlerCallBack {
	// 隐藏进度条
	public void hideProgressBar();

	// 显示进度条
	public void initProgressBar();

	// 无数据
	public void handleEmptyData();

	// 处理数据
	public void handleData(String delete, int nowpage, int singlepage, int allcount,
			List<HashMap<String, String>> rows);

}
