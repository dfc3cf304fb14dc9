/*
 * Holds a parcelable copy of a Bluetooth GATT characteristic: its UUID, property and permission
 * bit masks, value bytes and descriptors, each descriptor wrapped as a BleGattDescriptor. One
 * constructor copies from a live BluetoothGattCharacteristic, and the other rebuilds the object
 * from a Parcel. writeToParcel must write the fields in exactly the order that the Parcel
 * constructor reads them.
 */
package com.brirotro.sdk.common.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattCharacter implements Parcelable {

    private ParcelUuid uuid;

    private int property;

    private int permissions;

    /**
     * May be null; writeByteArray and createByteArray carry a null array through a Parcel as null.
     */
    private byte[] mValue;

    private List<BleGattDescriptor> descriptors;


    public BleGattCharacter(BluetoothGattCharacteristic gattCharacteristic) {
        this.uuid = new ParcelUuid(gattCharacteristic.getUuid());
        this.property = gattCharacteristic.getProperties();
        this.permissions = gattCharacteristic.getPermissions();
        this.mValue = gattCharacteristic.getValue();
        // Goes through getDescriptors() so the list is created on first use; a characteristic
        // without descriptors leaves an empty list.
        for (BluetoothGattDescriptor gattDescriptor : gattCharacteristic.getDescriptors()) {
            getDescriptors().add(new BleGattDescriptor(gattDescriptor));
        }
    }


    /**
     * Creates the list lazily. If a null list was parcelled, createTypedArrayList read back null,
     * and this call replaces it with a new empty list.
     */
    public List<BleGattDescriptor> getDescriptors() {
        if (descriptors == null) {
            descriptors = new ArrayList<>();
        }
        return descriptors;
    }

    public int getPermissions() {
        return permissions;
    }

    public int getProperty() {
        return property;
    }

    public UUID getUuid() {
        return uuid.getUuid();
    }

    public byte[] getmValue() {
        return mValue;
    }

    public void setDescriptors(List<BleGattDescriptor> descriptors) {
        this.descriptors = descriptors;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setProperty(int property) {
        this.property = property;
    }

    public void setUuid(ParcelUuid uuid) {
        this.uuid = uuid;
    }

    public void setmValue(byte[] mValue) {
        this.mValue = mValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uuid, flags);
        dest.writeInt(this.property);
        dest.writeInt(this.permissions);
        dest.writeByteArray(this.mValue);
        dest.writeTypedList(this.descriptors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads uuid, property, permissions, value and descriptors in writeToParcel's order; changing
     * one side without the other shifts every later field.
     */
    public BleGattCharacter(Parcel in) {
        this.uuid = in.readParcelable(ParcelUuid.class.getClassLoader());
        this.property = in.readInt();
        this.permissions = in.readInt();
        this.mValue = in.createByteArray();
        this.descriptors = in.createTypedArrayList(BleGattDescriptor.CREATOR);
    }

    /**
     * Parcel finds this static field by the name CREATOR when it rebuilds instances.
     */
    public static final Parcelable.Creator<BleGattCharacter> CREATOR = new Parcelable.Creator<BleGattCharacter>() {
        @Override
        public BleGattCharacter createFromParcel(Parcel source) {
            return new BleGattCharacter(source);
        }

        @Override
        public BleGattCharacter[] newArray(int size) {
            return new BleGattCharacter[size];
        }
    };
}
