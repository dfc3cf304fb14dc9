package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ViewModelComponentBuilder
 */
@DefineComponentClasses(builder = "dagger.hilt.android.internal.builders.ViewModelComponentBuilder")
public class ViewModelComponentBuilderDef {
}
