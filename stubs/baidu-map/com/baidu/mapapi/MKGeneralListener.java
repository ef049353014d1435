// Stand-in for the map SDK's general listener: own code written from the app's callers
// (ECApplication), not the SDK itself.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
