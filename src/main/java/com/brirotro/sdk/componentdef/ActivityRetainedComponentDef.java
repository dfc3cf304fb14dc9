package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ActivityRetainedComponent
 */
@DefineComponentClasses(component = "dagger.hilt.android.components.ActivityRetainedComponent")
public class ActivityRetainedComponentDef {
}
