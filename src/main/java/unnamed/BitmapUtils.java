/*
 * Decodes images from a file path, an app resource or a content URI into bitmaps sized to a
 * requested width and height, center-cropping the extra and turning them by the EXIF orientation
 * the source reports. Each origin is wrapped in a BitmapSource. decodeCropped first reads only the
 * bounds, then decodes with a power-of-two sample size, scales, crops and rotates. It recycles
 * each intermediate bitmap it does not return. The retry entry points call decodeCropped again
 * with a smaller target after each null result. The decode helpers turn failures into null instead
 * of throwing, and saveBitmap writes a bitmap to disk.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.albelio.launcher.wallpaper.WallpaperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    private static Bitmap bitmap = null;

    /**
     * Creates missing parent directories and the file, then compresses the bitmap into it. The
     * stream is closed in the finally block even if compress throws, and I/O failures reach the
     * caller as IOException.
     */
    public static void saveBitmap(Bitmap.CompressFormat format, Bitmap bitmap, String path, int quality) throws IOException {
        File output = new File(path);
        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        if (!output.exists()) {
            output.createNewFile();
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(output);
            bitmap.compress(format, quality, stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Halves the image dimension while it is at least twice the target, doubling the factor each
     * time. The halved size therefore never drops below the target. Example: image 3000, target
     * 700 gives 3000 to 1500 (factor 2), then 1500 to 750 (factor 4); 750/700 is 1, so it returns
     * 4.
     */
    private static int computeInSampleSize(int imageValue, int targetValue) {
        int power = 1;
        while ((imageValue / targetValue) >= 2) {
            imageValue = (int)(((float) imageValue) / 2.0f);
            power *= 2;
        }
        return power;
    }

    /**
     * Out-of-memory errors and exceptions both become null. With inJustDecodeBounds set,
     * BitmapFactory also returns null and only fills the options' out fields, which is how
     * decodeCropped reads the size.
     */
    public static Bitmap decodeFile(String filename, Options options) {
        try {
            return BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError outOfMem) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Context context, int id, Options options) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), id, options);
        } catch (OutOfMemoryError outOfMem) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Retries with the caller's shrink factor and attempt count. A null result means every attempt
     * failed.
     */
    public static Bitmap decodeFileWithRetry(String filename, int maxWidth, int maxHeight, float scale, int maxRetries) {
        return decodeWithRetry(new PathBitmapSource(filename), maxWidth, maxHeight, scale, maxRetries);
    }

    /**
     * Shrinks the target by 0.7 per failed attempt, for up to 4 attempts. Example: 1000x800, then
     * 700x560, then 490x392, then 343x274 (truncated); if that also fails, the result is null.
     */
    public static Bitmap decodeResourceThumbnail(WallpaperActivity context, int res, int maxWidth, int maxHeight) {
        return decodeWithRetry(new ResourceBitmapSource(context, res), maxWidth, maxHeight, 0.7f, 4);
    }

    /**
     * Shrinks the target by 0.9 per failed attempt, for up to 3 attempts.
     */
    public static Bitmap decodeUriThumbnail(Context context, Uri uri, int maxWidth, int maxHeight) {
        return decodeWithRetry(new UriBitmapSource(context, uri), maxWidth, maxHeight, 0.9f, 3);
    }

    /**
     * After each null decode, both target sizes are multiplied by scale and truncated before the
     * next try. A maxRetries of zero or less returns null without decoding anything.
     */
    private static Bitmap decodeWithRetry(BitmapSource source, int maxWidth, int maxHeight, float scale, int maxRetries) {
        Bitmap scaledBmp = null;
        int tries = 0;
        while (scaledBmp == null && tries < maxRetries) {
            scaledBmp = decodeCropped(source, maxWidth, maxHeight);
            if (scaledBmp == null) {
                maxWidth = (int)(((float) maxWidth) * scale);
                maxHeight = (int)(((float) maxHeight) * scale);
                tries++;
            }
        }
        return scaledBmp;
    }

    /**
     * Single attempt at the exact target size, with no shrinking retry.
     */
    public static Bitmap decodeFileCropped(String filename, int maxWidth, int maxHeight) {
        return decodeCropped(new PathBitmapSource(filename), maxWidth, maxHeight);
    }

    public static Bitmap decodeResourceCropped(Context context, int res, int maxWidth, int maxHeight) {
        return decodeCropped(new ResourceBitmapSource(context, res), maxWidth, maxHeight);
    }

    /**
     * Chooses the crop axis by comparing the image aspect with the target aspect. When the image
     * is smaller than the target along the kept axis, it decodes at full size, crops and enlarges.
     * Otherwise it downsamples, scales so that axis matches, and crops the other axis around the
     * center.
     */
    private static Bitmap decodeCropped(BitmapSource source, int maxWidth, int maxHeight) {
        Bitmap tempMutBmp = null;
        Bitmap intermediateBmp = null;
        Bitmap scaledBmp = null;
        Bitmap rotated = null;
        // For 90 or 270 degrees the target is swapped before decoding, so the final rotation
        // restores the requested shape. Example: a target of 1080x1920 is cropped as 1920x1080 and
        // rotated back to 1080x1920.
        int rotation = source.getRotation();
        if (rotation == 90 || rotation == 270) {
            int width = maxWidth;
            maxWidth = maxHeight;
            maxHeight = width;
        }
        Options decodeOptions = new Options();
        // The bounds-only pass reads the size without allocating pixels. Turning off density
        // scaling keeps resource sizes at their stored pixel size.
        decodeOptions.inJustDecodeBounds = true;
        decodeOptions.inScaled = false;
        source.decode(decodeOptions);
        int origWidth = decodeOptions.outWidth;
        int origHeight = decodeOptions.outHeight;

        // Example: a 1080x1920 target gives 0.5625. A 4000x3000 image has an aspect of 1.33, which
        // is at least that, so its left and right sides are cropped.
        float maxAspect = ((float) maxWidth) / maxHeight;
        // The same options object is reused for the pixel decode, so this flag must be cleared
        // before inSampleSize is set below.
        decodeOptions.inJustDecodeBounds = false;

        try {
            if ((((float) origWidth) / origHeight) >= maxAspect) {
                // This image has the same or wider aspect ratio, so crop left
                // and right.
                if (origHeight < maxHeight) {
                    // Image shorter than the target: a full-height window with the target aspect
                    // is cut from the center, then enlarged. Example: 600x400 into 1080x1920 cuts
                    // 225x400 at x=187, then scales it to 1080x1920.
                    decodeOptions.inSampleSize = 1;
                    decodeOptions.inScaled = false;
                    tempMutBmp = source.decode(decodeOptions);
                    if (tempMutBmp != null) {
                        int scaledHeight = tempMutBmp.getHeight();
                        int scaledWidth = (int)(((float) scaledHeight) * maxAspect);
                        intermediateBmp = Bitmap.createBitmap(tempMutBmp, (int) (((float) (tempMutBmp.getWidth() - scaledWidth)) / 2.0f), 0, scaledWidth, scaledHeight);
                        scaledBmp = Bitmap.createScaledBitmap(intermediateBmp, maxWidth, maxHeight, false);
                    } else {
                        return null;
                    }
                } else {
                    // Sampling by height keeps the decoded height at or above maxHeight. Example:
                    // 4000x2000 into 800x600 uses sample size 2 and decodes 2000x1000. Scaling
                    // gives 1200x600, and cropping at x=200 leaves 800x600.
                    decodeOptions.inSampleSize = computeInSampleSize(origHeight, maxHeight);
                    decodeOptions.inScaled = false;
                    tempMutBmp = source.decode(decodeOptions);
                    if (tempMutBmp != null) {
                        int origScaledWidth = tempMutBmp.getWidth();
                        int origScaledHeight = tempMutBmp.getHeight();
                        // A decode that already matches the target is returned as is; the finally
                        // block then skips it because it is the result.
                        if (origScaledWidth != maxWidth || origScaledHeight != maxHeight) {
                            float scaleFactor = ((float) origScaledHeight) / maxHeight;
                            intermediateBmp = Bitmap.createScaledBitmap(tempMutBmp, (int) (origScaledWidth / scaleFactor), maxHeight, false);
                            // The offset is clamped at zero, and the crop size is clamped with
                            // min, in case truncation made the scaled width slightly smaller than
                            // the target.
                            int centerOffsetX = Math.max((int) (((float) (intermediateBmp.getWidth() - maxWidth)) / 2.0f), 0);
                            if (intermediateBmp.getWidth() != maxWidth || intermediateBmp.getHeight() != maxHeight) {
                                scaledBmp = Bitmap.createBitmap(intermediateBmp, centerOffsetX, 0, Math.min(maxWidth, intermediateBmp.getWidth()), Math.min(maxHeight, intermediateBmp.getHeight()));
                            } else {
                                scaledBmp = intermediateBmp;
                            }
                        } else {
                            scaledBmp = tempMutBmp;
                        }
                    } else {
                        return null;
                    }
                }
            } else {
                // This image is taller and thinner than we need, so crop top
                // and bottom.
                if (origWidth < maxWidth) {
                    // Image narrower than the target: a full-width window with the target aspect
                    // is cut from the vertical center, then enlarged to the target.
                    decodeOptions.inSampleSize = 1;
                    decodeOptions.inScaled = false;
                    tempMutBmp = source.decode(decodeOptions);
                    if (tempMutBmp != null) {
                        int scaledWidth = tempMutBmp.getWidth();
                        int scaledHeight = (int)(((float) scaledWidth) / maxAspect);
                        intermediateBmp = Bitmap.createBitmap(tempMutBmp, 0, (int) (((float) (tempMutBmp.getHeight() - scaledHeight)) / 2.0f), scaledWidth, scaledHeight);
                        scaledBmp = Bitmap.createScaledBitmap(intermediateBmp, maxWidth, maxHeight, false);
                    } else {
                        return null;
                    }
                } else {
                    // Sampling by width keeps the decoded width at or above maxWidth. The height
                    // is then cropped around the center, mirroring the wider-image branch.
                    decodeOptions.inSampleSize = computeInSampleSize(origWidth, maxWidth);
                    decodeOptions.inScaled = false;
                    tempMutBmp = source.decode(decodeOptions);
                    if (tempMutBmp != null) {
                        int origScaledWidth = tempMutBmp.getWidth();
                        int origScaledHeight = tempMutBmp.getHeight();
                        if (origScaledWidth != maxWidth || origScaledHeight != maxHeight) {
                            float scaleFactor = ((float) origScaledWidth) / maxWidth;
                            intermediateBmp = Bitmap.createScaledBitmap(tempMutBmp, maxWidth, (int) (origScaledHeight / scaleFactor), false);
                            int centerOffsetY = Math.max((int) (((float) (intermediateBmp.getHeight() - maxHeight)) / 2.0f), 0);
                            if (intermediateBmp.getWidth() != maxWidth || intermediateBmp.getHeight() != maxHeight) {
                                scaledBmp = Bitmap.createBitmap(intermediateBmp, 0, centerOffsetY, Math.min(maxWidth, intermediateBmp.getWidth()), Math.min(maxHeight, intermediateBmp.getHeight()));
                            } else {
                                scaledBmp = intermediateBmp;
                            }
                        } else {
                            scaledBmp = tempMutBmp;
                        }
                    } else {
                        return null;
                    }
                }
            }
        } catch (OutOfMemoryError outOfMem) {
            // Only out-of-memory errors are caught here. The finally block still recycles whatever
            // was allocated before the error.
            scaledBmp = null;
            return null;
        } finally {
            // Free every intermediate bitmap that is not the result
            if (tempMutBmp != null && tempMutBmp != scaledBmp && !tempMutBmp.isRecycled()) {
                tempMutBmp.recycle();
            }
            if (intermediateBmp != null && intermediateBmp != scaledBmp && !intermediateBmp.isRecycled()) {
                intermediateBmp.recycle();
            }
        }

        // Rotate to compensate for the rotation reported by the source.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            try {
                // Filtering is on so that the rotated pixels are smoothed.
                rotated = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), matrix,
                        true);
            } catch (OutOfMemoryError outOfMem) {
                // On failure the unrotated bitmap is released and null returned, so a caller never
                // receives an image in the wrong orientation.
                if (scaledBmp != null && !scaledBmp.isRecycled()) {
                    scaledBmp.recycle();
                }
                return null;
            } catch (Exception e) {
                if (scaledBmp != null && !scaledBmp.isRecycled()) {
                    scaledBmp.recycle();
                }
                return null;
            }
            // createBitmap may hand back the source itself
            if (scaledBmp != rotated && scaledBmp != null && !scaledBmp.isRecycled()) {
                scaledBmp.recycle();
            }
            scaledBmp = rotated;
        }

        return scaledBmp;
    }

    /**
     * Ignores null and already-recycled bitmaps, so calling it twice is harmless.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Only the three pure rotations map to degrees. Mirrored orientations, a missing tag, an
     * unreadable file and any exception all give 0.
     */
    public static int readExifRotation(String filename) {
        try {
            ExifInterface exif = new ExifInterface(new File(filename).getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps the EXIF orientation of the content as readExifRotation does. An IOException gives 0.
     */
    public static int readUriExifRotation(ContentResolver resolver, Uri uri) {
        int rotation;
        try {
            // ExifInterface reads a stream from Android 7.0 on; before that the content counts as upright.
            int orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new ExifInterface(resolver.openInputStream(uri)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    : ExifInterface.ORIENTATION_NORMAL;
            // As with files, mirrored orientations fall through to 0. Only IOException is caught
            // here; other exceptions reach the caller.
            rotation = orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            rotation = 0;
        }
        return rotation;
    }

    /**
     * decodeCropped calls decode twice per attempt (bounds, then pixels) and getRotation once. An
     * implementation must therefore give the same image on repeated decodes and report the
     * rotation in degrees.
     */
    public interface BitmapSource {
        Bitmap decode(Options options);

        int getRotation();
    }

    /**
     * Reads from a filesystem path and takes the rotation from that file's EXIF data.
     */
    public static final class PathBitmapSource implements BitmapSource {
        private String path;

        public PathBitmapSource(String path) {
            this.path = path;
        }

        @Override
        public final Bitmap decode(Options options) {
            return BitmapUtils.decodeFile(this.path, options);
        }

        @Override
        public final int getRotation() {
            return BitmapUtils.readExifRotation(this.path);
        }
    }

    /**
     * Packaged resources are treated as always upright.
     */
    public static final class ResourceBitmapSource implements BitmapSource {
        private int resourceId;
        private Context context;

        public ResourceBitmapSource(Context context, int res) {
            this.context = context;
            this.resourceId = res;
        }

        @Override
        public final Bitmap decode(Options options) {
            return BitmapUtils.decodeResource(this.context, this.resourceId, options);
        }

        @Override
        public final int getRotation() {
            return 0;
        }
    }

    /**
     * Reads content through the context's ContentResolver, opening a new stream on each decode,
     * because the bounds pass and the pixel pass each need one.
     */
    public static final class UriBitmapSource implements BitmapSource {
        private Context context;
        private Uri uri;

        public UriBitmapSource(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public final Bitmap decode(Options options) {
            Bitmap bmp = null;
            try {
                // Any exception while opening or decoding leaves bmp null, so a failure returns
                // null.
                bmp = BitmapFactory.decodeStream(this.context.getContentResolver().openInputStream(this.uri), null, options);
                return bmp;
            } catch (Exception e) {
                return bmp;
            }
        }

        @Override
        public final int getRotation() {
            return BitmapUtils.readUriExifRotation(this.context.getContentResolver(), this.uri);
        }
    }
}
