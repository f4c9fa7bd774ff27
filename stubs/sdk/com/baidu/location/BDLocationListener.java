// Stand-in for Baidu location's com.baidu.location.BDLocationListener: receives each fix.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
