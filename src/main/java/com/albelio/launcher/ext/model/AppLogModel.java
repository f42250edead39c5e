/*
 * Records one app launch, with where on screen it was opened, when, and optional location and trip
 * data, and turns it into either of two JSON row shapes. The first shape, built with a user id,
 * always writes raw coordinates as strings and a local time without zone. The second writes
 * location fields only when both coordinates are away from zero and adds the open place. Equality
 * and hashing use only the package name.
 */
package com.albelio.launcher.ext.model;

import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 9216789242559322422L;
    public String folder;
    public String pkgName;
    public String clsName;
    public String appLabel;
    public String category;
    public long timeStamp;
    public double lat;
    public double lng;
    public String geoHash = "";
    public String tripNonce;
    public int tripPointIndex;
    public long lastTimeStamp;
    public int openPlaceType;
    public Intent intent;

    public String openPlaceName;
    public int activityType;
    /**
     * Coordinates must exceed this value in magnitude for the geo fields to be included.
     */
    private double THRESHOLD = 0.00001;

    /**
     * Values for openPlaceType, written as open_type by toJsonObject().
     */
    public static final int OPEN_IN_OTHER = 0;
    public static final int OPEN_IN_FOLDER = 1;
    public static final int OPEN_IN_HOMESCREEN = 2;
    public static final int OPEN_IN_SMARTBAR = 3;
    public static final int OPEN_IN_APPDRAWER = 4;
    public static final int OPEN_IN_LOCKSCREEN = 5;
    public static final int OPEN_IN_NOTIFICATION = 6;
    public static final int OPEN_IN_SEARCH = 7;


    @Override
    public int hashCode() {
        // Uses pkgName only, matching equals, so a null package hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pkgName == null) ? 0 : pkgName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AppLogModel other = (AppLogModel) obj;
        if (pkgName == null) {
            if (other.pkgName != null)
                return false;
        } else if (!pkgName.equals(other.pkgName))
            return false;
        return true;
    }

    /**
     * Builds the row keyed by adid; the adjusted coordinates are always the string "0", and
     * lat_raw and lng_raw are written as strings such as "0.0" even when no location was set.
     */
    public JSONObject toJsonObject(String uid) {

        final JSONObject row = new JSONObject();
        try {
            row.put("adid", uid);
            row.put("app_name", appLabel);
            row.put("package_name", pkgName);
            // An empty or null category is written as "Unknown".
            row.put("app_category", TextUtils.isEmpty(category) ? "Unknown" : category);

            Date date = new Date(timeStamp);
            // Formatted in the device's default time zone without an offset, so the same timeStamp
            // gives different text on devices in different zones.
            row.put("time_trigger", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date));
            row.put("lat_raw", String.valueOf(lat));
            row.put("lng_raw", String.valueOf(lng));
            row.put("lat_adjusted", "0");
            row.put("lng_adjusted", "0");

            row.put("trip_nonce", tripNonce);
            row.put("trip_point_index", tripPointIndex);
            row.put("geo_hash", geoHash);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    /**
     * Builds the row without a user id; coordinates here are JSON numbers, not strings.
     */
    public JSONObject toJsonObject() {
        final JSONObject row = new JSONObject();
        try {
            row.put("bundleid", pkgName);
            row.put("appname", appLabel);
            row.put("category", TextUtils.isEmpty(category) ? "Unknown" : category);
            // Only values strictly above 0.00001 in magnitude pass, so a negative one such as -33.9
            // does too. A zero latitude or longitude drops the whole geo block.
            if (checkGeo(lat) && checkGeo(lng)) {
                row.put("lat_raw", lat);
                row.put("lng_raw", lng);
                row.put("geohash_sigl", geoHash);
                row.put("trip_nonce", tripNonce);
                row.put("trip_point_index", tripPointIndex);
                row.put("activity_type", activityType);
            }
            Date date = new Date(timeStamp);
            // The Z pattern appends the zone offset, e.g. 2024 noon UTC in a +02:00 zone prints as
            // ...T14:00:00+0200.
            row.put("happened_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(date));

            row.put("open_type", openPlaceType);

            // Written even when null, in which case org.json drops the key.
            row.put("folder_name", openPlaceName);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    private boolean checkGeo(double geoNum) {

        if (Math.abs(geoNum) > THRESHOLD)
            return true;
        return false;
    }


}
