/*
 * A Jackson 1 data object for one point of a trip. It holds the raw and adjusted coordinates, the
 * significance and activity codes, the split flag, the stay time, the last distance and time,
 * accuracy, speed, timestamps, an activity string and an app count. The class annotations set how
 * it is serialized: a type id, null fields left out, and a fixed property order. JSON is turned
 * into an object through the constructor that takes lat_raw and lng_raw, and Jackson then fills
 * the other properties. Only the two client-time properties use the custom date serializer and
 * deserializer. toString gives a short multi-line summary.
 */
package com.albelio.sdk.track.dao;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import unnamed.TimeFormatter;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder(value = {
		"trip_point_index", "lat_raw", "lng_raw", "lat_adjusted",
		"lng_adjusted", "sig_location", "split",
		"activity_type", "stay_time", "last_distance",
		"last_time", "accuracy", "speed", "time_create_client", "time_create_utc", "time_update_client", "time_update_utc" , "activity_array", "apps_count" })

public class DrawPoint {
	// The fields are package-private, and @JsonProperty makes Jackson read and write them anyway.
	@JsonProperty
    int trip_point_index;
    
	@JsonProperty
    Double lat_raw;
 
    @JsonProperty
    Double lng_raw;
 
    @JsonProperty
    Double lat_adjusted;
    
    @JsonProperty
    Double lng_adjusted;
    
    @JsonProperty
    int sig_location;
    
    @JsonProperty
	int activity_type;

	@JsonProperty
	boolean split;

    /**
     * Total time spent on this point.
     */
    @JsonProperty
    long stay_time;
    
    /**
     * Last distance estimated.
     */
    @JsonProperty
    Double last_distance;
    
    /**
     * Last time estimated. Default value is 0;
     */
    @JsonProperty
    long last_time;

    @JsonProperty
    Date time_create_client;
    @JsonProperty
    Date time_create_utc;
    @JsonProperty
	Date time_update_client;
    @JsonProperty
	Date time_update_utc;

    @JsonProperty
    Double accuracy;

    @JsonProperty
    Double speed;
    
    @JsonProperty
    String activity_array;
    @JsonProperty
    long apps_count;

    
    // The latitude and longitude can arrive as null here, and JSON that lacks them gives a point
    // with null raw coordinates.
    @JsonCreator
    public DrawPoint(@JsonProperty(value = "lat_raw") Double lat_raw, @JsonProperty(value = "lng_raw") Double lng_raw) {
        this.lat_raw = lat_raw;
        this.lng_raw = lng_raw;
    }

    public int getTrip_point_index() {
        return trip_point_index;
    }

    public void setTrip_point_index(int trip_point_index) {
        this.trip_point_index = trip_point_index;
    }

    public Double getLat_raw() {
        return lat_raw;
    }

    public void setLat_raw(Double lat_raw) {
        this.lat_raw = lat_raw;
    }

    public Double getLng_raw() {
        return lng_raw;
    }

    public void setLng_raw(Double lng_raw) {
        this.lng_raw = lng_raw;
    }

    public Double getLat_adjusted() {
        return lat_adjusted;
    }

    public void setLat_adjusted(Double lat_adjusted) {
        this.lat_adjusted = lat_adjusted;
    }

    public Double getLng_adjusted() {
        return lng_adjusted;
    }

    public void setLng_adjusted(Double lng_adjusted) {
        this.lng_adjusted = lng_adjusted;
    }

    public int getSig_location() {
        return sig_location;
    }

    public void setSig_location(int sig_location) {
        this.sig_location = sig_location;
    }

    public int getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(int activity_type) {
		this.activity_type = activity_type;
	}

	public boolean isSplit() {
		return split;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}

	public long getStay_time() {
        return stay_time;
    }

    public void setStay_time(long stay_time) {
        this.stay_time = stay_time;
    }

	public Double getLast_distance() {
		return last_distance;
	}

	public long getLast_time() {
		return last_time;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}

	// The serializer writes this field as "yyyy-MM-dd HH:mm:ss" text, and the paired deserializer
	// on the setter reads it back.
	@JsonSerialize(using = CustomUtilDateSerializer.class)
	public Date getTime_create_client() {
		return time_create_client;
	}

	@JsonDeserialize(using = CustomUtilDateDeSerializer.class)
	public void setTime_create_client(Date time_create_client) {
		this.time_create_client = time_create_client;
	}

	// The UTC timestamps carry no custom serializer, so they use whatever date handling the
	// ObjectMapper is configured with.
	public Date getTime_create_utc() {
		return time_create_utc;
	}

	public void setTime_create_utc(Date time_create_utc) {
		this.time_create_utc = time_create_utc;
	}

	@JsonSerialize(using = CustomUtilDateSerializer.class)
	public Date getTime_update_client() {
		return time_update_client;
	}

	@JsonDeserialize(using = CustomUtilDateDeSerializer.class)
	public void setTime_update_client(Date time_update_client) {
		this.time_update_client = time_update_client;
	}

	public Date getTime_update_utc() {
		return time_update_utc;
	}

	public void setTime_update_utc(Date time_update_utc) {
		this.time_update_utc = time_update_utc;
	}

	// These setters take a primitive double, which is boxed on assignment. Once one is called, the
	// field can no longer be set back to null through it.
	public void setLast_distance(double last_distance) {
		this.last_distance = last_distance;
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public Double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public String getActivity_array() {
		return activity_array;
	}

	public void setActivity_array(String activity_array) {
		this.activity_array = activity_array;
	}

	public long getApps_count() {
		return apps_count;
	}

	public void setApps_count(long apps_count) {
		this.apps_count = apps_count;
	}

	@Override
	public String toString() {
        // last_distance is truncated to whole metres, so 12.7 prints as 12m, and a null distance
        // prints as 0m. stay_time goes through TimeFormatter.
        return
        " lat_raw=" + lat_raw +
        "\n lng_raw=" + lng_raw +
        "\n sig_location=" + sig_location +
		"\n isSplit="+split+
        "\n activity_type="+activity_type+
        "\n stay=" + TimeFormatter.format(stay_time) +
        "\n last_distance=" + (last_distance != null ? last_distance.intValue() : 0) + "m";
        }
    }
