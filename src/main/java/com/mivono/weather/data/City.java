/*
 * Holds one city's identity and naming fields plus cached refresh time, location flag, publish
 * time and weather text, built through one of three constructors depending on how much is known.
 * Identity for equals and hashCode rests on postId alone, so two City objects with different names
 * but the same postId count as one in sets and as map keys. The Parcelable pair writeToParcel and
 * CREATOR must move fields in the same order, which lets a City be passed between Android
 * components.
 */
package com.mivono.weather.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class City implements Parcelable {
    private String province;
    private String city;
    private String name;
    private String pinyin;
    private String py;
    private String phoneCode;
    private String areaCode;
    private String postId;
    private long refreshTime;
    /**
     * Stored as an int flag; isLocation() treats any nonzero value, such as 1 or -1, as true and
     * only 0 as false.
     */
    private int isLocation;
    private long pubTime;
    private String weatherInfoStr;

    public City() {
        super();
    }

    public City(String province, String city, String name, String pinyin,
                String py, String phoneCode, String areaCode, String postID) {
        super();
        this.province = province;
        this.city = city;
        this.name = name;
        this.pinyin = pinyin;
        this.py = py;
        this.phoneCode = phoneCode;
        this.areaCode = areaCode;
        this.postId = postID;
    }

    /**
     * Every other field keeps its default: null strings and 0 for the long and int fields, so
     * isLocation() returns false.
     */
    public City(String name, String postId) {
        super();
        this.name = name;
        this.postId = postId;
    }

    public City(String name, String postId, long refreshTime, int isLocation,
                long pubTime, String weatherInfoStr) {
        super();
        this.name = name;
        this.postId = postId;
        this.refreshTime = refreshTime;
        this.isLocation = isLocation;
        this.pubTime = pubTime;
        this.weatherInfoStr = weatherInfoStr;
    }

    /**
     * Changing postId while the object sits in a HashSet or serves as a HashMap key changes its
     * hash code, and the entry can no longer be found.
     */
    public void setPostId(String value) {
        postId = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof City)) {
            return false;
        }
        City other = (City) o;
        // Two cities are equal when their postIds match; a null postId matches only a null one.
        return Objects.equals(other.getPostId(), postId);
    }

    @Override
    public int hashCode() {
        // Mixes in only postId, matching equals: a null postId hashes to 17 * 31 = 527, and any
        // other value gives 527 plus its String hash, with int overflow wrapping.
        final int prime = 31;
        int result = 17;
        return result * prime + ((postId != null) ? postId.hashCode() : 0);
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCity() {
        return city;
    }

    public boolean isLocation() {
        return (isLocation != 0);
    }

    public String getName() {
        return name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public String toString() {
        return "City [province=" + province + ", city=" + city + ", name="
                + name + ", pinyin=" + pinyin + ", py=" + py + ", phoneCode="
                + phoneCode + ", areaCode=" + areaCode + ", postID=" + postId
                + ", refreshTime=" + refreshTime + ", isLocation=" + isLocation
                + ", pubTime=" + pubTime + ", " + "weatherInfoStr="
                + weatherInfoStr + "]";
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPostId() {
        return postId;
    }

    public String getProvince() {
        return province;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these back in exactly this order and type; adding, removing or
        // reordering a write without the matching read shifts every later field.
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.name);
        dest.writeString(this.pinyin);
        dest.writeString(this.py);
        dest.writeString(this.phoneCode);
        dest.writeString(this.areaCode);
        dest.writeString(this.postId);
        dest.writeLong(this.refreshTime);
        dest.writeInt(this.isLocation);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            // Starts from the no-argument constructor and assigns the private fields directly,
            // which the nested class may do because it is declared inside City.
            City city = new City();
            city.province = source.readString();
            city.city = source.readString();
            city.name = source.readString();
            city.pinyin = source.readString();
            city.py = source.readString();
            city.phoneCode = source.readString();
            city.areaCode = source.readString();
            city.postId = source.readString();
            city.refreshTime = source.readLong();
            city.isLocation = source.readInt();
            return city;
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getPy() {
        return py;
    }

    public String getWeatherInfoStr() {
        return weatherInfoStr;
    }

    public void setName(String name) {
        this.name = name;
    }

}
