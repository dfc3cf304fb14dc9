/*
 * Classifies devices by model or advertised name and moves per-device attributes between two
 * stores: a string map read from a device attribute table keyed by Command1018.DeviceAttribute
 * names, and typed values kept in the Device's extra info. Map readers parse strings and fall back
 * to a fixed default when the key is missing or malformed, since any exception is caught. Setters
 * and Device readers use plain string keys, so a reader only sees what the matching setter stored.
 * Model-dependent setters read the Device's model, so initModel must run before them.
 */
package com.brirotro.sdk.model;

import android.text.TextUtils;

import com.brirotro.sdk.command.Command1018;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.utils.GSON;

import java.util.Map;

public class DeviceInfoUtils {

    public static Integer getProductType(Device dev) {
        // A missing value gives 0; a stored value must be some Number, and any Number type is
        // narrowed with intValue.
        Object type = dev.getExtraInfo("productType");
        return type == null ? 0 : ((Number) type).intValue();
    }

    public static boolean isCheckmeO2(Device device) {
        // A device with no name is logged and treated as not matching; only names starting with
        // "O2" or "BabyO2" match, the same prefixes getDeviceModel maps to Checkme_O2.
        if (StringUtils.isEmpty(device.getName())) {
            LogUtils.w("empty device name: " + GSON.toJson(device));
            return false;
        }
        return device.getName().startsWith("O2") || device.getName().startsWith("BabyO2");
    }

    public static boolean isVV310(Device dev) {
        return dev.getModel() == DeviceModel.VV310;
    }
    public static boolean isVV200(Device dev) {
        return dev.getModel() == DeviceModel.VV200;
    }
    public static boolean isVVBP(Device dev) {
        return dev.getModel() == DeviceModel.VVBP;
    }
    /**
     * Groups VV330_1, VV330_2 and VVABPM into one family; the Device overload below checks the
     * same three models through the device's model.
     */
    public static boolean isVV330_1(DeviceModel deviceModel) {
        return deviceModel == DeviceModel.VV330_1
                || deviceModel == DeviceModel.VV330_2
                || deviceModel == DeviceModel.VVABPM;
    }

    public static boolean isVV330_1(Device dev) {
        return dev.getModel() == DeviceModel.VV330_2
                || dev.getModel() == DeviceModel.VV330_1
                || dev.getModel() == DeviceModel.VV330_2
                || dev.getModel() == DeviceModel.VVABPM;
    }

    public static boolean isVV33_2(Device dev) {
        return dev.getModel() == DeviceModel.VV330_2;
    }

    public static boolean isVV330(Device dev) {
        return dev.getModel() == DeviceModel.VV330 || dev.getModel() == DeviceModel.VV310_1;
    }

    public static boolean isVV340(Device dev) {
        return dev.getModel() == DeviceModel.VV340;
    }

    /**
     * True for the VV330_1 family, VV310, VV330 or VV310_1 (through isVV330), and VVBP; VV200 and
     * VV340 fall outside.
     */
    public static boolean isVV3XX(Device dev) {
        return (isVV330_1(dev) || isVV310(dev) || isVV330(dev) || isVVBP(dev));
    }

