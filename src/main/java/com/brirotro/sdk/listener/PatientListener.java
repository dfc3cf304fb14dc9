/*
 * Callback that receives the patient each time it is updated, annotated as non-null.
 */
package com.brirotro.sdk.listener;

import com.brinerio.models.Patient;

import org.jetbrains.annotations.NotNull;

public interface PatientListener {

     void onPatientUpdated(@NotNull Patient patient);

}
