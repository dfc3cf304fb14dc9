package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义FragmentComponent
 */
@DefineComponentClasses(component = "dagger.hilt.android.components.FragmentComponent")
public class FragmentComponentDef {
}
