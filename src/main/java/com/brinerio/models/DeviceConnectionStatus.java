/*
 * Lists device connection states, each with a string value for storage and a display message from
 * connectionStatusMessage. Companion.valueOf maps a stored string back to its state, using a map
 * the static block fills.
 */
package com.brinerio.models;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DeviceConnectionStatus {
	DISCONNECTED("DISCONNECTED") {
		public  String connectionStatusMessage(){
		
		return "Disconnected";
		}
		
		
	},
	/**
	 * Every message except DISCONNECTED's starts with a space, for example " Connecting", so
	 * appending one after other text already leaves a gap.
	 */
	CONNECTING("CONNECTING") {
				
		public  String connectionStatusMessage(){
		
		return " Connecting";}
		
				
	},
	CONNECTED("CONNECTED") {
				
		public  String connectionStatusMessage(){
		
		return " Connected";}
				
		
	},
	/**
	 * CONNECTION_FAILED shows the same text as a plain disconnect, so the message alone cannot
	 * tell the two apart.
	 */
	CONNECTION_FAILED("CONNECTION_FAILED") {
				
		public String connectionStatusMessage(){
		
			return " Disconnected";
		}
				
		
	},
	STOPPED_SAMPLING("STOPPED_SAMPLING") {

		public String connectionStatusMessage(){

		return " Sampling stopped";}
	};

	private final String value;

	public final String getValue(){
		return value;
		
	}

	private DeviceConnectionStatus(String value){
		
		this.value=value;		
	}

	@NotNull
	public abstract String connectionStatusMessage();
@NotNull
public static final Companion Companion;
/**
 * Keyed by string value; an unknown or null key makes valueOf return null.
 */
private static final	Map<String,DeviceConnectionStatus> deviceConnectionStatus;

public static final class Companion{
	 private Companion(){}
		
       @Nullable
       public final DeviceConnectionStatus valueOf(@Nullable String stringValue){
		
		return (DeviceConnectionStatus) deviceConnectionStatus.get(stringValue);
		
	}
	
}

static   {
	Companion =new Companion();
	deviceConnectionStatus=new HashMap<>();
	
	DeviceConnectionStatus[] statuses=values();
	int i =0;
	int length=statuses.length;
	
    while (i < length) {
		DeviceConnectionStatus it =statuses[i];
		i++;
		deviceConnectionStatus.put(it.value, it);
		
	}	
}
}
