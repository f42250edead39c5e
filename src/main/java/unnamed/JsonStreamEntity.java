/*
 * Serializes the fields map into one JSON object on the stream given to writeTo, through a
 * GZIPOutputStream when constructed with isGZipped. Each non-null value is encoded by its runtime
 * type. File and stream wrappers become nested objects whose contents member holds the data,
 * passed through WrappingOutputStream between quotes. JSON and raw values are written as-is,
 * booleans and numbers as literals, and anything else as an escaped string. An "_elapsed" member
 * with the write time in milliseconds ends the object. Length is reported as unknown and
 * getContent throws, so writeTo is the only way to get the body.
 */
package unnamed;

import com.loopj.android.http.RequestParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

// HTTP entity that streams its fields as one JSON object, optionally gzipped
public final class JsonStreamEntity implements HttpEntity {
	/**
	 * Every getContent call throws this one shared instance.
	 */
	private static final UnsupportedOperationException unsupportedOp = new UnsupportedOperationException("Unsupported operation in this implementation.");
	/**
	 * Declared before the key constants below because their initializers call escapeString, which
	 * fills this buffer. All instances share it, so escapeString is synchronized.
	 */
	private static final StringBuilder escapeBuffer = new StringBuilder(128);
	/**
	 * Encoded with the platform default charset, as is every getBytes() call here.
	 */
	private static final byte[] trueBytes = "true".getBytes(), falseBytes = "false".getBytes(), nullBytes = "null".getBytes();
	
	/**
	 * Built once as quoted JSON names; for example, nameKey holds the bytes of "name" with its
	 * quotes.
	 */
	private static final byte[] nameKey = escapeString("name"), typeKey = escapeString("type"), contentsKey = escapeString("contents"), elapsedKey = escapeString("_elapsed");
	private static final Header jsonContentType = new BasicHeader("Content-Type", "application/json"), gzipEncoding = new BasicHeader("Content-Encoding", "gzip");
	/**
	 * Copy buffer reused by both part writers.
	 */
	private final byte[] buffer = new byte[4096];
	/**
	 * A HashMap, so members come out in its iteration order, not insertion order.
	 */
	public final Map<String, Object> fields = new HashMap<>();
	
	
	private final ProgressListener progressListener;
	private final Header contentEncoding;
	
	public JsonStreamEntity(ProgressListener listener, boolean isGZipped) {
		progressListener = listener;
		// Also acts as the switch that makes writeTo gzip the body.
		contentEncoding = isGZipped ? gzipEncoding : null;
		
	}
	
	public final boolean isRepeatable() {return false;}
	
	public final boolean isChunked() {return false;}
	
	public final boolean isStreaming() {return false;}
	
	@Override
	public final long getContentLength() {return -1;}
	
	@Override
	public final Header getContentEncoding() {return contentEncoding;}
	
	public final Header getContentType() {return jsonContentType;}
	
	@Override
	public final void consumeContent() {}
	
	@Override
	public final InputStream getContent() {throw unsupportedOp;}
	
	public final void writeTo(final OutputStream target) {
		if(target == null) throw new IllegalStateException("Output stream cannot be null.");
		OutputStream out;
		// Start time for the _elapsed member.
		final long now = System.currentTimeMillis();
		
		Object value = null;
		
		String key = null;
		
		try {
			// Closing out at the end writes the gzip trailer.
			if(contentEncoding != null) out = new GZIPOutputStream(target, 4096);
			else out = target;
			
			out.write('{');
			Iterator<String> keys = fields.keySet().iterator();
			
			while(keys.hasNext()) {
				key = keys.next();
				value = fields.get(key);
				
				// Null values are dropped entirely, key included.
				if(value == null) continue;
				
				//Write Propertyname
				out.write(escapeString(key));
				out.write(':');
				
				// Write Propertyvalue and handle
				// Handle file uploads
				final boolean isFileUpload = value instanceof RequestParams.FileWrapper;
				if(isFileUpload || value instanceof RequestParams.StreamWrapper) {
					out.write('{');
					if(isFileUpload) writeFilePart(out, (RequestParams.FileWrapper) value);
					else writeStreamPart(out, (RequestParams.StreamWrapper) value);
					
					out.write('}');
				}
				
				// Cheap way to write Raw JSON Content
				else if(value instanceof RawJsonValue) out.write(((RawJsonValue) value).getBytes());
				//Output JSONObject/JSONArray's per 'toString'
				else if(value instanceof JSONObject) out.write(((JSONObject) value).toString().getBytes());
				else if(value instanceof JSONArray) out.write(((JSONArray) value).toString().getBytes());
				
				//booleans and numbers
				else if(value instanceof Boolean) out.write((Boolean) value ? trueBytes : falseBytes);
				else if(value instanceof Long) out.write(("" + ((Number) value).longValue()).getBytes());
				else if(value instanceof Double) out.write(("" + ((Number) value).doubleValue()).getBytes());
				else if(value instanceof Float) out.write(("" + ((Number) value).floatValue()).getBytes());
				else if(value instanceof Integer) out.write(("" + ((Number) value).intValue()).getBytes());
				//Output everything else as string
				else out.write(escapeString(value.toString()));
				
				// Every member gets a trailing comma; the _elapsed member after the loop keeps the
				// result valid JSON.
				out.write(',');
			}
			
			out.write(elapsedKey);
			out.write(':');
			// Writes the elapsed time and the closing brace together; for example, 12 ms gives
			// 12}.
			out.write((System.currentTimeMillis() - now + "}").getBytes());
			
			
			out.flush();
			try {
				// A failing close ends writeTo quietly after the flush.
				out.close();
			} catch(IOException e) {
				return;
			}
		} catch(Throwable e) {
			// propagate rethrows the original throwable unwrapped, checked ones included.
			throw propagate(e);
		}
	}
	
