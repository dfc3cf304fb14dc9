/*
 * Converts an amount in one of five time units to milliseconds through each constant's own
 * getDurationInMillis. Companion.valueOf maps a stored string value back to its unit, using a map
 * the static block fills.
 */
package com.brinerio.models;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**Time units for a case duration*/
public enum CaseDurationUnits  {
	/**
	 * The first multiplications run in int, and only the final * 1000L widens to long. For
	 * example, 2 days gives 2*60*60*24 = 172,800, then 172,800,000 ms.
	 */
	DAYS("DAYS") {
		@Override
		public long getDurationInMillis(int amount) {
        /*will return the time in milli second*.*/
		return  amount * 60 *60 *24 *1000L;
		}
		},

	HOURS("HOURS") {
		@Override
		public long getDurationInMillis(int amount) {
			return  amount * 60 *60 *1000L;
		}
	},

	MINUTES("MINUTES") {
		@Override
		public long getDurationInMillis(int amount) {
			return  amount * 60  *1000L;
		}
	},

	SECONDS("SECONDS") {
		@Override
		public long getDurationInMillis(int amount) {
			return  amount * 1000L;
		}
	},

	  /**
	   * Returns the amount widened to long unchanged; since no unit checks the sign, a negative
	   * amount gives a negative duration.
	   */
	  MILLISECONDS("MILLISECONDS") {
		@Override
		public long getDurationInMillis(int amount) {

			return amount;
		}
	};
	
	

	@NotNull
	public static final Companion Companion;
	/**
	 * Keyed by string value, filled only in the static block below.
	 */
	private static final Map<String,CaseDurationUnits> caseDurationUnitsMap;
	private final String value;
	
	public final String getValue(){
		return value;
	}
	
	private CaseDurationUnits(String value){
		this.value=value;
		
	}
	public abstract long getDurationInMillis(int amount);

	  public static final class Companion {
	      private Companion() {
	      }
/*looks up the unit by its string value*/
	      @Nullable
	      public final CaseDurationUnits valueOf(@Nullable String value) {
	          
		// Returns null for an unknown or null string, instead of throwing as Enum.valueOf does.
		return (CaseDurationUnits)caseDurationUnitsMap.get(value);
	      }

	   
	   }	
	   
	   static {
	      Companion = new Companion();
	      caseDurationUnitsMap = new HashMap<>();
	      CaseDurationUnits[] units = values();
	      
		for (CaseDurationUnits it : units) {

			String key = it.value;
	         CaseDurationUnits unit = it;
	         caseDurationUnitsMap.put(key, unit);
		}
	   }
	}
