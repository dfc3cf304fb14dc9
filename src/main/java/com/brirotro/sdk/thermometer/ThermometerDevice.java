/*
 * Decrypts hex-string packets from a patch thermometer and turns them into temperature, battery,
 * firmware and offset updates. A caller stores the packet with setPacketHex, or passes it to
 * parseCompensationPacket. Each parser slices fixed hex ranges into salt, nonce, associated data
 * and ciphertext for CryptoUtils.decryptPayload. Realtime readings go through the predictors of
 * ThermometerDeviceBase, reach the VDICommonBleListener and are persisted with saveVitalData. The
 * offset that handleChargerInfo saves to preferences is read back on each temperature packet.
 */
package com.brirotro.sdk.thermometer;

import com.brirotro.model.CacheTempData;
import com.brirotro.model.ChargerInfo;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.Uploader;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDIType;
import com.brirotro.vdireaderimpl.CommonFunction;
import com.brirotro.vdireaderimpl.VDIBleThermometer;
import com.brirotro.vdiutility.viLog;

import java.util.ArrayList;

public class ThermometerDevice extends ThermometerDeviceBase {
    public static final String TAG = "@@@Device";
    /**
     * Holds the packet as hex, two characters per byte. parseTemperaturePacket and
     * decryptVersionPacket read it, so setPacketHex must run first.
     */
    public String packetHex = "";
    public String password = "";
    /**
     * A value of -1 means no countdown is running; updateTime advances any other value.
     */
    public int countdown = -1;
    public float pendingTemperature = 0.0f;
    public boolean hasPendingTemperature = false;
    public VDIType.DEVICE_TYPE deviceType;

    public ThermometerDevice(String deviceName, String mac, long receivingTime) {
        super(deviceName,mac,receivingTime);

    }

    @Override
    public void reset() {
        super.reset();
        this.password = "";
        this.countdown = -1;
        CommonFunction.saveStringPreferenceValue("Patch"+macAddress+"Nonce","");
    }


