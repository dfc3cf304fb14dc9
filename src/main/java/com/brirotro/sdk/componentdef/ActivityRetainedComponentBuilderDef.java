package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ActivityRetainedComponentBuilder
 */
@DefineComponentClasses(builder = "dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder")
public class ActivityRetainedComponentBuilderDef {
}
