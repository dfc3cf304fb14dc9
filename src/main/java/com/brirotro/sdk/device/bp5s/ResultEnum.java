/*
 * Pairs each numeric result code with a readable message. Device error values use 0x00 to 0x14,
 * and SDK-level errors use larger codes such as 10001 to 10005; every code in the list is
 * distinct.
 */
package com.brirotro.sdk.device.bp5s;

public enum ResultEnum {

    /**
     * BP5SManager's init overloads report this code for any license or file failure.
     */
    INIT_ERROR(10001, "init pem file error, authentication not pass"),
    /**
     * In BPError0 to BPError20, the number in each name equals its code in decimal; for example,
     * BPError15 is 0x0F, which is 15.
     */
    BPError0(0x00, "Unable to take measurements due to arm/wrist movements"),
    BPError1(0x01, "Failed to detect systolic pressure"),
    BPError2(0x02, "Failed to detect diastolic pressure"),
    BPError3(0x03, "Pneumatic system blocked or cuff is too tight during inflation"),
    BPError4(0x04, "Pneumatic system leakage or cuff is too loose during inflation"),
    BPError5(0x05, "Cuff pressure reached over 300mmHg"),
    BPError6(0x06, "Cuff pressure reached over 15 mmHg for more than 160 seconds"),
    BPError7(0x07, "bluetooth read or write error"),
    BPError8(0x08, "three backup data error"),
    BPError9(0x09, "Data retrieving error"),
    BPError10(0x0A, "Data retrieving error"),
    BPError11(0x0B, "Communication CRC Error"),
    BPError12(0x0C, "Communication Connection Error"),
    BPError13(0x0D, "Low Battery"),
    BPError14(0x0E, "Device bluetooth set failed"),
    BPError15(0x0F, "Systolic exceeds 260mmHg or diastolic exceeds 199mmHg"),
    BPError16(0x10, "Systolic below 60mmHg or diastolic below 40mmHg"),
    BPError17(0x11, "Arm/wrist movement beyond range"),
    BPError18(0x12, "Heart rate in measure result exceeds min limit"),
    BPError19(0x13, "PP(Average BP) exceeds limit"),
    BPError20(0x14, "User stop measure(for ABPM history measurement only)"),

    /**
     * This has the same message as BPError20 but code 21, so the two stay distinct when looked up
     * by code.
     */
    BPErrorUserStopMeasure(21, "User stop measure(for ABPM history measurement only)"),
    BPNormalError(30, "device error, error message displayed automatically"),
    BPOverTimeError(31, "Abnormal communication"), BPNoRespondError(32, "Device is measuring, can't respond directive"),
    BPBeyondRangeError(33, "device is out of communication range"),
    BPDidDisconnect(34, "device is disconnected"),
    BPAskToStopMeasure(35, "measurement has been stopped"),
    BPDeviceBusy(36, "device is busy doing other things"),
    BPInputParameterError(400, "error input parameter"),
    BPInvalidOperation(402, "Invalid operation"),
    INVALID_STATE(101, "Invalid state"),
    // 数据解析错误
    DATA_JSON_ERROR(10002, "parser error"),
    // 有其它正在执行中的任务
    OTHER_COMMAND_IS_PROCESSING(10003, "other command is processing..."),

    action_timeout(10004, "command time out!"),

    BP5_SDK_NOT_Initialize(10005, "BP device is not connected, there is no target BP5 instance"),


    UNKNOWN(100000, "unknown error");

    public int code;

    public String msg;

    ResultEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Runs a linear search over all constants and returns the first whose code matches; because
     * codes are unique, the order does not matter. An unlisted code such as 7000 yields UNKNOWN
     * instead of null. This overloads the built-in valueOf(String) rather than replacing it.
     */
    public static ResultEnum valueOf(int code) {
        for (ResultEnum resultEnum : ResultEnum.values()) {
            if (resultEnum.code == code) {
                return resultEnum;
            }
        }
        return UNKNOWN;
    }
}