    public void setDeviceType(VDIType.DEVICE_TYPE deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Builds one VitalData record and hands it to a new Uploader. The device name fills both the
     * name and the serial, and temperatures are stored as strings, so a -1 placeholder becomes
     * "-1.0".
     */
    public void saveVitalData(String deviceID, String deviceName,long measurementTimestamp, long receivingTimestamp
            , float rawTemp, float dispTemp
            , String fw, int rssi, int battery, boolean isHistory
            ) {

        VitalData vitalData = new VitalData();
        vitalData.deviceID = deviceID;
        vitalData.deviceModel = DeviceModel.VV200;
        vitalData.deviceName = deviceName;
        vitalData.deviceSN = deviceName;
        vitalData.time = measurementTimestamp;
        vitalData.putData(DataType.DataKey.time, measurementTimestamp);
        vitalData.putData(DataType.DataKey.receiveTime, receivingTimestamp);
        vitalData.putData(DataType.DataKey.flash, isHistory);
        vitalData.putData("fw", fw);
        vitalData.putData("rssi", rssi);
        vitalData.putData("battery", battery);
        vitalData.putData("rawTemp", ""+rawTemp);
        vitalData.putData("displayTemp", ""+dispTemp);

        Uploader uploader = new Uploader();
        uploader.postDataSaveEvent(vitalData);
    }

    /**
     * Returns false for packets too short to slice or that fail decryption. Otherwise it returns
     * true, even when realtime is off or the tracker started less than 3000 ms ago; in those cases
     * nothing is recorded.
     */
    public boolean parseTemperaturePacket(String mac, int rssi, VDICommonBleListener listener) {
        if(packetHex.isEmpty() || packetHex.length() < 28) {
            return false;
        }
        // dataLength counts hex characters: byte 7 minus 1, 4 and 1, then doubled. A count of 0x10
        // gives 20 characters, read from character 28 to 48.
        int payloadCount = Integer.parseInt(packetHex.substring(14, 16), 16);
        int dataLength = (payloadCount - 1- 4 - 1)*2;
        // A spacing counter of 0xff selects the fixed 62-character layout with battery and
        // firmware. Any other value selects the variable layout with history deltas.
        int spacingCounter = Integer.parseInt(packetHex.substring(26, 28), 16);
        if(spacingCounter == 0xff) {
            if(packetHex.length() < 62) {
                return false;
            }
        } else if(dataLength < 0 || packetHex.length() < 28 + dataLength) {
            return false;
        }
        // Both nonces are 13 bytes. The first part is packet bytes 3 to 7. For 0xff the next 8
        // bytes come from the packet; otherwise they are a fixed 7-byte run followed by the
        // counter byte.
        String nonce = (spacingCounter == 0xff)
                ? packetHex.substring(6, 16) + packetHex.substring(26, 42)
                : packetHex.substring(6, 16) + "ff060504030201" + packetHex.substring(26, 28) ;

        String ciphertext = (spacingCounter == 0xff)
                ? packetHex.substring(42, 62)
                : packetHex.substring(28, 28+dataLength) ;

        // The salt is bytes 9 to 12 and the associated data is bytes 5 to 12. The default key is
        // used whatever the device type.
        String decMsg = CryptoUtils.decryptPayload(ProtocolConstants.DEFAULT_KEY,packetHex.substring(18, 26),nonce, packetHex.substring(10, 26), ciphertext, ProtocolConstants.MAC_LENGTH);


        if (decMsg == "-1") {
            viLog.d(TAG, "decrypt false");
            return false;
        }

        if (decMsg == null || decMsg.length() < 8) {
            return false;
        }

        viLog.d(TAG, "decrypt " + decMsg);

        //only handle the packet when realtime is enabled and more than 2 seconds after tracker start
        long start = getTrackerTime() ;
        long deltaTime = (System.currentTimeMillis()-start)/1000;
        if(this.isRealtimeEnabled() && deltaTime > 2) {

            // Temperature words are in 0.0625 steps, and values from 0xF000 upward are negative,
            // taken as 65536 minus the value. So 0x0250 gives 37.0 and 0xFFF0 gives -1.0.
            int realTempHex = Integer.parseInt(decMsg.substring(0, 4), 16);
            float realTemp= realTempHex*ProtocolConstants.TEMP_RESOLUTION;
            if(realTempHex >= 61440) {
                realTemp= (65535-(realTempHex&0xffff)+1)*ProtocolConstants.TEMP_RESOLUTION*-1;
            }
            // add offset
            float realTempRaw = realTemp + CommonFunction.getFloatPreferenceValue(this.macAddress + "V200OffsetPrefix",0.28f);
            // The stored offset, or 0.28 when none was saved, is added to the raw value and pushed
            // into both predictors before the reading is recorded.
            this.setTemperatureOffset(CommonFunction.getFloatPreferenceValue(this.macAddress + "V200OffsetPrefix",0.28f));
            long receivingTime = System.currentTimeMillis();
            // The predictors get the uncorrected value; realTemp then becomes the tracker's
            // prediction for display.
            this.recordTemperature(realTemp, receivingTime);
            realTemp = this.calibrateTemperature(realTemp);

            CacheTempData cacheTempData = new CacheTempData(this.macAddress,realTempRaw, realTemp, System.currentTimeMillis(), this.firmwareVersion, this.batteryLevel, mac, rssi,VDIType.FRAME_STATUS.REALTIME);
            cacheTempData.setTemperatureStatus(this.getTemperatureStatus());
            // In the 0xff layout, plaintext byte 2 is the battery and byte 3 holds the firmware
            // nibbles, so 0x12 becomes "V1.2"; the device fields are updated before saving.
            if(spacingCounter == 0xff) {
                int battery = Integer.parseInt(decMsg.substring(4, 6), 16);
                this.batteryLevel = battery;
                String fw = "V" + Integer.parseInt(decMsg.substring(6, 7), 16) + "." + Integer.parseInt(decMsg.substring(7, 8), 16);
                this.firmwareVersion = fw;
                cacheTempData.setPatchFW(fw);
                cacheTempData.setPatchBatteryLevel(battery);
                listener.onCachedRealTemperatureUpdated(cacheTempData);
                saveVitalData(cacheTempData.getMacAddress(), cacheTempData.getSN(), cacheTempData.getTempTime(), System.currentTimeMillis(), cacheTempData.getRawTemperature(), cacheTempData.getDisplayTemperature(),cacheTempData.getPatchFW(), cacheTempData.getRSSI(), cacheTempData.getPatchBatteryLevel(),false);

            } else {

                saveVitalData(cacheTempData.getMacAddress(), cacheTempData.getSN(), cacheTempData.getTempTime(), System.currentTimeMillis(), cacheTempData.getRawTemperature(), cacheTempData.getDisplayTemperature(),cacheTempData.getPatchFW(), cacheTempData.getRSSI(), cacheTempData.getPatchBatteryLevel(),false);


                String  deltaMsgType = decMsg.substring(4, 8);

                // A second word of f8f8 means there is no history, and the listener gets a null
                // list.
                if(deltaMsgType.equalsIgnoreCase("f8f8")) {

                    //only realtime temperatrue
                    listener.onCachedHistoryTemperatureUpdated(cacheTempData, null);
                    return true;
                }
                //delta msg --> history
                ArrayList<CacheTempData> historyArray = new ArrayList<CacheTempData>();

                long timeNow = System.currentTimeMillis()/1000;
                long startTime = timeNow - (spacingCounter*12);


                // The second word is the first history value, recorded with index 1 and display
                // temperature -1.
                int tempHex = Integer.parseInt(decMsg.substring(4, 8), 16);
                float tempEx = (tempHex >=61440)
                        ? ((65535-(tempHex&0xffff)+1)*ProtocolConstants.TEMP_RESOLUTION*-1)
                        : tempHex*ProtocolConstants.TEMP_RESOLUTION;

                float tempExRaw = tempEx + CommonFunction.getFloatPreferenceValue(this.macAddress + "V200OffsetPrefix",0.28f);

                historyArray.add(new CacheTempData(this.macAddress, tempExRaw, -1, calculateTimestamp(startTime,spacingCounter,1), this.firmwareVersion, -1, mac, rssi, VDIType.FRAME_STATUS.HISTORY));
                saveVitalData(cacheTempData.getMacAddress(), this.macAddress, calculateTimestamp(startTime,spacingCounter,1), System.currentTimeMillis(), tempExRaw, -1,this.firmwareVersion, rssi, -1,true);


                int gear = 1;
                // Each later plaintext byte is a signed delta. With dataLength 20 there are 10
                // ciphertext bytes, which leave 6 plaintext bytes after the 4-byte tag, so i takes
                // 2 and 3 for bytes 4 and 5.
                for(int i=2; i<(dataLength/2-4-2); i++) {
                    int sep = Integer.parseInt(decMsg.substring((i-2)*2+8, (i-2)*2+8+2), 16);

                    if(sep > 127) {
                        sep -= 256;
                    }

                    //127 / -128 marks the next delta to be skipped
                    if(sep == 127 || sep == -128) {
                        // A marker makes the next byte be consumed without being applied. Its
                        // index still advances, so the timestamps keep a gap.
                        gear = 0;
                    } else {

                        if(gear == 0) {
                            gear = 1;
                        } else {
                            //累加差值
                            tempEx += (sep * ProtocolConstants.TEMP_RESOLUTION);

                            // Deltas accumulate into tempEx, and the offset is added only to the
                            // recorded copy.
                            float deltaTempExRaw = tempEx + CommonFunction.getFloatPreferenceValue(this.macAddress + "V200OffsetPrefix",0.28f) ;
                            historyArray.add(new CacheTempData(this.macAddress, deltaTempExRaw, -1, calculateTimestamp(startTime,spacingCounter,i), this.firmwareVersion, -1, mac, rssi, VDIType.FRAME_STATUS.HISTORY));
                            saveVitalData(cacheTempData.getMacAddress(), this.macAddress,calculateTimestamp(startTime,spacingCounter,i), System.currentTimeMillis(), deltaTempExRaw, -1,this.firmwareVersion, rssi, -1,true);
                        }
                    }
                };
                listener.onCachedHistoryTemperatureUpdated(cacheTempData, historyArray);
            }
            return true;
        }
        return true;

    }

    // seconds -> milliseconds timestamp of the i-th sample
    public static long calculateTimestamp(long startTime, int spaceCounter, int i) {
        // For example, startTime 10000, counter 2 and i 3 give (10000 - 3000 - 600) * 1000 =
        // 6,400,000. Each counter step past 1 goes back 3000 seconds and each index step goes back
        // 300.
        return (startTime - ((spaceCounter-1)*50*60) - ((i-1)*300))*1000L;
    }

    /**
     * Battery byte value 1 maps to LOW and any other value to NORMAL. Unless it is ffff, the first
     * word is a sign-magnitude offset in 0.0001 steps: 0x0AF0 gives 0.28 and 0x8AF0 gives -0.28. A
     * decoded offset is applied to both predictors and saved for parseTemperaturePacket; with ffff
     * the 0.28 default is only reported. The listener is called only while realtime is enabled.
     */
    public final boolean handleChargerInfo(String mac, int rssi, String nonce, String decMsg, VDICommonBleListener listener) {
        int battery = Integer.parseInt(decMsg.substring(4, 6), 16);
        String fw = "V" + Integer.parseInt(decMsg.substring(6, 7), 16) + "." + Integer.parseInt(decMsg.substring(7, 8), 16);
        VDIType.CHARGER_BATTERY_STATUS batteryState = VDIType.CHARGER_BATTERY_STATUS.NORMAL;
        if(battery == 1) {
            batteryState = VDIType.CHARGER_BATTERY_STATUS.LOW;
        }

        float offset = 0.28f;
        if(!decMsg.substring(0, 4).equalsIgnoreCase("ffff")) {
            int offsetHex = Integer.parseInt(decMsg.substring(0, 4), 16);
            if(offsetHex >= Math.pow(2,15)) {
                offset = (float)-1*(float)(offsetHex-Math.pow(2, 15))*0.0001f;
            } else {
                offset = (float)offsetHex*0.0001f;
            }
            viLog.d(TAG, this.macAddress + " offset  value is " + offset);
            setTemperatureOffset(offset);
            CommonFunction.saveFloatPreferenceValue(this.macAddress + "V200OffsetPrefix",offset);
        }
        if(this.isRealtimeEnabled()) {

            ChargerInfo info = new ChargerInfo(this.macAddress,fw,batteryState,offset);
            info.setMacAddress(mac);
            info.setRSSI(rssi);
            listener.onChargerInfoUpdate(info);

        }


        return true;
    }

    /**
     * The temperature word is read unsigned, with no negative range. When plaintext byte 3 is fe,
     * the temperature is parked in pendingTemperature and temperature and firmware stay unchanged.
     * Otherwise both are set, with the firmware taken from the nibbles of that byte. Both paths
     * return true, but plaintext that is too short or not hex throws from the parses.
     */
    public final boolean parseVersionPacket(String nonce, String decMsg) {

        int hex = Integer.parseInt(decMsg.substring(0, 4), 16);
        float temperature = (float)hex*ProtocolConstants.TEMP_RESOLUTION;
        this.batteryLevel = Integer.parseInt(decMsg.substring(4, 6), 16);
        String hasFw = decMsg.substring(6, 8);
        if(hasFw.equalsIgnoreCase("fe")) {
            this.pendingTemperature = temperature;
            hasPendingTemperature = true;
            return true;
        } else {
            hasPendingTemperature = false;
            this.temperature = temperature;
            this.firmwareVersion = "V" + Integer.parseInt(decMsg.substring(6, 7), 16) + "." + Integer.parseInt(decMsg.substring(7, 8), 16);
            Integer.parseInt(decMsg.substring(8, 12), 16);
            return true;
        }



    }

    /**
     * Uses the same layout as the 0xff temperature packet. The value named nonce is passed as the
     * salt, and the 13-byte nonce comes from packet bytes 3 to 7 and 13 to 20.
     */
    public boolean decryptVersionPacket(String password) {
        if(packetHex.isEmpty() || packetHex.length() < 62) {
            return false;
        }
        String nonce = packetHex.substring(18, 26);
        String fwCipherMsg = packetHex.substring(6, 16) + packetHex.substring(26, 42);
        String cipher = packetHex.substring(42, 62);
        String hmac = packetHex.substring(10, 26);
        String decMsg = CryptoUtils.decryptPayload(password,nonce,fwCipherMsg, hmac,cipher,ProtocolConstants.MAC_LENGTH);
        // On failure, if the password contains an l or a 1, one retry is made. It swaps every l
        // for 1, or, when there is no l, every 1 for l; the stored password stays unchanged.
        if(decMsg == "-1" && (password.contains("l") || password.contains("1")))
        {
            if(password.contains("l")) {
                String newPassword = password.replace("l","1");
                decMsg = CryptoUtils.decryptPayload(newPassword,nonce,fwCipherMsg, hmac,cipher,ProtocolConstants.MAC_LENGTH);
            }
            else {
                String newPassword =  password.replace("1","l");
                decMsg = CryptoUtils.decryptPayload(newPassword,nonce,fwCipherMsg, hmac,cipher, ProtocolConstants.MAC_LENGTH);
            }
        }

        if (decMsg == "-1") {
            return false;
        }
        //msgType [2～3]
        String msgType = packetHex.substring(10, 14);
        boolean isTemperatureMsg = msgType.equalsIgnoreCase("0918");

        if (isTemperatureMsg)
            return parseVersionPacket(nonce, decMsg);
        else
            return false;
    }
    /**
     *
     * @param packetHex packet hex
     * @param mac device mac
     * @param rssi signal
     * @param listener bleapi listener
     * @return  true false
     */
    public boolean parseCompensationPacket(String packetHex, String mac, int rssi, VDICommonBleListener listener) {
        // Works on the packet parameter, not the packetHex field, and uses the layout of
        // decryptVersionPacket. Only compensation messages are passed on to handleChargerInfo.
        String password = getDecryptKey();
        if(password.isEmpty()) {
            viLog.d("@@@Device", "password empty for decrypt compenTemp");
            return false;
        }

        if(packetHex == null || packetHex.length() < 62) {
            return false;
        }

        String nonce = packetHex.substring(18, 26);
        String decMsg = CryptoUtils.decryptPayload(password,nonce, packetHex.substring(6, 16) + packetHex.substring(26, 42), packetHex.substring(10, 26),packetHex.substring(42, 62),ProtocolConstants.MAC_LENGTH);
        if(decMsg == "-1") {
            viLog.d("@@@Device", "decrypt compenTemp fail");
            return false;
        }

        String msgType = packetHex.substring(10, 14);
        boolean isCompensation = msgType.equalsIgnoreCase(ProtocolConstants.MSG_TYPE_COMPENSATION);

        if(isCompensation) {
            return handleChargerInfo(mac,rssi,nonce, decMsg, listener);
        } else {
            viLog.d("@@@Device", "not compenTemp message");
            return false;
        }
    }


    public void setPacketHex(String packetHex) {
        this.packetHex = packetHex;
    }
    public void setPassword(String password) { this.password = password;}
    public float getPendingTemperature() {
        return pendingTemperature;
    }
    public String getPacketHex() {
        return packetHex;
    }

    public boolean verifyVersionPacket() {
        String password = getDecryptKey();
        if(password.isEmpty()) {
            return false;
        }
        return decryptVersionPacket(password);
    }

    public VDIType.DEVICE_TYPE getDeviceType() {
        return deviceType;
    }

    /**
     * CACHED devices share the default key. Others use the password from setPassword, which is
     * empty until it is set and again after reset.
     */
    public String getDecryptKey() {
        if(getDeviceType() == VDIType.DEVICE_TYPE.CACHED) {
            return ProtocolConstants.DEFAULT_KEY;
        } else {
            return password;
        }
    }

    @Override
    public void updateTime(long receivingTime) {
        super.updateTime(receivingTime);

        // While a countdown runs, adds one for each whole scan interval between receivingTime and
        // now. For example, 3000 ms with an interval of 1000 adds 3.
        if(countdown != -1) {
            long deltaTime = System.currentTimeMillis() - receivingTime;
            countdown = (int)(countdown + deltaTime/VDIBleThermometer.scanInterval);
        }
    }
}
