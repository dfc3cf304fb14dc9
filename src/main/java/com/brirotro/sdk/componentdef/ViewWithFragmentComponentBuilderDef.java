package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ViewWithFragmentComponentBuilder
 */
@DefineComponentClasses(builder = "dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder")
public class ViewWithFragmentComponentBuilderDef {
}
