/*
 * Glide Encoder that copies a ByteBuffer into a file through ByteBufferUtil.toFile. It returns
 * true when the write completes and false when an IOException occurs.
 */
package com.brirotro.sdk.encode;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the given {@link ByteBuffer} to a file.
 */
public class ByteBufferEncoder implements Encoder<ByteBuffer> {
  private static final String TAG = "ByteBufferEncoder";

  @Override
  public boolean encode(@NonNull ByteBuffer data, @NonNull File file, @NonNull Options options) {
    boolean success = false;
    try {
      ByteBufferUtil.toFile(data, file);
      success = true;
    } catch (IOException e) {
      // Log.isLoggable only checks the log level and writes nothing, so the false return is the
      // only failure signal.
      Log.isLoggable(TAG, Log.DEBUG);
    }
    return success;
  }
}
