// Stand-in for the Baidu location SDK result: a location type and a city name.
package com.baidu.location;

/**
 * One location result delivered by LocationClient.
 */
public class BDLocation {

    /** A fix obtained from the network; the city is filled in. */
    public static final int TypeNetWorkLocation = 161;

    /** The location server failed; there is no fix. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final String city;

    BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    /** City name such as "北京市", or null when there is no fix. */
    public String getCity() {
        return city;
    }
}
