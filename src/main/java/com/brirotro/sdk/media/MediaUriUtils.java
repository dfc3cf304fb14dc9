/*
 * Classifies content URIs of the MediaStore authority as image or video by their path segments.
 * Also checks a width and height against a 512 by 384 limit.
 */
package com.brirotro.sdk.media;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaUriUtils {

    private static final int MAX_WIDTH = 512;
    private static final int MAX_HEIGHT = 384;

    private MediaUriUtils() {
    }

    public static boolean isImage(Uri uri) {
        // A MediaStore URI counts as an image unless its path has a "video", "audio" or "file"
        // segment; photo-picker URIs (content://media/picker/...) carry no type segment.
        return isMediaUri(uri) && !hasVideoSegment(uri)
                && !uri.getPathSegments().contains("audio") && !uri.getPathSegments().contains("file");
    }

    public static boolean isMediaUri(Uri uri) {
        return uri != null
                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isVideo(Uri uri) {
        return isMediaUri(uri) && hasVideoSegment(uri);
    }

    /**
     * Matches a whole segment only. A segment such as "videos" does not count.
     */
    private static boolean hasVideoSegment(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    /**
     * Integer.MIN_VALUE in either dimension is rejected. Any other value, zero and negatives
     * included, passes if it is within the limit. For example, 512x384 passes and 513x100 fails.
     */
    public static boolean isSizeSupported(int width, int height) {
        if (width == Integer.MIN_VALUE || height == Integer.MIN_VALUE) {
            return false;
        }

        return width <= MAX_WIDTH && height <= MAX_HEIGHT;
    }
}
