package com.brirotro.sdk.session;

import com.velvinex.life.common.di.LoggedInScope;

import dagger.hilt.components.SingletonComponent;

import dagger.hilt.DefineComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Hilt component that is a child of SingletonComponent. LoggedInScope bindings live as long as
 * one instance built through Builder.create().
 */
@LoggedInScope
@DefineComponent(parent = SingletonComponent.class)
public interface LoggedInComponent {
    @DefineComponent.Builder
    interface Builder {
        @NotNull LoggedInComponent create();
    }
}
