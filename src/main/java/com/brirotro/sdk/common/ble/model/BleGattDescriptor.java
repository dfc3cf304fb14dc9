/*
 * Copies the fields of a BluetoothGattDescriptor at construction, so it can cross a Parcel; later
 * changes to the live descriptor are not seen.
 */
package com.brirotro.sdk.common.ble.model;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

/**
 * Parcelable snapshot of a GATT descriptor: uuid, permission bits and value bytes.
 */
public class BleGattDescriptor implements Parcelable {

    private ParcelUuid uuid;

    private int permissions;

    private byte[] value;

    public BleGattDescriptor(BluetoothGattDescriptor descriptor) {
        this.uuid = new ParcelUuid(descriptor.getUuid());
        this.permissions = descriptor.getPermissions();
        // May be null when the descriptor has no value yet; writeByteArray and createByteArray
        // carry a null array through the Parcel as null.
        this.value = descriptor.getValue();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (uuid, permissions, value);
     * changing one order without the other corrupts the fields read.
     */
    public BleGattDescriptor(Parcel in) {
        this.uuid = in.readParcelable(ParcelUuid.class.getClassLoader());
        this.permissions = in.readInt();
        this.value = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uuid, flags);
        dest.writeInt(this.permissions);
        dest.writeByteArray(this.value);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    public static final Parcelable.Creator<BleGattDescriptor> CREATOR = new Parcelable.Creator<BleGattDescriptor>() {
        @Override
        public BleGattDescriptor createFromParcel(Parcel source) {
            return new BleGattDescriptor(source);
        }

        @Override
        public BleGattDescriptor[] newArray(int size) {
            return new BleGattDescriptor[size];
        }
    };
}
