/*
 * Adds Hilt component handling to a permission fragment: it lazily builds one
 * FragmentComponentManager, wraps the fragment's context and layout inflater with it, and injects
 * once on attach. Both onAttach overloads run ensureContextWrapper before inject, so the wrapper
 * exists before the generated component is read through getProvider. The injected flag keeps the
 * two attach callbacks from injecting twice.
 */
package com.brirotro.sdk.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.velvinex.life.onboarding.view.ScanDeviceFragment;
import com.brirotro.sdk.listener.PermissionFragment;
import com.brirotro.sdk.value.ChainedProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltBaseFragment extends PermissionFragment
        implements ChainedProvider {

    // These fields are initialized inside getContext() in fragments.
    private ContextWrapper contextWrapper;

    /**
     * Read from the host context in ensureContextWrapper and false until then, so before the first
     * attach getContext returns null whenever the host context is null.
     */
    private boolean getContextFixDisabled;
    // Should be only retrieved using getProvider()
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Builds the wrapper and reads the flag only once; later calls keep the first wrapper even if
     * the host context changes, which onAttach(Activity) checks for.
     */
    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            getContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }


    @Override
    public final FragmentComponentManager getProvider() {
        // Double-checked locking: the volatile field lets the fast path skip the lock, and the
        // second check under componentLock means only one manager is created when threads race.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public Context getContext() {
        // After detach the host context is null; unless the flag disables this, callers get null
        // instead of the stale wrapper.
        if (super.getContext() == null && !getContextFixDisabled) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {

            return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());

    }


    /**
     * onAttach(Context) and onAttach(Activity) can both run for one attach; the flag makes the
     * second call a no-op.
     */
    public void inject() {
        if (!injected) {
            injected = true;

            OnboardingFragmentEntryPoint fragmentEntryPoint = (OnboardingFragmentEntryPoint) generatedComponent();
            fragmentEntryPoint.injectFragment((ScanDeviceFragment) UnsafeCasts.unsafeCast(this));
        }

    }


    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
            inject();

    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning leaves the host inflater unchanged while views inflated through the clone get
        // the wrapped context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getProvider().generatedComponent();
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

            // A wrapper left from an earlier attach must belong to the same activity, otherwise
            // checkState throws.
            ContextWrapper wrapper = contextWrapper;
            Preconditions.checkState(
                    wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                    "onAttach called multiple times with different Context! "
                            + "Hilt Fragments should not be retained.");
            ensureContextWrapper();
            inject();

    }
}
