package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义UserComponent
 */
@DefineComponentClasses(component = "com.velvinex.life.login.di.UserComponent")
public class UserComponentDef {
}
