package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ViewModelComponent
 */
@DefineComponentClasses(component = "dagger.hilt.android.components.ViewModelComponent")
public class ViewModelComponentDef {
}
