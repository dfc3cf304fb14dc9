/*
 * Adds device protocol byte codes and SDK-level numeric ids to the ids inherited from CommandType,
 * and turns a CommandRequest into the RealCommand that carries it out. Ids fall into ranges: small
 * byte values for device commands, 2000 plus an offset for internal commands and 3000 plus an
 * offset for engineering commands, while the 1000 range comes from CommandType. createCommand
 * switches on the request's type to choose a command class. getTypeName maps an id back to the
 * name of its constant by reflection over the public fields of this class and its parent.
 */
package com.brirotro.sdk.command.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.ReadOverFlashCommand;
import com.brirotro.sdk.command.ReadSettingCommand;
import com.brirotro.sdk.command.ReadSignatureCommand;
import com.brirotro.sdk.command.OpenBaselineCommand;
import com.brirotro.sdk.command.OpenFlashSaveCommand;
import com.brirotro.sdk.command.OpenRtsSendCommand;
import com.brirotro.sdk.command.ParserResetCommand;
import com.brirotro.sdk.command.SendDataAckCommand;
import com.brirotro.sdk.command.SendHeartBeatCommand;
import com.brirotro.sdk.command.StreamStopCommand;
import com.brirotro.sdk.command.StreamStopParserCommand;
import com.brirotro.sdk.command.vv330_1.ABPM_DataType_Control;
import com.brirotro.sdk.command2.SetWorkModeCommand;
import com.brirotro.sdk.command4.AccSamplingSwitchCommand;
import com.brirotro.sdk.command4.FlashStreamDataCommand;
import com.brirotro.sdk.command4.ReadBpSamplingIntervalCommand;
import com.brirotro.sdk.command4.RealTimeStreamDataCommand;
import com.brirotro.sdk.command4.WriteBpSamplingIntervalCommand;
import com.brirotro.sdk.model.Device;

import java.lang.reflect.Field;

/**
 * 20：获取设备信息 21：ping设备 24：恢复出厂设置
 */
public class CommandAllType extends CommandType {

  /** 实时数据_ECG */
  public static final byte getRealTimeData = 0x17;

  /** 实时波形_ECG */
  public static final byte getRealTimeWaveform = 0x1B;

  /** 设备信息 */
  public static final byte getDeviceInfo = 0x14;

  /** 同步历史数据(发送数据) */
  public static final byte getHistoryData = 0x7F;

  /**
   * This base is private, so getTypeName, which reads only public fields, never reports it.
   * Internal ids are 2000 plus an offset, so sendDataAck is 2001.
   */
  private static final int base_internal = 2000;

  /**
   * 发送数据ACK（内部）
   *
   * @see com.brirotro.sdk.command.SendDataAckCommand
   */
  public static final int sendDataAck = base_internal + 1;

  /** 维持心跳包 */
  public static final int sendHeartBeat = base_internal + 2;

  public static final int closeBaselineAlgorithm = base_internal + 3;

  // measure and Baseline
  public static final int openBaselineAlgorithm = base_internal + 4;
  public static final int closeRTSSend = base_internal + 5;
  public static final int openRTSSend = base_internal + 6;
  public static final int readSignature = base_internal + 7;
  public static final int switchMode = base_internal + 8;
  public static final int openFlashSave = base_internal + 9;
  public static final int closeFlashSave = base_internal + 10;
  public static final int readOverFlash = base_internal + 11;
  public static final int eraseOverFlash = base_internal + 12;
  public static final int readBPSamplingInterval = base_internal + 13;
  public static final int writeBPSamplingInterval = base_internal + 14;
  /**
   * Offsets jump from 14 to 22 here, and only 17 in the skipped range is used, by dataType_Control
   * below.
   */
  public static final int readUploadDataMode = base_internal + 22;
  public static final int writeUploadDataMode = base_internal + 23;
  public static final int readSamplingFrequencyMultiple = base_internal + 24;
  public static final int writeSamplingFrequencyMultiple = base_internal + 25;
  public static final int readAbnormalResetInformation = base_internal + 26;
  /**
   * The read id is 2028 and the write id is 2027, which reverses the read-before-write order of
   * the other pairs.
   */
  public static final int readEcgMagnification = base_internal + 28;
  public static final int writeEcgMagnification = base_internal + 27;
  public static final int writeHardwareModelInformation = base_internal + 29;
  public static final int readHardwareModelInformation = base_internal + 30;
  /**
   * Offset 31 is skipped, so 2031 maps to no name.
   */
  public static final int writeUserChannelNumber = base_internal + 32;
  public static final int resumeFlashData = base_internal + 33;
  public static final int readTimeZone = base_internal + 34;
  public static final int writeTimeZone = base_internal + 35;

