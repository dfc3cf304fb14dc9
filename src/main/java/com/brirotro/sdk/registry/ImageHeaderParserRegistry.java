/*
 * Collects Glide ImageHeaderParser instances, with adds and reads synchronized on the registry.
 */
package com.brirotro.sdk.registry;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.ArrayList;
import java.util.List;

public final class ImageHeaderParserRegistry {
    private final List<ImageHeaderParser> parsers = new ArrayList();

    public synchronized void addParser(@NonNull ImageHeaderParser imageHeaderParser) {
        this.parsers.add(imageHeaderParser);
    }

    @NonNull
    public synchronized List<ImageHeaderParser> getParsers() {
        // Returns the backing list itself, not a copy, so parsers added later appear in a list
        // obtained earlier.
        return this.parsers;
    }
}
