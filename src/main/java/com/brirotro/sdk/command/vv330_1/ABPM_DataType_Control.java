package com.brirotro.sdk.command.vv330_1;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.UnsupportedCommand;
import com.brirotro.sdk.model.Device;

/**
 * Command type 2017 (CommandAllType.dataType_Control). Stand-in: the request and reply layout of
 * this command appear nowhere in the project, so it sends nothing and answers 4024 "unsupported
 * command", as its siblings do for firmware that lacks a command. Replace this class once the layout is known.
 */
public class ABPM_DataType_Control extends UnsupportedCommand {

    /**
     * The data-type bit (bit 0 of status byte 8) that PatchStatusCommand reads. The project does
     * not name the two values, so they carry their bit value.
     */
    public enum DataType {
        TYPE_0(0),
        TYPE_1(1);

        private final int value;

        DataType(int value) {
            this.value = value;
        }

        /**
         * Null for a number that is neither 0 nor 1.
         */
        public static DataType valueOf(int value) {
            // An overload beside the enum's built-in valueOf(String). Any number other than 0 or 1
            // gives null, so callers must check the result.
            for (DataType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public ABPM_DataType_Control(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        // Kept equal to 2017, the number the class comment gives for
        // CommandAllType.dataType_Control.
        return 2017;
    }
}