	//write stream parts
	private void writeStreamPart(OutputStream out, RequestParams.StreamWrapper part) throws IOException {
		// writeHeader leaves the contents string open, and the quote written after the data closes
		// it.
		writeHeader(out, part.name, part.contentType);
		int bytesRead;
		
		OutputStream wout = new WrappingOutputStream(out);
		while((bytesRead = part.inputStream.read(buffer)) != -1) {
			wout.write(buffer, 0, bytesRead);
		}
		try {
			wout.close();
		} catch(IOException e) {
			// ignored
		}
		out.write(0x22); //"
		
		// The caller's stream is closed only when autoClose is set.
		if(part.autoClose) {
			final InputStream in = part.inputStream;
			if(in != null) {
				try {
					in.close();
				} catch(IOException e) {
					// ignored
				}
			}
		}
	}
	
	//write files
	private void writeFilePart(OutputStream out, RequestParams.FileWrapper part) throws IOException {
		writeHeader(out, part.file.getName(), part.contentType);
		// The int cast wraps for files over Integer.MAX_VALUE bytes, which only affects the total
		// given to the listener.
		final int totalSize = (int) part.file.length();
		int numRead, bytesWrote = 0;
		final FileInputStream fin = new FileInputStream(part.file);
		
		OutputStream wout = new WrappingOutputStream(out);
		while((numRead = fin.read(buffer)) != -1) {
			wout.write(buffer, 0, numRead);
			// The running total is sent to the listener after each chunk, so progressListener must
			// be non-null once a file part is written.
			bytesWrote += numRead;
			
			//fire the progress listener
			progressListener.onProgress(bytesWrote, totalSize);
		}
		try {
			wout.close();
		} catch(IOException e) {
			// ignored
		}
		out.write('"');
		try {
			fin.close();
		} catch(IOException e) {
			// ignored
		}
	}
	
	/**
	 * For name a.txt and type text/plain this writes
	 * "name":"a.txt","type":"text/plain","contents":" and leaves the value's string open.
	 */
	private static void writeHeader(OutputStream out, String name, String contentType) throws IOException {
		out.write(nameKey);
		out.write(':');
		out.write(escapeString(name));
		out.write(',');
		out.write(typeKey);
		out.write(':');
		out.write(escapeString(contentType));
		out.write(',');
		out.write(contentsKey);
		out.write(':');
		out.write('"');
	}
	
	//Encode a string as a quoted JSON string literal
	private static synchronized byte[] escapeString(final String value) {
		// Null becomes the bare null literal, without quotes.
		if(value == null) return nullBytes;
		escapeBuffer.append('"');
		
		for(int x = 0, l = value.length(); x < l; ++x) {
			final char current = value.charAt(x);
			switch(current) {
				case '"': {
					escapeBuffer.append("\\\"");
					break;
				}
				case '\\': {
					escapeBuffer.append("\\\\");
					break;
				}
				case '\b': {
					escapeBuffer.append("\\b");
					break;
				}
				case '\f': {
					escapeBuffer.append("\\f");
					break;
				}
				case '\n': {
					escapeBuffer.append("\\n");
					break;
				}
				case '\r': {
					escapeBuffer.append("\\r");
					break;
				}
				case '\t': {
					escapeBuffer.append("\\t");
					break;
				}
				default: {
					if((current >= 0 && current <= 0x1F) || (current >= 0x7F && current <= 0x9F) || (current >= 0x2000 && current <= 0x20FF)) {
						String hex = Integer.toHexString(current);
						escapeBuffer.append("\\u");
						for(int k = 0, f = 4 - hex.length(); k < f; escapeBuffer.append('0'), ++k) ;
						escapeBuffer.append(hex.toUpperCase(Locale.US));
					} else escapeBuffer.append(current);
				}
			}
		}
		
		escapeBuffer.append('"');
		// The buffer is cleared after toString has copied it, so the next call starts empty.
		try {return escapeBuffer.toString().getBytes();} finally {escapeBuffer.setLength(0);}
	}
	
	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
		// The cast is erased, so a checked throwable passes through unchanged; the return type
		// only lets callers write throw propagate(e).
		throw (T) thrown;
	}
}
