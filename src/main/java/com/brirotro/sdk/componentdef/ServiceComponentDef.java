package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ServiceComponent
 */
@DefineComponentClasses(component = "dagger.hilt.android.components.ServiceComponent")
public class ServiceComponentDef {
}
