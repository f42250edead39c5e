/*
 * A Jackson serializer that writes a Date as a string in year-month-day hour:minute:second form,
 * in the JVM's default time zone.
 */
package com.albelio.sdk.track.dao;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class CustomUtilDateSerializer extends JsonSerializer<Date> {
	@Override
	public void serialize(Date date, JsonGenerator gen,
			SerializerProvider provider) throws IOException {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = formatter.format(date);

		gen.writeString(formattedDate);
	}
}
