/*
 * Describes one recommended app as read from JSON by Jackson, with each annotated field filled
 * from the JSON key named in its annotation and unknown keys skipped. isPinned and id carry no key
 * annotation, so they bind to JSON keys of their own names.
 */
package com.albelio.launcher.ext.model;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonSerialize
@JsonDeserialize
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppRecInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 8577814807420042024L;
    public boolean isPinned;

    public String id;
    @JsonProperty(value = "bundleid")
    public String pkgName;
    @JsonProperty(value = "appname")
    public String appLabel;
    @JsonProperty(value = "description")
    public String description;
    @JsonProperty(value = "icon")
    public String iconLink;
    @JsonProperty(value = "installs")
    public String installs;
    @JsonProperty(value = "video")
    public String videolink;
    @JsonProperty(value = "screenshots")
    public String[] imgUrls;
    @JsonProperty(value = "developer")
    public String developer;
    /**
     * Read as a long and score as a double, so JSON numbers for these keys must fit those types.
     */
    @JsonProperty(value = "reviews")
    public long reviewsNum;
    @JsonProperty(value = "score")
    public double score;

}
