// Stand-in for Baidu location's com.baidu.location.LocationClientOption: the request settings that
// the stand-in LocationClient follows.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    String addrType = "";
    int scanSpan = 0;

    public void setLocationMode(LocationMode mode) {
        // Every enabled Android location provider is used, which is what high accuracy asks for.
    }

    /** "all" asks for the address parts with each fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        // Coordinates are handed on as Android's LocationManager gives them.
    }

    /** Milliseconds between fixes; under 1000 asks for a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
