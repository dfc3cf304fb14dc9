/*
 * Provides TriggerService with dependency injection: onCreate fills its fields through the service
 * component before the lifecycle-aware superclass starts. The component manager that builds that
 * component is created lazily on first request under a dedicated lock.
 */
package com.velvinex.life.ui.services;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LifecycleService;

import com.brirotro.sdk.service.ServiceInjector;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TriggerService extends LifecycleService implements GeneratedComponentManagerHolder {
    private volatile ServiceComponentManager componentManager;
    private boolean injected = false;
    private final Object componentManagerLock = new Object();

    @Override // android.app.Service
    @CallSuper
    public void onCreate() {
        // Injecting before super.onCreate makes the fields ready for anything the superclass or a
        // subclass does in onCreate. A subclass override that skips super.onCreate is never
        // injected.
        inject();
        super.onCreate();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ServiceComponentManager componentManager() {
        // The volatile field and the second null check inside the lock ensure a single manager
        // even when callers race.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((ServiceInjector) generatedComponent()).injectTriggerService((TriggerService) UnsafeCasts.unsafeCast(this));
        }
    }
}
