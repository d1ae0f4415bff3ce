// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener).
// Here the callback through which LocationClient hands a fix, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
