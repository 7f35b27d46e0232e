// Stand-in for the Baidu location SDK options: records the settings the app makes.
package com.baidu.location;

/**
 * Options for LocationClient. Only the scan span changes the stand-in's behaviour.
 */
public class LocationClientOption {

    /**
     * Location mode; only the mode the app selects is provided.
     */
    public enum LocationMode {
        /** GPS and network together. */
        Hight_Accuracy
    }

    private boolean openGps;
    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private String prodName;
    private boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * The mode is stored but never read, so it changes nothing here, unlike in the Baidu SDK.
     */
    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /** Coordinate system of the results, e.g. "gcj02". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Time between results, in milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    int getScanSpan() {
        return scanSpan;
    }
}
