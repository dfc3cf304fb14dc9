package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ViewComponentBuilder
 */
@DefineComponentClasses(builder = "dagger.hilt.android.internal.builders.ViewComponentBuilder")
public class ViewComponentBuilderDef {
}
