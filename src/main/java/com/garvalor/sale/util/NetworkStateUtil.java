/*
 * Reports whether the device currently has a connected mobile or Wi-Fi network. The Context given
 * at construction is used to reach the system connectivity service, and each call to
 * checkNetworkInfo queries that service afresh, with nothing cached between calls.
 */
package com.garvalor.sale.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateUtil {

    private static final String TAG = "NetworkStateUtil";
    /**
     * Held for the instance's lifetime and must be non-null, or checkNetworkInfo fails when it
     * fetches the service.
     */
    private Context context;
    /**
     * Constructor
     * 
     * @param ctx Context
     */
    public NetworkStateUtil(Context ctx) {
        this.context = ctx;
    }

    /**
     * Check network info
     * 
     * @return True if Connected , otherwise return false
     */
    public  boolean checkNetworkInfo() {
        // 实例化一个ConnectivityManager对象 
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // 用ConnectivityManager获取移动网络和WIFI的网络状态，返回的是NetworkInfo对象。 
        NetworkInfo mobileNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only these two types are queried, so a connection of any other type makes the method
        // return false.
        NetworkInfo wifiNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Logs both NetworkInfo objects, or null for each type the device lacks, to help trace the
        // decision.
        Log.d(TAG, "mobile = " + mobileNetworkInfo + ", wifi = " + wifiNetworkInfo);

        // 定义网络状态,默认网络不可用。 
        boolean isConnected = false;
        // 判断移动网络或WIFI是否已连接（设备不支持的网络类型返回null）。 
        if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
                || (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())) {
            // 判断是否可以连接，并赋值。 
            isConnected = true;
        } else {
            isConnected = false;
        }
        // True if either network is connected, for example Wi-Fi connected with no mobile data.
        return isConnected;
    }
}
