/*
 * Exposes the SdkService binding from the LoggedInComponent Hilt graph to classes that Hilt cannot
 * inject directly.
 */
package com.brirotro.sdk.entrypoint;

import com.brirotro.sdk.service.SdkService;
import com.brirotro.sdk.session.LoggedInComponent;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;

import org.jetbrains.annotations.NotNull;

@EntryPoint
@InstallIn(LoggedInComponent.class)
public interface SdkEntryPoint {

    @NotNull
    SdkService getSdkService();
}
