/*
 * Wraps a recommendation reply: the inherited is_ok flag plus an info text, a hit count and the
 * list of recommended apps under recresults, with unknown keys skipped.
 */
package com.albelio.launcher.ext.model;

import java.util.ArrayList;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonSerialize
@JsonDeserialize
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppRecResponse extends BaseResponse{
	public String info;
	public int hits;
	public ArrayList< AppRecInfo> recresults;
}
