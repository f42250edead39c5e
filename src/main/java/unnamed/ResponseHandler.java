/*
 * Downloads a response into a file and reports to simpler abstract callbacks. The library's
 * success and failure callbacks are final here and forward only the file or the status code.
 * Writing the body is routed through handleEntity, which a subclass can override. The library's
 * own getResponseData writes the body by default.
 */
package unnamed;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * A loopj file handler with plain callbacks: the file on success, the status code on failure.
 * handleEntity writes the body to the file; a subclass may write it its own way.
 */
public abstract class ResponseHandler extends FileAsyncHttpResponseHandler {

    public ResponseHandler(File file) {
        super(file);
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(int statusCode);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, File file) {
        // final, so subclasses cannot bypass the reduced callback; the status and headers are
        // dropped.
        onSuccess(file);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        // The throwable and any partly written file are dropped, so the subclass sees only the
        // status code.
        onFailure(statusCode);
    }

    public File getFile() {
        return getTargetFile();
    }

    protected byte[] handleEntity(HttpEntity entity) throws IOException {
        // Calls the superclass version directly; calling getResponseData here would loop back into
        // handleEntity forever.
        return super.getResponseData(entity);
    }

    @Override
    protected final byte[] getResponseData(HttpEntity entity) throws IOException {
        // final, so subclasses change how the body is written by overriding handleEntity.
        return handleEntity(entity);
    }
}
