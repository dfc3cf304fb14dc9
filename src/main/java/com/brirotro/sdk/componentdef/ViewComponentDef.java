package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ViewComponent
 */
@DefineComponentClasses(component = "dagger.hilt.android.components.ViewComponent")
public class ViewComponentDef {
}
