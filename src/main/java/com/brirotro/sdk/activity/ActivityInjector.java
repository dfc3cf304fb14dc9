/*
 * It is installed in ActivityComponent, so the activity component Hilt generates implements
 * injectBaseActivity for each BaseActivity it injects.
 */
package com.brirotro.sdk.activity;

import com.velvinex.life.common.BaseActivity;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point through which the generated component injects BaseActivity.
 */
@OriginatingElement(
    topLevelClass = BaseActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ActivityInjector {
  void injectBaseActivity(BaseActivity baseActivity);
}