    public static boolean isEncryption(Map<String, Object> params) {
        try {
            // Only "ENC", in any letter case, yields true; "UNENC", a missing key or a non-String
            // value (its ClassCastException is caught) all yield false.
            String encryption = (String) params.get(Command1018.DeviceAttribute.encryption.toString());
            if ("ENC".equalsIgnoreCase(encryption)) {
                return true;
            }
            if ("UNENC".equalsIgnoreCase(encryption)) {
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    public static boolean hasHR(Map<String, Object> params) {
        try {
            // A missing or empty value is false; the value must equal "HR" ignoring case.
            String ret = (String) params.get(Command1018.DeviceAttribute.hasHR.toString());
            if (!TextUtils.isEmpty(ret) && "HR".equalsIgnoreCase(ret)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static String getManufacturer(Map<String, Object> params) {
        try {

            // Returns null when the key is absent; the fallback string below is reached only if
            // the stored value is not a String.
            return (String)params.get(Command1018.DeviceAttribute.manufacturer.toString());
        } catch (Exception e) {
            return "ACME";
        }
    }
    public static int getEcgSFFromDeviceAttributeTable(Map<String, Object> params) {
        try {
            // Expects a value like "250Hz": lastIndexOf on the lowercased copy finds "hz" at 3,
            // the same index in the original since lowercasing keeps the length here, so substring
            // gives "250" and the result 250. A missing key, no "hz" (index -1) or a non-numeric
            // prefix throws and yields 250.
            String ecgSamplingF = (String) params.get(Command1018.DeviceAttribute.ecgSamplingFrequency.toString());
            String lowerCase = ecgSamplingF.toLowerCase();
            String ecgSF = ecgSamplingF.substring(0, lowerCase.lastIndexOf("hz"));
            return Integer.valueOf(ecgSF);
        } catch (Exception e) {
            return 250;
        }
    }
    public static int getAccSFFromDeviceAttributeTable(Map<String, Object> params) {
        try {
            // Parsed like the ECG value: "25Hz" gives 25; any failure gives 250.
            String accSamplingF = (String) params.get(Command1018.DeviceAttribute.accSamplingFrequency.toString());
            String accSF = accSamplingF.substring(0, accSamplingF.toLowerCase().lastIndexOf("hz"));
            return Integer.valueOf(accSF);
        } catch (Exception e) {
            return 250;
        }
    }

    public static int getAccSamplingAccuracy(Map<String, Object> params) {
        try {
            // The value must be a plain integer string with no unit; anything else yields 2048.
            String accSamplingAccuracy = (String) params.get(Command1018.DeviceAttribute.accSamplingAccuracy.toString());
            return Integer.valueOf(accSamplingAccuracy);
        } catch (Exception e) {
            return 2048;
        }
    }

    public static int getMagnification(Map<String, Object> params) {
        try {
            String magnification = (String) params.get(Command1018.DeviceAttribute.magnification.toString());
            // Expects two integers joined by "*" and returns their product, so "2*5" gives 10; a
            // third factor is ignored, while a single factor (index 1 out of bounds) or a
            // non-number falls back to 3776.
            String[] mulis = magnification.split("\\*");
            int mulit = Integer.valueOf(mulis[0]);
            int muli2 = Integer.valueOf(mulis[1]);
            return mulit * muli2;

        } catch (Exception e) {
            return 3776;
        }
    }

    public static DeviceModel getModelFromVivalinkEcgDeviceInfo(Map<String, Object> params) {
    	try {
	    	// The value may already be a DeviceModel or its constant name as a String; a String
	    	// that names no constant makes valueOf throw, giving VV330, while null or any other
	    	// type gives VV330_1.
	    	Object modelO = params.get(Command1018.DeviceAttribute.model.toString());
	    	if (modelO instanceof DeviceModel) {
	    		return (DeviceModel)modelO;
	    	} else if (modelO instanceof String) {
		        return DeviceModel.valueOf((String) params.get(Command1018.DeviceAttribute.model.toString()));
	    	} else {
	    		return DeviceModel.VV330_1;
	    	}
    	} catch(Exception e) {
    		return DeviceModel.VV330;
    	}
    }

    public static Integer getAccSamplingFrequency(Device dev) {
        // Defaults to 5 when nothing was stored, matching PatchStatusInfo's default rather than
        // the 250 fallback of the map reader.
        Integer accSF = dev.getExtraInfo("accSamplingFrequency");
        if (accSF == null) {
            accSF = 5;
        }
        return accSF;
    }

    public static Integer getMagnification(Device dev) {
        return dev.getExtraInfo("magnification");
    }



    public static int getAccSamplingAccuracy(Device dev) {
        // The stored Integer is unboxed to int, so calling this before setAccSamplingAccuracy
        // throws NullPointerException.
        return dev.getExtraInfo("accSamplingAccuracy");
    }

    public static Boolean isEncryption(Device dev) {
        return dev.getExtraInfo("encryption");
    }

    public static Integer getEcgSamplingFrequency(Device dev) {
        // Defaults to 128 when unset, unlike the 250 fallback of the map-based reader.
        Integer ecgSF = dev.getExtraInfo("ecgSamplingFrequency");
        if (ecgSF == null) {
            ecgSF = 128;
        }
        return ecgSF;
    }

    public static Boolean hasHR(Device dev) {
        return dev.getExtraInfo("hasHR");
    }

    public static void setAccSamplingFrequency(Device dev, int accSF) {
        // A VV310 always stores 10 whatever accSF was passed; this depends on the model already
        // being set, otherwise the argument is stored instead.
        if (isVV310(dev)) {
            dev.putExtraInfo("accSamplingFrequency", 10);
        } else {
            dev.putExtraInfo("accSamplingFrequency", accSF);
        }
    }

    public static void setEcgSamplingFrequency(Device dev, int ecgSF) {
        dev.putExtraInfo("ecgSamplingFrequency", ecgSF);
    }

    public static void setEncryption(Device dev, boolean isEncryption) {
        dev.putExtraInfo("encryption", isEncryption);
    }

    public static void setMagnification(Device dev, int magnification) {
        dev.putExtraInfo("magnification", magnification);
    }

    public static void setAccSamplingAccuracy(Device dev, int accSamplingAccuracy) {
        // As with the ACC frequency, a VV310 always stores 32 and ignores the argument.
        if (isVV310(dev)) {
            dev.putExtraInfo("accSamplingAccuracy", 32);
        } else {
            dev.putExtraInfo("accSamplingAccuracy", accSamplingAccuracy);
        }
    }

    public static void setHasHR(Device dev, boolean hasHR) {
        dev.putExtraInfo("hasHR", hasHR);
    }

    public static void setManufacturer(Device dev, String manufacturer) {
        dev.putExtraInfo("manufacturer", manufacturer);
    }

    public static String getManufacturer(Device dev) {
        return dev.getExtraInfo("manufacturer");
    }

    public static void setFwVersion(Device dev, String fwVersion) {
        dev.putExtraInfo("fwVersion", fwVersion);
    }

    public static String getFwVersion(Device dev) {
        return dev.getExtraInfo("fwVersion");
    }

    public static void setHwVersion(Device dev, String hwVersion) {
        dev.putExtraInfo("hwVersion", hwVersion);
    }

    public static String getHwVersion(Device dev) {
        return dev.getExtraInfo("hwVersion");
    }

    public static DeviceModel getDeviceModel(String id, String broadcastName) {
        // The id is only consulted when the name is empty: an id starting with B4:E7:82 in any
        // letter case identifies a VV200. With an empty name, id must not be null.
        if (StringUtils.isEmpty(broadcastName)) {
            if (id.toUpperCase().startsWith("B4:E7:82")) {
                return DeviceModel.VV200;
            } else {
                LogUtils.w("empty device name: " + GSON.toJson(broadcastName));
                return DeviceModel.Unknown;
            }
        }
        // Prefixes are tested in order and are case-sensitive; both "BP5S" and "BP5C" map to BP5S.
        // A name like "ECGRec_ABC" falls through to VV330, and any unmatched name gives Unknown.
        if (broadcastName.startsWith("O2") || broadcastName.startsWith("BabyO2")) {
            return DeviceModel.Checkme_O2;
        } else if (broadcastName.startsWith("BP5S")) {
            return DeviceModel.BP5S;
        } else if (broadcastName.startsWith("BP5C")) {
            return DeviceModel.BP5S;
        } else if (broadcastName.startsWith("GL_")) {
            return DeviceModel.BleSig_Glucose;
        } else if (broadcastName.startsWith("BP_")) {
            return DeviceModel.BleSig_BP;
        } else if (broadcastName.startsWith("C208S")) {
            return DeviceModel.ChoiceMMed_C208S;
        } else if (broadcastName.startsWith("Vitalscout_")) {
            return DeviceModel.VV310;
        } else if (broadcastName.startsWith("ECGRec_")) {
            return DeviceModel.VV330;
        }
        return DeviceModel.Unknown;
    }

    public static DeviceModel getModel(Device dev) {
        return dev.getExtraInfo("model");
    }


    public static String getChannelNumber(Device dev) {
        return dev.getExtraInfo("channelNumber");
    }

    public static void initModel(Device dev) {
        // Sets the model first and then derives the serial number from the name; call this before
        // the model-dependent setters above.
        dev.setModel(getDeviceModel(dev.getId(), dev.getName()));
        initVVDeviceSN(dev);
    }

    /**
     * The serial number is the text after the prefix, so "ECGRec_ABC" gives "ABC". Other names,
     * and no name (a VV200 known by its address), leave the serial number unchanged.
     */
    public static void initVVDeviceSN(Device dev) {
        String name = dev.getName();
        if (name == null) {
            return;
        }
        // A name that starts with the prefix has it at index 0, so the substring drops exactly the
        // prefix.
        if (name.startsWith("Vitalscout_")) {
            dev.setSn(name.substring(name.indexOf("Vitalscout_") + "Vitalscout_".length()));
        } else if (dev.getName().startsWith("ECGRec_")) {
            dev.setSn(name.substring(name.indexOf("ECGRec_") + "ECGRec_".length()));
        }
    }
}