  /**
   * Engineering ids are 3000 plus an offset, so writeSecurityKey is 3004. Like base_internal, this
   * base is private and getTypeName does not see it.
   */
  private static final int base_engineer = 3000;
  public static final int writeRFToPath = base_engineer + 1;
  public static final int writeSnToPath = base_engineer + 2;
  public static final int writeHWVersion = base_engineer + 3;
  public static final int writeSecurityKey = base_engineer + 4;
  public static final int readSecurityKey = base_engineer + 5;
  public static final int switchSamplingMode = base_engineer + 6;
  public static final int startAccCalibration = base_engineer + 7;

  public static final int stopAccCalibration = base_engineer + 8;
  public static final int getAccCalibrationOffset = base_engineer + 9;
  public static final int setAccCalibrationOffset = base_engineer + 10;
  public static final int readAccSamplingFrequency = base_engineer + 11;
  public static final int writeAccSamplingFrequency = base_engineer + 12;
  public static final int writeTestParameters = base_engineer + 13;
  public static final int writeAccChipTempCalibration = base_engineer + 14;

  /**
   * These are byte-typed codes (24, 21, 22), and getTypeName also checks them, so getTypeName(21)
   * returns "pingDevice".
   */
  public static final byte factoryReset = 24;
  public static final byte pingDevice = 21;
  public static final byte setParameters = 22;

  /**
   * Its value is 2017, inside the internal range even though it is declared apart from that block.
   */
  public static final int dataType_Control = base_internal + 17;

  /**
   * Picks the command class from request.getType() and passes the device, request and callback to
   * it unchanged. Any type without a case returns null, for example readTimeZone (2034) or the
   * byte codes such as pingDevice, so callers must check the result. Example: a request of type
   * 2006 (openRTSSend) yields an OpenRtsSendCommand.
   */
  public static RealCommand createCommand(Device vivaDevice, CommandRequest request, Callback callback) {

    RealCommand command = null;
    int type = request.getType();
    switch (type) {
      // This is the only case built through a static factory instead of a constructor.
      case CommandAllType.sendDataAck:
        command = SendDataAckCommand.createCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.sendHeartBeat:
        command = new SendHeartBeatCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.closeBaselineAlgorithm:
        command = new StreamStopParserCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.openBaselineAlgorithm:
        command = new OpenBaselineCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.closeRTSSend:
        command = new StreamStopCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.openRTSSend:
        command = new OpenRtsSendCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.readSignature:
        command = new ReadSignatureCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.switchMode:
        command = new SetWorkModeCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.openFlashSave:
        command = new OpenFlashSaveCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.closeFlashSave:
        command = new ParserResetCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.readOverFlash:
        command = new ReadOverFlashCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.eraseOverFlash:
        command = new ReadSettingCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.readBPSamplingInterval:
        command = new ReadBpSamplingIntervalCommand(vivaDevice, request, callback);
        break;
      case CommandAllType.writeBPSamplingInterval:
        command = new WriteBpSamplingIntervalCommand(vivaDevice, request, callback);
        break;
      // These three labels are inherited from CommandType, with values 1024, 1025 and 1029.
      case flashStreamData_Control:
        command = new FlashStreamDataCommand(vivaDevice, request, callback);
        break;
      case realTimeStreamData_Control:
        command = new RealTimeStreamDataCommand(vivaDevice, request, callback);
        break;
      case accSamplingSwitch:
        command = new AccSamplingSwitchCommand(vivaDevice, request, callback);
        break;
      case dataType_Control:
        command = new ABPM_DataType_Control(vivaDevice, request, callback);
        break;
    }

    return command;
  }

  /**
   * Scans every public field, including those inherited from CommandType, and returns the name of
   * the int or byte field whose value equals typeId. Byte fields are widened, so 0x7F matches 127.
   * No two of these fields share a value, so the result does not depend on the order of getFields.
   */
  public static String getTypeName(int typeId) {
    try {
      for (Field f : CommandAllType.class.getFields()) {
        if (f.getType() == int.class || f.getType() == byte.class) {
          // The fields are static, so the object passed in is ignored.
          int id = f.getInt(CommandAllType.class);
          if (typeId == id) return f.getName();
        }
      }
    } catch (Exception e) {
      // A reflection failure is only printed, and the method then falls through to return null,
      // just as it does when nothing matches.
      e.printStackTrace();
    }
    return null;
  }
}
