// Stand-in for the Baidu location SDK, not the real SDK: written from the app's calls only.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
