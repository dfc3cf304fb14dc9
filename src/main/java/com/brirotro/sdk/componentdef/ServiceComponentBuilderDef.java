package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义ServiceComponentBuilder
 */
@DefineComponentClasses(builder = "dagger.hilt.android.internal.builders.ServiceComponentBuilder")
public class ServiceComponentBuilderDef {
}
