package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义SingletonComponent
 */
@DefineComponentClasses(component = "dagger.hilt.components.SingletonComponent")
public class SingletonComponentDef {
}
