/*
 * Answers MMKV's native calls from static in-memory maps, one per store id, which the Robolectric
 * reset empties; unlike MMKV, which keeps each store in memory-mapped files, nothing reaches disk
 * or outlives a test.
 */
package stubpatch;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the native store of Tencent's MMKV (com.tencent:mmkv-static, which the SDK uses as
 * VivaLINKMMKV) under Robolectric: the library's .so is built for Android devices only, so a test
 * JVM cannot load it. MMKV's own Java code runs; its native calls (open a store by id, encode,
 * decode, contains, remove) are answered here from one in-memory map per store id. Test helper only.
 */
@Implements(MMKV.class)
public class ShadowMMKV {

    private static final Map<String, Long> handles = new HashMap<>();
    private static final Map<Long, Map<String, Object>> stores = new ConcurrentHashMap<>();

    @Resetter
    public static synchronized void reset() {
        handles.clear();
        stores.clear();
    }

    private static Map<String, Object> store(long handle) {
        return stores.computeIfAbsent(handle, h -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(long handle, String key, T defaultValue) {
        Object value = store(handle).get(key);
        return value == null ? defaultValue : (T) value;
    }

    private static boolean write(long handle, String key, Object value) {
        if (value == null) {
            store(handle).remove(key);
        } else {
            store(handle).put(key, value);
        }
        return true;
    }

    @Implementation
    protected static String doInitialize(String rootDir, String cacheDir, MMKV.LibLoader loader, MMKVLogLevel logLevel) {
        ReflectionHelpers.setStaticField(MMKV.class, "rootDir", rootDir);
        return rootDir;
    }

    @Implementation
    protected static synchronized long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        return handles.computeIfAbsent(mmapID, id -> (long) handles.size() + 1);
    }

    @Implementation
    protected static synchronized long getDefaultMMKV(int mode, String cryptKey) {
        return getMMKVWithID("mmkv.default", mode, cryptKey, null);
    }

    /**
     * Always true here, with none of the multi-process mode check that MMKV makes.
     */
    @Implementation
    protected static boolean checkProcessMode(long handle) {
        return true;
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return write(handle, key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        return read(handle, key, defaultValue);
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return write(handle, key, value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        return read(handle, key, defaultValue);
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return write(handle, key, value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        return read(handle, key, defaultValue);
    }

    @Implementation
    protected boolean encodeFloat(long handle, String key, float value) {
        return write(handle, key, value);
    }

    @Implementation
    protected float decodeFloat(long handle, String key, float defaultValue) {
        return read(handle, key, defaultValue);
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        return write(handle, key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        return read(handle, key, defaultValue);
    }

    @Implementation
    protected boolean encodeBytes(long handle, String key, byte[] value) {
        return write(handle, key, value == null ? null : value.clone());
    }

    @Implementation
    protected byte[] decodeBytes(long handle, String key) {
        byte[] value = read(handle, key, null);
        return value == null ? null : value.clone();
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        return store(handle).containsKey(key);
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        store(handle).remove(key);
    }
}
