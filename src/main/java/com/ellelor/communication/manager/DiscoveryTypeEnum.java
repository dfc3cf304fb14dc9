package com.ellelor.communication.manager;

import com.ellelor.communication.manager.ConnectionInfo.ConnectionType;

/**
 * 发现设备时的过滤类型
 * 
 */
public enum DiscoveryTypeEnum {
    //混合连接方式
	All(ConnectionType.MIX),
    /**
     * The connection type listed here for each entry is copied into every DeviceType built from
     * it, so changing it changes how those devices are handled.
     */
    AM3(ConnectionType.BLE), AM3S(ConnectionType.BLE), AM4(ConnectionType.BLE),AM5(ConnectionType.OTHER),
    HS2(ConnectionType.BLE), HS2S(ConnectionType.BLE), HS3(ConnectionType.BT), HS4(ConnectionType.BLE), HS4S(ConnectionType.BLE_IF_SUPPORT),
    HS5_WIFI(ConnectionType.WIFI), HS5_BT(ConnectionType.BT),
    BP3M(ConnectionType.USB), BP3L(ConnectionType.BLE), BP5(ConnectionType.BT), BP5S(ConnectionType.BLE), BP7(ConnectionType.BT),
    BP7S(ConnectionType.BLE_IF_SUPPORT),BP550BT(ConnectionType.BLE), ABPM(ConnectionType.BLE),
    BG1S(ConnectionType.BLE), BG5(ConnectionType.BT), BG5S(ConnectionType.BLE),
    PO1(ConnectionType.BLE),PO3(ConnectionType.BLE), 
    ECG3(ConnectionType.BLE), ECG3USB(ConnectionType.USB), FDIR_V3(ConnectionType.BLE),
	KD926(ConnectionType.BLE), KD723(ConnectionType.BLE), TS28B(ConnectionType.BLE), NT13B(ConnectionType.BLE), PT3SBT(ConnectionType.BLE),
	CBP(ConnectionType.BLE), CBG(ConnectionType.BLE), CPO(ConnectionType.BLE), CHS(ConnectionType.BLE), CBS(ConnectionType.BLE),
	;
	
	/**
	 * Public and not final, so any caller can reassign it.
	 */
	public ConnectionType connectionType;
	
	private DiscoveryTypeEnum(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}
	
}
