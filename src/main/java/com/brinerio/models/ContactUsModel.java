package com.brinerio.models;

import org.jetbrains.annotations.Nullable;

/*The classs contains three attributes which are specified as number, email, wats app*/
public final class ContactUsModel {
	@Nullable
	private String number;
	
	@Nullable
	public final String getNumber() {
	         return number;
	}

	public final void setNumber(@Nullable String number) {
		this.number = number;
	}
	@Nullable
	private String email;

	/*get email which return email*/
	@Nullable
	public final String getEmail() {
		return email;
	}
/*used to set the email which is returned using the getter*/
	public final void setEmail(@Nullable String email) {
		this.email = email;
	}
	@Nullable
	private String watsAppNumber;

	/*get wats app number*/
	@Nullable
	public final String getWatsAppNumber() {
		return watsAppNumber;
	}

	/*setter function*/
	public final void setWatsAppNumber(@Nullable String watsAppNumber) {
		this.watsAppNumber = watsAppNumber;
	}

	/*inside the constructor number, email and wtsapp are initialized*/
	public ContactUsModel(@Nullable String number, @Nullable String email, @Nullable String watsAppNumber) {
		this.number = number;
		this.email = email;
		this.watsAppNumber = watsAppNumber;
	}

}
