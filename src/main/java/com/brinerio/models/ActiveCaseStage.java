/*
 * Gives each case stage a string value and three fixed yes-or-no answers: whether to show the
 * dashboard, the setup header and device pairing. Each constant overrides the three abstract
 * methods. The static block indexes every constant by its string value, so Companion.valueOf can
 * turn a stored string back into a stage.
 */
package com.brinerio.models;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ActiveCaseStage {
	
	/**
	 * The string value usually equals the constant name, but MEDICAL_DETAILS and VALIDATE_DEVICE
	 * drop the underscore. Lookups must therefore use getValue strings, not name().
	 */
	INITIALIZED("INITIALIZED") {
		public boolean showDashboard() {
            return false;
		}
		
		public boolean canShowSetupHeader() {
            return true;
		}
		
		public boolean canPairToDevice() {
			return  false;		}},
    MEDICAL_DETAILS("MEDICALDETAILS") {
		@Override
		public boolean showDashboard() {
            return false;

		}

		@Override
		public boolean canShowSetupHeader() {
            return true;
		}

		@Override
        public boolean canPairToDevice() {
			return false;		}},
	VALIDATE_DEVICE("VALIDATEDEVICE") {
		@Override
		public boolean showDashboard() {
            return false;
		}

		@Override
		public boolean canShowSetupHeader() {
            return true;
		}

		@Override
        public boolean canPairToDevice() {
			return false;
			
		}},
	ADDDEVICE("ADDDEVICE") {
		@Override
		public boolean showDashboard() {
            return false;
				}

		@Override
		public boolean canShowSetupHeader() {
			return true;
		}

		@Override
		public boolean canPairToDevice() {
			return false;		}},

	/**
	 * LIVESTREAMING is the only stage that both shows the setup header and allows pairing; from
	 * MONITORING onward the header is hidden.
	 */
	LIVESTREAMING("LIVESTREAMING") {
		@Override
		public boolean showDashboard() {
			return false;
		}

		@Override
		public boolean canShowSetupHeader() {
			return true		;
		}

		@Override
		public boolean canPairToDevice() {
			return  true;	}},
	/**
	 * Pairing is allowed only in LIVESTREAMING, MONITORING and DATASYNC. The dashboard shows from
	 * MONITORING through ANALYSIS.
	 */
	MONITORING("MONITORING") {
		@Override
		public boolean showDashboard() {
			return true;
		}

		@Override
		public boolean canShowSetupHeader() {
			return false;
		}

		@Override
		public boolean canPairToDevice() {
			return  true;	}},
    DATASYNC("DATASYNC") {
        @Override
        public boolean showDashboard() {
            return true;
        }

        @Override
        public boolean canShowSetupHeader() {
            return false;
        }

        @Override
        public boolean canPairToDevice() {
            return  true;	}},
	DATASYNCCOMPLETED("DATASYNCCOMPLETED") {
		@Override
		public boolean showDashboard() {
			return true;
		}

		@Override
		public boolean canShowSetupHeader() {
			return  false;
		}

		@Override
		public boolean canPairToDevice() {
			return  false;		}},
	REPORT("REPORT") {
		@Override
		public boolean showDashboard() {
			return  true;
		}

		@Override
		public boolean canShowSetupHeader() {
			return  false;
		}

		@Override
		public boolean canPairToDevice() {
			return  false;		}},
	FEEDBACK("FEEDBACK") {
		@Override
		public boolean showDashboard() {
			return  true;
		}

		@Override
		public boolean canShowSetupHeader() {
			return  false;
		}

		@Override
		public boolean canPairToDevice() {
			return  false;		}},
	ANALYSIS("ANALYSIS") {
		@Override
		public boolean showDashboard() {
			return  true;
		}

		@Override
		public boolean canShowSetupHeader() {
			return  false;
		}

		@Override
		public boolean canPairToDevice() {
			return  false;		}},

	/**
	 * COMPLETED and CLOSED answer false to all three questions, so neither stage shows the
	 * dashboard, the header or pairing.
	 */
	COMPLETED("COMPLETED") {
		@Override
		public boolean showDashboard() {
			return  false;
		}

		@Override
		public boolean canShowSetupHeader() {
			return  false;
		}

		@Override
		public boolean canPairToDevice() {
			return  false;		}},

	CLOSED("CLOSED") {
		@Override
		public boolean showDashboard() {
			return  false;
		}

		@Override
		public boolean canShowSetupHeader() {
			return  false;
		}

		@Override
		public boolean canPairToDevice() {
			return  false;		}};
							
	
@NotNull
public static final Companion Companion;
private static final Map<String, ActiveCaseStage> activeCaseStageMap;
private final String value;

   public final String getValue(){
	   
	   
	   
	   return value;
	   
   }
   private ActiveCaseStage(String value){
	   this.value=value;
   }

	/**
	 * Every constant must override all three methods; a new constant that leaves one out fails to
	 * compile.
	 */
	public abstract boolean showDashboard();
	public abstract boolean canShowSetupHeader();
	public abstract boolean canPairToDevice();
	
public static final class Companion{
	
	   private Companion() {
	   }

		/**
		 * Unlike the built-in Enum.valueOf, which throws, this returns null for an unknown or null
		 * string. For example, "MEDICALDETAILS" gives MEDICAL_DETAILS, but "MEDICAL_DETAILS" gives
		 * null.
		 */
		@Nullable
	   public final ActiveCaseStage valueOf(@Nullable String Value){
		return  (ActiveCaseStage)activeCaseStageMap.get(Value);
	   }
	
  }



static {
		// Enum constants are built before this block runs, so values() already returns all
		// thirteen stages.
		Companion = new Companion();
		activeCaseStageMap = new HashMap<>();
		ActiveCaseStage[] stages = values();
		int i = 0;

		for(int length = stages.length; i < length; ++i) {
			ActiveCaseStage stage = stages[i];
			// Every string value is distinct, so no put overwrites an earlier stage.
			activeCaseStageMap.put(stage.value, stage);
		}
	}
}
