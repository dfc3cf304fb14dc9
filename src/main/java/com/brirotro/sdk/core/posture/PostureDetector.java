/*
 * Manages native posture-detector instances, one per device serial and surround flag, in a static
 * concurrent map. acquire() creates an instance on first use and loads any stored sitting and
 * lying calibration into it. release() removes and destroys an instance. detectState runs a native
 * detection on an instance id and turns the integer result into a PostureState. The acquire,
 * release and applyParams methods are synchronized on the class, so creation and destruction do
 * not interleave.
 */
package com.brirotro.sdk.core.posture;

import com.brirotro.sdk.data.stream.posture.PostureHandler;
import com.brirotro.sdk.jni.NativeLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PostureDetector {
    static {
        NativeLoader.load();
    }

    /**
     * Maps the key from buildKey to the native instance id. Entries are added only in acquire and
     * removed only in release.
     */
    public static Map<String, Long> instanceIds = new ConcurrentHashMap<>();

    /**
     * Runs the native posture detection and maps its result code to a {@link PostureState}.
     */
    public static PostureState detectState(long instanceId, int[] x_data, int[] y_data, int[] z_data, int reCalibration, int accDataRate) {
        // Any code outside 0 to 8 comes back as unknown.
        return PostureState.fromValue(detect_posture(instanceId, x_data, y_data, z_data, reCalibration, accDataRate));
    }

    /**
     * A key with no instance returns without effect, so calling release twice is harmless.
     */
    public synchronized static void release(String sn, boolean isSurround) {
        String key = buildKey(sn, isSurround);
        if (!instanceIds.containsKey(key)) {
            return;
        }

        Long id = instanceIds.remove(key);
        if (id != null) {
            // The id is removed from the map before the native instance is destroyed.
            destroy_posture_instance(id);
        }
    }

    public synchronized static long acquire(String sn, boolean isSurround) {
        String key = buildKey(sn, isSurround);
        Long id = instanceIds.get(key);
        // Creates a native instance only for a new key; later calls return the same id.
        if (id == null) {
            id = create_posture_instance();
            instanceIds.put(key, id);
            // Must follow the put, because applyParams looks the id up by key and would otherwise
            // return without doing anything.
            applyParams(sn, isSurround);
        }
        return id;
    }

    public static String buildKey(String sn, boolean isSurround) {
        // For example, serial "A1" with surround true gives "posture_detector_key_A1_true"; a null
        // serial becomes "null" in the key.
        return "posture_detector_key" + "_" + sn + "_" + isSurround;
    }

    public synchronized static void applyParams(String sn, boolean isSurround) {
        String key = buildKey(sn, isSurround);
        Long id = instanceIds.get(key);
        // Without an acquired instance there is nothing to configure.
        if (id == null) {
            return;
        }

        ParamSitting sittingParam = PostureHandler.getSittingParam(sn);
        // Each stored calibration is applied only if PostureHandler returns one, so a device may
        // get sitting parameters, lying parameters, both or neither.
        if (sittingParam != null) {
            init_sitting_param(id, sittingParam);
        }

        ParamLying lyingParam = PostureHandler.getLyingParam(sn);
        if (lyingParam != null) {
            init_lying_param(id, lyingParam);
        }
    }


    /**
     * @return Instance ID
     */
    public static native long create_posture_instance();

    public static native void destroy_posture_instance(long instance_id);

    public static native int detect_posture(long instance_id, int[] x_data, int[] y_data, int[] z_data, int reCalibration, int accDataRate);


    public static native ParamSitting update_sitting_calibration(long instance_id, int[] x_data, int[] y_data, int[] z_data, int reCalibration, int accDataRate);

    public static native void init_sitting_param(long instance_id, ParamSitting param);

    public static native ParamSitting get_sitting_param(long instance_id);

    public static native ParamLying update_lying_calibration(long instance_id, int[] x_data, int[] y_data, int[] z_data, int reCalibration, int accDataRate);

    public static native void init_lying_param(long instance_id, ParamLying param);

    public static native ParamLying get_lying_param(long instance_id);

}
