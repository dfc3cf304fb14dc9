/*
 * Declares a scope annotation kept at runtime, so bindings marked with it share one instance
 * within any component that carries this scope.
 */
package com.velvinex.life.common.di;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

import kotlin.annotation.MustBeDocumented;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Scope
@MustBeDocumented
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.RUNTIME)
public @interface LoggedInScope {
}
