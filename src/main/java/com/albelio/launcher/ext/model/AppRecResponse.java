package com.albelio.launcher.ext.model;

import java.util.ArrayList;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import unnamed.DeserializeAnnotation;
import unnamed.IgnoredPropsAnnotation;

/**
 * Recommendation response with the hit count and result list.
 */
@JsonSerialize
@DeserializeAnnotation
@IgnoredPropsAnnotation(ignoreUnknown = true)
public class AppRecResponse extends BaseResponse{
	public String info;
	public int hits;
	public ArrayList< AppRecInfo> recresults;
}
