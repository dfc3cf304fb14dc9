/*
 * Lists each known device model with its discovery filter group, the name it is shown under and a
 * numeric flag, and turns what a scan reports into one of these constants. Each constant copies
 * its connection type from its DiscoveryTypeEnum entry when built, so the enum links a model to
 * how it is reached. fromDeviceName matches on substrings of an advertised name.
 * fromBleServiceUuid matches on substrings of a service UUID string and uses the name or the
 * mode-info map only to split models that share a UUID. Both return UNNKOWN for null input or when
 * nothing matches.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.manager.DiscoveryUtil.DiscoveryType;
import com.ellelor.communication.utils.Log;

import java.util.Map;

/**
 * 设备类型
 * 
 */
enum DeviceType {
	
    //状态量
    UNNKOWN(DiscoveryTypeEnum.All, "", 0x0),
	
    //手表类
    DAM3(DiscoveryTypeEnum.AM3, "AM3", 0x1),
    /**
     * Apart from UNNKOWN's zero, each flag in this list has exactly one bit set.
     */
    DAM3S(DiscoveryTypeEnum.AM3S, "AM3S", 0x2),
    DAM4(DiscoveryTypeEnum.AM4, "AM4", 0x4),
    
    //血压类
    DBP3L(DiscoveryTypeEnum.BP3L, "BP3L", 0x20), 
    DBP3M(DiscoveryTypeEnum.BP3M, "BP3M", 0x800000),
    DBP5(DiscoveryTypeEnum.BP5, "BP5", 0x2000000),
    DBP5S(DiscoveryTypeEnum.BP5S, "BP5S", 0x40000),
    DBP7(DiscoveryTypeEnum.BP7, "BP7", 0x4000000),
    DBP7S(DiscoveryTypeEnum.BP7S, "BP7S", 0x1000000),
    DBP550BT(DiscoveryTypeEnum.BP550BT, "KN-550BT", 0x80),
    DABPM(DiscoveryTypeEnum.ABPM, "ABP100", 0x400),
    
    //血糖类
    DBG1S(DiscoveryTypeEnum.BG1S, "BG1S", 0x400000000L),
    DBG5(DiscoveryTypeEnum.BG5, "BG5", 0x100000000L),
    DBG5S(DiscoveryTypeEnum.BG5S, "BG5S", 0x1000),
    
    DHS2(DiscoveryTypeEnum.HS2, "HS2", 0x20000),
    DHS2S(DiscoveryTypeEnum.HS2S, "HS2S", 0x800000000L),
    /**
     * DHS2SRPO has the same discovery type and flag as DHS2S, so only deviceName ("HS2SPRO") tells
     * the two apart.
     */
    DHS2SRPO(DiscoveryTypeEnum.HS2S, "HS2SPRO", 0x800000000L),
    DHS3(DiscoveryTypeEnum.HS3, "HS3", 0x8000000),
    DHS4(DiscoveryTypeEnum.HS4, "HS4", 0x10),
    DHS4S(DiscoveryTypeEnum.HS4S, "HS4S", 0x10000000),
    DHS5_WIFI(DiscoveryTypeEnum.HS5_WIFI,"HS5", 0x40000000),
    DHS5_BT(DiscoveryTypeEnum.HS5_BT, "HS5BT", 0x20000000),
    
    //脉氧类
    DPO1(DiscoveryTypeEnum.PO1, "PO1", 0x4000000000L),
    DPO3(DiscoveryTypeEnum.PO3, "PO3", 0x8),
    
    //心电类
    DECG3(DiscoveryTypeEnum.ECG3, "ECG3", 0x100000),
    DECG3_USB(DiscoveryTypeEnum.ECG3USB, "ECGUSB", 0x200000),
    
    DFDIR_V3(DiscoveryTypeEnum.FDIR_V3, "FDIR-V3", 0x40), 
    
    //体温计
    DTS28B(DiscoveryTypeEnum.TS28B, "TS28B", 0x80000), 
    DNT13B(DiscoveryTypeEnum.NT13B, "NT13B", 0x1000000000L),
    DPT3SBT(DiscoveryTypeEnum.PT3SBT, "PT3SBT", 0x2000000000L), 
    
    //血压转接器
    DKD926(DiscoveryTypeEnum.KD926, "KD-926", 0x100),
    DKD723(DiscoveryTypeEnum.KD723, "KD-723", 0x200),
    
    //通用血压
    DCBP(DiscoveryTypeEnum.CBP, "CBP", 0x800),
    //通用血糖
    DCBG(DiscoveryTypeEnum.CBG, "CBG", 0x2000),
    //通用血氧
    DCPO(DiscoveryTypeEnum.CPO, "CPO", 0x4000),
    //通用体重
    DCHS(DiscoveryTypeEnum.CHS, "CHS", 0x8000),
    DCBS(DiscoveryTypeEnum.CBS, "CBS", 0x10000),
    
    ;
	
