/*
 * Base for JSON replies that carry an is_ok flag, which Jackson reads and writes.
 */
package com.albelio.launcher.ext.model;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonSerialize
@JsonDeserialize
public class BaseResponse {
	public boolean is_ok;
}
