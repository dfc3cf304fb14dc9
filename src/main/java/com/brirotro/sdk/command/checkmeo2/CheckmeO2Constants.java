package com.brirotro.sdk.command.checkmeo2;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

public class CheckmeO2Constants {
    /**
     * These are the GATT service and characteristic UUIDs that the device uses.
     */
    public final static String UUID_SERVICE = "14839ac4-7d7e-415c-9a42-167340cf2339";
    public final static String UUID_CHARACTERISTIC_WRITE_NO_RESPONSE ="8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3";
    public final static String UUID_CHARACTERISTIC_NOTIFY ="0734594A-A8E7-4B1A-A6B1-CD5243059A57";

    /**
     * 命令使用的参数
     * */
    public static class ParamsKeys {

        // setParameters
        public final static String SetMotor = "SetMotor";
        public final static String SetPedtar = "SetPedtar";
        public final static String SetOxiThr = "SetOxiThr";
        public final static String SetTIME = "SetTIME";

        // transferFlashDataInWaveform
        public final static String fileName = "fileName";
        public final static String sampleRate = "sampleRate";
        public final static String packageNumber = "packageNumber";
    }

    /**
     * Device information
     * getDeviceInfo
     * */
    public static class DeviceInfoKeys {
        /** BootLoader version */
        public final static String BootloaderVer = "BootloaderVer";
        /** Current battery voltage	ex: 4.1V */
        public final static String CurBAT = "CurBAT";
        /** 00: Acknowledge battery charging status 01: Battery charging 02: Battery charging completed */
        public final static String CurBatState = "CurBatState";
        /**
         * Current work mode
         * 01: Sleep 02: Blood oxygen
         * 04: Redialing 08: Wait (waring) 10: Low power
         * 11: Upgrade 20: Reset 30: Test
         * */
        public final static String CurMode = "CurMode";
        public final static String CurMotor = "CurMotor";
        /**	ex: 00（On）/ 01（Off）	*/
        public final static String CurOxiThr = "CurOxiThr";
        /** ex: 00（On）/ 01（Off）	*/
        public final static String CurPedtar = "CurPedtar";
        /** HH:mm:ss @:00:00:00 (00 00 00) */
        public final static String CurTIME = "CurTIME";
        /** Hardware version*/
        public final static String HardwareVer = "HardwareVer";
        /** File list*/
        public final static String FileList = "FileList";
        /** File version*/
        public final static String FileVer = "FileVer";
        /**
         * sku model name
         * EN: checkmeO2
         * CA: checkmeO2
         * US: CM O2
         * */
        public final static String Model = "Model";
        /** Region code ex: EN/ CA/ US/ KR/ CN/ IN/ JP	*/
        public final static String Region = "Region";
        /**	Serial Number	*/
        public final static String SN = "SN";

        /**
         * It caches the name list of DeviceInfoKeys.
         */
        private static List<String> dataKeyFields=null;
        /**
         * It is synchronized so the lazy fill happens only once when several threads call it at
         * the same time.
         */
        public synchronized static List<String> getKeyNameList() {
            if(dataKeyFields==null) {
                dataKeyFields = ObjectUtils.getFieldsNameList(DeviceInfoKeys.class);
            }
            return dataKeyFields;
        }
    }

    /**
     * 实时数据使用的参数 fields
     * NotifyData
     * */
    public static class DataKeys extends DataType.DataKey {

        /**
         * These fields are not final, so the list returned from the cache reflects the field names
         * rather than their current values.
         */
        public static String pr = "pr";
        // Steps parameter
        public static String steps = "steps";
        //2byte, 	PI Parameter
        public static String pi = "pi";
        // same key as waveform
        @Deprecated
        public static String waveForm = "waveform";
        /**
         * 1byte, 	Waveform parameter	Waveform Every second send
         * 25Byte（ex: payload[0]~payload[24]）共 25筆(個) 繪製 25點
         * data range: 00~FF
         */
        public static String waveform = "waveform";

        /**
         * 1byte,	SPO2 parameter
         * range : 0~100	 */
        public static String spo2 = "spo2";
        /**
         * ?byte,	payload	 Waveform Every second send
         */
        public static String payload = "payload";
        //*  1byte,	co_SpO2_State
        public static String leadOnCheckMe = "leadOnCheckMe";
        //*  1byte,	file size mark
        public static String fileLength = "fileLength";
        /**
         * There is no comment on the byte size of these two fields.
         */
        public static String accVectorSum = "accVectorSum";
        public static String chargerStatus = "chargerStatus";

        private static List<String> dataKeyFields =null;
        /**
         * It fills the cache on the first call and then returns the same shared list every time
         * after that.
         */
        public synchronized static List<String> getKeyNameList() {
            if(dataKeyFields==null) {
                dataKeyFields = ObjectUtils.getFieldsNameList(DataKeys.class);
            }
            return dataKeyFields;
        }
    }
}
