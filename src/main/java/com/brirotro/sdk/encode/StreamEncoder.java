/*
 * Glide Encoder that copies an InputStream into a file through a 64 KiB buffer borrowed from the
 * ArrayPool. It returns true only when every byte is written and the file stream closes without
 * error.
 */
package com.brirotro.sdk.encode;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamEncoder implements Encoder<InputStream> {
  private static final String TAG = "StreamEncoder";
  private final ArrayPool byteArrayPool;

  public StreamEncoder(ArrayPool byteArrayPool) {
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean encode(@NonNull InputStream data, @NonNull File file, @NonNull Options options) {
    // The buffer is borrowed from the shared pool and handed back in the finally block, so it
    // returns to the pool on both success and failure.
    byte[] buffer = byteArrayPool.get(65536, byte[].class);
    boolean success = false;
    OutputStream os = null;
    try {
      os = new FileOutputStream(file);
      int read;
      // read returns -1 at end of stream, and only the first read bytes of each chunk are written.
      // The input stream is never closed here; that is left to the caller.
      while ((read = data.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
      // Closing before setting success means an error while flushing the file also counts as a
      // failure. The second close in finally then has no effect.
      os.close();
      success = true;
    } catch (IOException e) {
      Log.isLoggable(TAG, Log.DEBUG);
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          // Do nothing.
        }
      }
      byteArrayPool.put(buffer);
    }
    return success;
  }
}
