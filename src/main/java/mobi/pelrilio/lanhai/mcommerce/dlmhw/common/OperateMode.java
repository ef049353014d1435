/*
 * Lazily picks one database operator for the whole process, based on SD card availability.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

/**
 * 操作模式
 */
public final class OperateMode {
	
	/**
	 * SQLite数据库操作实现类
	 */
	private static SqlDataOperator operator = null;
	
	/**
	 * 构造函数
	 */
	private OperateMode() {
		
	}
	
	/**
	 * 获取SQLite数据库操作实现类
	 */
	public synchronized static SqlDataOperator getSqlDataOperator() {
		// The choice is made once, at the first call, and later changes in SD card state do not
		// switch it.
		if(null == operator) {
			if(CustomFunction.sdcardIsAvailable()) {
				operator = new SdcardSqlDataOperator();
			} else {
				operator = new MemorySqlDataOperator();
			}
		}
		return operator;
	}
	
}
