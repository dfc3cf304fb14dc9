/*
 * Maps the single-byte error codes 0x00 to 0x0A to readable English messages.
 */
package com.brirotro.sdk.command.checkmeo2;

public class ErrorCode {
    public final static byte ERR_OK         = 0x00;           // None Errors
    public final static byte ERR_CRC        = 0x01;           // CRC Error
    public final static byte ERR_IO         = 0x02;           // IO Initialize Error
    public final static byte ERR_FMT        = 0x03;           // File format Error
    public final static byte ERR_FSIZE      = 0x04;           // File size Error
    public final static byte ERR_TIMEOUT    = 0x05;           // Time out
    public final static byte ERR_ERASE      = 0x06;           // Erase Error
    public final static byte ERR_WRITE      = 0x07;           // Write file Error
    public final static byte ERR_CMD        = 0x08;           // Command Error
    public final static byte ERR_nFILE      = 0x09;           // File does not exist Error
    public final static byte ERR_READ       = 0x0A;           // Read file Error

    /**
     * Takes an int, so byte codes are widened before matching, and every code here lies between 0
     * and 10. Any other value, including a negative one or 0x0B, yields "Unknown Error". The empty
     * initial value is always replaced because the switch has a default. Example: getMessage(0x09)
     * returns "File does not exist".
     */
    public final static String getMessage(int code){
        String error="";
        // The byte constants can serve as case labels because they are compile-time constants that
        // widen to int.
        switch (code){
            case ERR_OK:
                error="Success";
                break;
            case ERR_CRC:
                error = "CRC error";
                break;
            case ERR_IO:
                error = "IO initialize ERROR";
                break;
            case ERR_FMT:
                error = "File format ERROR";
                break;
            case ERR_FSIZE:
                error = "File size ERROR";
                break;
            case ERR_TIMEOUT:
                error ="Time out";
                break;
            case ERR_ERASE:
                error = "Erase Error";
                break;
            case ERR_WRITE:
                error ="Write file Error";
                break;
            case ERR_CMD:
                error ="Command Error";
                break;
            case ERR_nFILE:
                error ="File does not exist";
                break;
            case ERR_READ:
                error = "Read file ERROR";
                break;
            default:
                error ="Unknown Error";

        }
        return error;
    }
}
