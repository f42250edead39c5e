package com.albelio.launcher.ext.model;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import unnamed.DeserializeAnnotation;

/**
 * Success flag shared by response types that extend it.
 */
@JsonSerialize
@DeserializeAnnotation
public class BaseResponse {
	public boolean is_ok;
}
