package com.albelio.launcher.ext.model;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import unnamed.DeserializeAnnotation;
import unnamed.IgnoredPropsAnnotation;
import unnamed.PrimaryNameAnnotation;

/**
 * Recommended app as received from JSON; fields map to the annotated property names.
 */
@JsonSerialize
@DeserializeAnnotation
@IgnoredPropsAnnotation(ignoreUnknown = true)
public class AppRecInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 8577814807420042024L;
    /**
     * Not annotated, so it maps to the JSON property under its own name.
     */
    public boolean isPinned;

    public String id;
    @PrimaryNameAnnotation(value = "bundleid")
    public String pkgName;
    @PrimaryNameAnnotation(value = "appname")
    public String appLabel;
    @PrimaryNameAnnotation(value = "description")
    public String description;
    @PrimaryNameAnnotation(value = "icon")
    public String iconLink;
    /**
     * Kept as a string exactly as received, not parsed into a number.
     */
    @PrimaryNameAnnotation(value = "installs")
    public String installs;
    @PrimaryNameAnnotation(value = "video")
    public String videolink;
    @PrimaryNameAnnotation(value = "screenshots")
    public String[] imgUrls;
    @PrimaryNameAnnotation(value = "developer")
    public String developer;
    @PrimaryNameAnnotation(value = "reviews")
    public long reviewsNum;
    @PrimaryNameAnnotation(value = "score")
    public double score;

}
