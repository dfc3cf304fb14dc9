/*
 * Interceptors are held by key in insertion order, so adding under a used key replaces the
 * interceptor but keeps its first place. build() copies them into chain, the list that every other
 * method walks.
 */
package com.brirotro.sdk.chain;

import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.interceptor.ProfileAware;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a sample through the interceptors in the order they were added; a null from one ends the
 * pass and drops the sample.
 */
public class DataChain {

    public final Map<String, BaseInterceptor> interceptors = new LinkedHashMap<>();
    public List<BaseInterceptor> chain = new ArrayList<>();
    public volatile boolean baselineOpen;

    /**
     * Not seen by process until build() runs again.
     */
    public DataChain addInterceptor(String key, BaseInterceptor interceptor) {
        interceptors.put(key, interceptor);
        return this;
    }

    public DataChain build() {
        chain = new ArrayList<>(interceptors.values());
        return this;
    }

    public void setBaselineOpen(boolean baselineOpen) {
        this.baselineOpen = baselineOpen;
    }

    /**
     * Only interceptors that implement ProfileAware are told; the others are skipped.
     */
    public void setProfile(Profile profile) {
        for (BaseInterceptor interceptor : chain) {
            if (interceptor instanceof ProfileAware) {
                ((ProfileAware) interceptor).onProfileChanged(profile);
            }
        }
    }

    public synchronized SampleData process(SampleData data) {
        SampleData sample = data;
        for (BaseInterceptor interceptor : chain) {
            // Checked before each step: with three interceptors where the second returns null, the
            // third is never called and null comes back.
            if (sample == null) {
                return null;
            }
            sample = interceptor.filter(sample);
        }
        return sample;
    }

    public synchronized void flush() {
        for (BaseInterceptor interceptor : chain) {
            interceptor.clear();
        }
    }

    public synchronized void release() {
        for (BaseInterceptor interceptor : chain) {
            interceptor.destroy();
        }
        // Both collections are emptied, so new interceptors need addInterceptor and then build
        // again.
        chain = new ArrayList<>();
        interceptors.clear();
    }
}
