/*
 * Defines the groups a device scan can be filtered by, and ties each group to the DiscoveryType
 * connection kind used to reach its devices. DeviceType copies that connection kind into every
 * model constant built from a group.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.manager.DiscoveryUtil.DiscoveryType;

/**
 * 发现设备时的过滤类型
 * 
 */
public enum DiscoveryTypeEnum {
    //混合连接方式
	All(DiscoveryType.MIX),
    AM3(DiscoveryType.BLE), AM3S(DiscoveryType.BLE), AM4(DiscoveryType.BLE),AM5(DiscoveryType.OTHER),
    /**
     * HS4S, and BP7S below, use BLE_IF_SUPPORT rather than plain BLE.
     */
    HS2(DiscoveryType.BLE), HS2S(DiscoveryType.BLE), HS3(DiscoveryType.BT), HS4(DiscoveryType.BLE), HS4S(DiscoveryType.BLE_IF_SUPPORT),
    HS5_WIFI(DiscoveryType.WIFI), HS5_BT(DiscoveryType.BT),
    BP3M(DiscoveryType.USB), BP3L(DiscoveryType.BLE), BP5(DiscoveryType.BT), BP5S(DiscoveryType.BLE), BP7(DiscoveryType.BT),
    BP7S(DiscoveryType.BLE_IF_SUPPORT),BP550BT(DiscoveryType.BLE), ABPM(DiscoveryType.BLE),
    BG1S(DiscoveryType.BLE), BG5(DiscoveryType.BT), BG5S(DiscoveryType.BLE),
    PO1(DiscoveryType.BLE),PO3(DiscoveryType.BLE), 
    ECG3(DiscoveryType.BLE), ECG3USB(DiscoveryType.USB), FDIR_V3(DiscoveryType.BLE),
	KD926(DiscoveryType.BLE), KD723(DiscoveryType.BLE), TS28B(DiscoveryType.BLE), NT13B(DiscoveryType.BLE), PT3SBT(DiscoveryType.BLE),
	CBP(DiscoveryType.BLE), CBG(DiscoveryType.BLE), CPO(DiscoveryType.BLE), CHS(DiscoveryType.BLE), CBS(DiscoveryType.BLE),
	;
	
	/**
	 * This is set once for each constant, and DeviceType's constructor reads it when the model
	 * constants are built.
	 */
	public DiscoveryType connectionType;
	
	private DiscoveryTypeEnum(DiscoveryType connectionType) {
		this.connectionType = connectionType;
	}
	
}
