package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ActivityComponent
 */
@DefineComponentClasses(component = "dagger.hilt.android.components.ActivityComponent")
public class ActivityComponentDef {
}
