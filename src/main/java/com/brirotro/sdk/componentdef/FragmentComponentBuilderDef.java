package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义FragmentComponentBuilder
 */
@DefineComponentClasses(builder = "dagger.hilt.android.internal.builders.FragmentComponentBuilder")
public class FragmentComponentBuilderDef {
}
