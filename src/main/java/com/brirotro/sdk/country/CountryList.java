/*
 * Supplies a fixed array of two Country entries, Australia and India, through a static getter and
 * a companion object that delegates to it.
 */
package com.brirotro.sdk.country;

import com.velvinex.life.ui.countrypicker.Country;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

import vigo.life.android.R;

public final class CountryList {
   @NotNull
   private static final Country[] COUNTRIES = new Country[]{new Country("AU", "Australia", "+61", R.drawable.flag_au, "AUD"), new Country("IN", "India", "+91", R.drawable.flag_in, "INR")};
   @NotNull
   public static final CountryList.Companion Companion = new CountryList.Companion((DefaultConstructorMarker)null);

   @NotNull
   public static final Country[] getCountries() {
      // Returns the shared array itself, so a caller that writes into it changes what every later
      // caller sees.
      return COUNTRIES;
   }

   public CountryList() {
   }

   public static final class Companion {
      @NotNull
      public final Country[] getCountries() {
         return CountryList.getCountries();
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
