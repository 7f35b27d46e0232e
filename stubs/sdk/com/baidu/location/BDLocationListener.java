// Stand-in for the Baidu location SDK listener: receives each location result.
package com.baidu.location;

/**
 * Registered with LocationClient.registerLocationListener; called on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
