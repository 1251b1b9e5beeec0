// Stand-in for the Baidu location SDK, not the real SDK: the options the app sets.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    String coorType;
    String addrType;
    int scanSpan;
    boolean isNeedLocationDescribe;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
