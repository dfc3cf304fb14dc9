package com.brirotro.sdk.componentdef;

import dagger.hilt.internal.definecomponent.DefineComponentClasses;

/**
 * 用于定义UserComponent的Factory
 */
@DefineComponentClasses(builder = "com.velvinex.life.login.di.UserComponent.Factory")
public class UserComponentBuilderDef {
}
