package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ActivityComponentBuilder
 */
@DefineComponentClasses(builder = "dagger.hilt.android.internal.builders.ActivityComponentBuilder")
public class ActivityComponentBuilderDef {
}
