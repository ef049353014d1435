package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;

/**
 * Application that owns the one shared BMapManager; other components read, replace or clear the
 * public bMapManager field.
 */
public class ECApplication extends Application{

	/**
	 * Null before onCreate and after onTerminate; MapFirst and GatherLocationService also set it
	 * back to null after destroying it, so readers must null-check and recreate.
	 */
	public BMapManager bMapManager = null;
	
	@Override
	public void onCreate() {
		this.bMapManager = new BMapManager(this);
		this.bMapManager.init(this.getString(R.string.baidumap_authorization_code), new MyGeneralListener(this));
	}

	@Override
	public void onTerminate() {
		if(bMapManager != null) {
			this.bMapManager.destroy();
			this.bMapManager = null;
		}
		super.onTerminate();
	}

	/**
	 * Only network codes 3 and 2 and permission code 300 show a short toast; every other code is
	 * ignored.
	 */
	static class MyGeneralListener implements MKGeneralListener {

		private Context mContext;

		public MyGeneralListener(Context context) {
			mContext = context;
		}

		@Override
		public void onGetNetworkState(int iError) {
			switch(iError) {
				// network data error
				case 3:
					CustomFunction.CustomToast(mContext, mContext.getString(R.string.network_data_error), Toast.LENGTH_SHORT).show();
					break;
				// network connection error
				case 2:
					CustomFunction.CustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					break;
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// map key authorization failed
			if(iError == 300) {
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.map_authorization_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
