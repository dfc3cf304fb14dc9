/*
 * Defines device stages, each with a string value, a pairing flag and a packet count per request.
 * Companion.valueOf looks a stage up from its string value, using a map filled in the static
 * block.
 */
package com.brinerio.models;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DeviceStage{

	INITIALIZED("INITIALIZED") {
		public boolean canPairToDevice() {
		return false;
	}

	public int numberOfPacketsPerRequest() {
		return 0;
	}
		
	},
	VALIDATED("VALIDATED") {
		public boolean canPairToDevice() {
		return false;
	}

	public int numberOfPacketsPerRequest() {
		return 0;
	}
		
	},
	/**
	 * Pairing is allowed in PAIRED, LIVESTREAMING, MONITORING, STALLED and DATASYNC. It is refused
	 * in INITIALIZED, VALIDATED, ERRORED and COMPLETED.
	 */
	PAIRED("PAIRED") {
		public boolean canPairToDevice() {
			return true;
		}
		public int numberOfPacketsPerRequest() {
			return 0;
		}
	},		
	LIVESTREAMING("LIVESTREAMING") {
		public boolean canPairToDevice() {
			return true;
		}
		// LIVESTREAMING asks for 10 packets per request, while MONITORING, STALLED and DATASYNC
		// ask for 30. Every other stage returns 0, including PAIRED even though it allows pairing.
		public int numberOfPacketsPerRequest() {
		
			return 10;
		}
	},		
	MONITORING("MONITORING") {
	public boolean canPairToDevice() {
		return true;
	}
	public int numberOfPacketsPerRequest() {
	
		return 30;
	}
},		
	STALLED("STALLED") {
		public boolean canPairToDevice() {
			return true;
		}
		public int numberOfPacketsPerRequest() {
		
			return 30;
		}
	},		
	ERRORED("ERRORED") {
		public boolean canPairToDevice() {
			return false;
		}
		public int numberOfPacketsPerRequest() {
		
			return 0 ;
		}
	},		
	DATASYNC("DATASYNC") {
		public boolean canPairToDevice() {
			return true;
		}
		public int numberOfPacketsPerRequest() {
		
			return 30;
		}
	},
	COMPLETED("COMPLETED") {
		public boolean canPairToDevice() {
			return false;
		}
		public int numberOfPacketsPerRequest() {
		
			return  0;
		}
	};

	private final String value;
	
	public abstract boolean canPairToDevice();
	
   public abstract int numberOfPacketsPerRequest();
	
	public final String getValue(){
		return value;
		
	}
private DeviceStage(String value){
		
		this.value=value;		
	}	
			
	@NotNull
	public static final Companion Companion;
	/**
	 * Keys are the string values, which here all equal the constant names; an unknown or null key
	 * makes valueOf return null.
	 */
	private static final	Map<String,DeviceStage> deviceStageMap;
	
public static final class Companion{
	private Companion(){}

	 @Nullable
	 public final DeviceStage valueOf(@Nullable String Stringvalue){
		
		return (DeviceStage) deviceStageMap.get(Stringvalue);
	}
	
	
 }

	static{
		Companion=new Companion();
		deviceStageMap=new HashMap<>();
		DeviceStage[] stages= values();
		
		for(DeviceStage it:stages) {
									deviceStageMap.put(it.value, it);
		}
	} 
}
