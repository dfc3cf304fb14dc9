/*
 * A dialog fragment base that connects Hilt injection to a ReplaceDeviceDialog. On attach,
 * initInjection wraps the host context once in a component context wrapper. Then inject asks the
 * lazily built FragmentComponentManager for the component, casts it to FragmentInjector and
 * injects this fragment, at most once per instance. getContext and the layout inflater both return
 * contexts that carry the component, so views inflated here can reach it. The component manager is
 * created once, with double-checked locking on lock.
 */
package com.brirotro.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.brirotro.sdk.value.ChainedProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltDialogFragment extends DialogFragment implements ChainedProvider {

    /**
     * Guards the one-time creation of componentManager in getProvider.
     */
    private final Object lock = new Object();
    /**
     * Set by inject so the two onAttach overloads, which both call inject, inject only once.
     */
    private boolean injected = false;
    private ContextWrapper componentContext;
    private boolean disableGetContextFix;
    /**
     * Volatile so the unlocked first read in getProvider sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;

    public HiltDialogFragment() {
    }

    public HiltDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Returns the component context wrapper around the host context.
     */
    @Override
    public Context getContext() {
        // While detached, super.getContext() is null and null is returned. Only if initInjection
        // earlier read the fix as disabled does the call go on and return the existing wrapper.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initInjection();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory in Hilt's fragment factory so view models that Hilt provides
        // can be created here.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initInjection();
        inject();
    }

    private void initInjection() {
        // Runs only while no wrapper exists, so later attaches reuse the first wrapper. The fix
        // flag is read from the same host context.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Returns an inflater whose context supplies this fragment's component.
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // A new wrapper is built on each call, unlike the cached componentContext.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @CallSuper
    @Override
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cached wrapper is never rebuilt, so a fragment reattached to a different activity
        // would keep the old one; the check throws in that case.
        ContextWrapper wrappedContext = componentContext;
        // Verify the activity matches the one on the context wrapper.
        Preconditions.checkState(
                wrappedContext == null
                        || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initInjection();
        inject();
    }

    // Inject methods.

    @Override
    public final Object generatedComponent() {
        return getProvider().generatedComponent();
    }

    @Override
    public final FragmentComponentManager getProvider() {
        // Double-checked locking: the synchronized block is entered only until the manager exists.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Called once, under lock, from getProvider; subclasses may override it to supply another
     * manager.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Inject as this super class.
     */
    public void inject() {
        // The flag is set before injecting, so the second onAttach call skips this block.
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent()).inject((ReplaceDeviceDialog) UnsafeCasts.unsafeCast(this));
        }
    }
}