    public DiscoveryTypeEnum discoveryType;
    /**
     * This is copied from the discovery type's own connection type in the constructor rather than
     * passed in, so every model takes on how its filter group is reached; for example, DHS3 gets
     * BT from HS3.
     */
    public DiscoveryType connectionType;
    public String deviceName;
    public long typeFlag;
    
	
	private DeviceType(DiscoveryTypeEnum dte, String deviceName, long typeFlag) {
		discoveryType = dte;
		connectionType = dte.connectionType;
    	this.deviceName = deviceName;
        this.typeFlag = typeFlag;
    }


	/**
	 * Checks run top to bottom and the first case-sensitive substring hit wins. Any name whose
	 * text contains a shorter model name must therefore be tested before that shorter name.
	 */
	public static DeviceType fromDeviceName(String deviceName_dis) {
		if (deviceName_dis == null) {
			return DeviceType.UNNKOWN;
		}
		// AM3S names also contain "AM3", hence the exclusion; for example, "AM3S 1234" skips this
		// branch and matches the next one.
		if (deviceName_dis.contains("Activity Monitor")
				|| (deviceName_dis.contains("AM3") && !deviceName_dis.contains("AM3S"))) {
			return DeviceType.DAM3;
		} else if (deviceName_dis.contains("AM3S")) {
			return DeviceType.DAM3S;
		} else if (deviceName_dis.contains("AM4")) {
			return DeviceType.DAM4;
		}else if (deviceName_dis.contains("BP3L")) {
			return DeviceType.DBP3L;
		} else if (deviceName_dis.contains("BP5S")) {
			return DeviceType.DBP5S;
		} else if (deviceName_dis.contains("Body Scale")
				|| (deviceName_dis.contains("HS4") && !deviceName_dis.contains("HS4S"))) {
			return DeviceType.DHS4;
		} else if (deviceName_dis.contains("Pulse Oximeter")
				|| deviceName_dis.contains("PO3")) {
			return DeviceType.DPO3;
		} else if (deviceName_dis.contains("550")) {
			return DeviceType.DBP550BT;
		} else if (deviceName_dis.contains("FDTH")) {
			return DeviceType.DFDIR_V3;
		} else if (deviceName_dis.contains("926")) {
			return DeviceType.DKD926;
		} else if (deviceName_dis.contains("723")) {
			return DeviceType.DKD723;
		} else if (deviceName_dis.contains("BP Monitor")) {
			return DeviceType.DABPM;
		} else if (deviceName_dis.contains("BG5S")) {
			return DeviceType.DBG5S;
		} else if (deviceName_dis.contains("HS2S")) {
			return DeviceType.DHS2S;
		} else if (deviceName_dis.contains("HS2")) {
			return DeviceType.DHS2;
		} else if (deviceName_dis.contains("BG5")) {
			return DeviceType.DBG5;
		} else if (deviceName_dis.contains("BP5")) {
			return DeviceType.DBP5;
		} else if (deviceName_dis.contains("BP7S")) {
			return DeviceType.DBP7S;
		} else if (deviceName_dis.contains("BP7")) {
			return DeviceType.DBP7;
		} else if (deviceName_dis.contains("BG1S")) {
			return DeviceType.DBG1S;
		} else if (deviceName_dis.contains("iHealth HS3")) {
			return DeviceType.DHS3;
		} else if (deviceName_dis.contains("HS4S")) {
			return DeviceType.DHS4S;
		} else if (deviceName_dis.contains("iHealth HS5")) {
			return DeviceType.DHS5_BT;
		} else if (deviceName_dis.contains("926")) {
			return DeviceType.DKD926;
		} else if (deviceName_dis.contains("723")) {
			return DeviceType.DKD723;
		} else if (deviceName_dis.contains("BP Monitor")) {
			return DeviceType.DABPM;
		} else if (deviceName_dis.contains("ECG3")) {
			return DeviceType.DECG3;
		} else {
			return DeviceType.UNNKOWN;
		}
	}
	
	
	/**
	 * UUIDs are found with a case-sensitive contains, so serviceUuid may hold one or several
	 * UUIDs, but each must appear in lowercase. modeInfo is read only in the 00001810 branch.
	 */
	public static DeviceType fromBleServiceUuid(String deviceName, String serviceUuid, Map<String, Object> modeInfo) {
		Log.i("DeviceTypeEnum", "getBLEType: " + deviceName + " serviceUuid: " + serviceUuid);
		if (deviceName == null || serviceUuid == null) {
			return DeviceType.UNNKOWN;
		}
		// 0000180d is the standard Bluetooth Heart Rate service, so any device exposing it is
		// treated as DAM3.
		if (serviceUuid.contains("0000180d-0000-1000-8000-00805f9b34fb")
				|| serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313000")){
			return DeviceType.DAM3;
		}else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313100")) {
			return DeviceType.DAM3S;
		}else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313200")) {
			return DeviceType.DAM4;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425056323400")) {
			return DeviceType.DBP3L;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425041563231")) {
			return DeviceType.DBP550BT;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425041563130")) {
			// The DKD926, DKD723, DBP550BT and DBP7S models share this UUID, so the name decides.
			// A name matching none of the four leaves the chain and reaches the final UNNKOWN
			// return.
			if (deviceName.contains("926")) {
				return DeviceType.DKD926;
			} else if (deviceName.contains("723")) {
				return DeviceType.DKD723;
			} else if (deviceName.contains("550")) {
				return DeviceType.DBP550BT;
			} else if (deviceName.contains("BP7S")) {
				return DeviceType.DBP7S;
			}
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425056323500")) {
			return DeviceType.DBP5S;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425042563130")) {
			return DeviceType.DABPM;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343300")){
			return DeviceType.DBG1S;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343200")
				|| serviceUuid.contains("636f6d2e-6a69-7561-6e2e-646576000000")
				|| serviceUuid.contains("7777772e-6a69-7561-6e2e-424756343200")
				|| serviceUuid.contains("6a697561-6e2e-636f-6d2e-424756343200")
				|| serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424755343200")
				|| serviceUuid.contains("6f6d2e6a-6975-616e-2e42-475634323000")
				|| serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756323000")
				|| serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343000")
				|| serviceUuid.contains("636f6d2e-6a69-7561-6e2e-626776343200") 
				|| serviceUuid.contains("636f6d2c-6a69-7561-6e2e-424756343200")) {
			// Among the ten UUIDs above, only the exact name KN-550BT (equals, not contains) maps
			// elsewhere. Every other name gives DBG5S.
			if ("KN-550BT".equals(deviceName)) {
				return DeviceType.DBP550BT;
			}
			return DeviceType.DBG5S;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425753563032")) {
			return DeviceType.DHS2;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424653563232")){
			return DeviceType.DHS2S;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425753563031")) {
			// The name picks between HS4 and HS4S; any other name with this UUID ends at the final
			// UNNKOWN return.
			if (deviceName.contains("Body Scale")) {
				return DeviceType.DHS4;
			} else if (deviceName.contains("HS4S")) {
				return DeviceType.DHS4S;
			}
		} else if (serviceUuid.contains("0000ff70-0000-1000-8000-00805f9b34fb")
				|| serviceUuid.contains("636f6d2e-6a69-7561-6e2e-504f56313100")) {
			return DeviceType.DPO3;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-454347563130")) {
			return DeviceType.DECG3;
		} else if (serviceUuid.contains("00001809-0000-1000-8000-00805f9b34fb") && (deviceName.contains("TS28B") || deviceName.contains("AViTA_Device"))) {
			return DeviceType.DTS28B;
		} else if (serviceUuid.contains("00001809-0000-1000-8000-00805f9b34fb") && deviceName.contains("NT13B")) {
			return DeviceType.DNT13B;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424c45303100")) {
			return DeviceType.DFDIR_V3;
		} else if (serviceUuid.contains("00001810-0000-1000-8000-00805f9b34fb")) {
			// 00001810 is the standard Blood Pressure service: the name is checked first, then the
			// modenumber entry, and otherwise the generic DCBP is returned.
			if (deviceName.contains("926")) {
				return DeviceType.DKD926;
			} else if (deviceName.contains("723")) {
				return DeviceType.DKD723;
			} else {
				// modeInfo must be non-null here because get is called on it directly. The entry's
				// toString text is searched for 926 and then 723.
				if (modeInfo.get("modenumber") != null) {
					if (modeInfo.get("modenumber").toString().contains("926")) {
						return DeviceType.DKD926;
					} else if (modeInfo.get("modenumber").toString().contains("723")) {
						return DeviceType.DKD723;
					}
				}
				return DeviceType.DCBP;
			}
		} else if (serviceUuid.contains("00001808-0000-1000-8000-00805f9b34fb")) {
			// The standard services in the remaining branches map to generic types: 00001808
			// glucose to DCBG, 00001822 pulse oximeter to DCPO, 0000181d weight scale to DCHS and
			// 0000181b body composition to DCBS.
			return DeviceType.DCBG;
		} else if (serviceUuid.contains("00001822-0000-1000-8000-00805f9b34fb")) {
			return DeviceType.DCPO;
		} else if (serviceUuid.contains("0000181d-0000-1000-8000-00805f9b34fb")) {
			return DeviceType.DCHS;
		} else if (serviceUuid.contains("0000181b-0000-1000-8000-00805f9b34fb")) {
			return DeviceType.DCBS;
		} else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-505433534254")) {
			return DeviceType.DPT3SBT;
		}else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-504f31000000")){
			return DeviceType.DPO1;
		} else {
			return DeviceType.UNNKOWN;
		}
		
		// This is reached only when a name-dependent branch matched its UUID but none of its
		// names.
		return DeviceType.UNNKOWN;
	}

	
}
