/*
 * Holds a nullable, mutable stage string. It is not an ActiveCaseStage, so readers convert it
 * themselves, for example through ActiveCaseStage.Companion.valueOf.
 */
package com.brinerio.models;

import org.jetbrains.annotations.Nullable;

public final class CaseStageChange  {

	@Nullable
	private String currentStage;
	public CaseStageChange(@Nullable String currentStage){
		
		this.currentStage=currentStage;
	}
	@Nullable
	public final String getCurrentStage(){
		
		return currentStage;
	}
	
public final void setCurrentStage(@Nullable String currentStage){
		this.currentStage=currentStage;
		}

}
