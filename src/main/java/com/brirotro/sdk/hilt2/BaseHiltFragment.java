/*
 * Gives a fragment Hilt injection by hand. On attach it wraps the host context, then injects once:
 * inject gets the component through generatedComponent and getProvider, which lazily builds one
 * FragmentComponentManager, and passes this, cast to HelpFragment, to HelpFragmentEntryPoint. The
 * inflater and ViewModel factory are swapped for Hilt's so that views and view models see the same
 * component.
 */
package com.brirotro.sdk.hilt2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velvinex.life.home.help.HelpFragment;
import com.brirotro.sdk.value.ChainedProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseHiltFragment extends Fragment implements ChainedProvider
{
    private ContextWrapper contextWrapper;
    /**
     * volatile lets the unlocked read in getProvider see a fully built manager without taking the
     * lock.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();
    private boolean contextFixEnabled;
    /**
     * One attach can run both onAttach overrides, because androidx's onAttach(Context) calls
     * onAttach(Activity) when an activity hosts the fragment; this flag keeps injection to once.
     */
    private boolean injected = false;

    public BaseHiltFragment()
    {
    }

    public BaseHiltFragment(int layoutId)
    {
        super(layoutId);
    }

    private void initializeContext() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextFixEnabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // When contextFixEnabled is false, a fragment without a base context returns null, as a
        // plain Fragment does; otherwise the wrapper is built once and reused.
        if (super.getContext() == null && !contextFixEnabled) {
            return null;
        }
        initializeContext();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @MainThread
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper is cached from the first attach, so attaching to another activity would keep
        // the old context; the check throws IllegalStateException instead.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initializeContext();
        inject();
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    // Below are boilerplate Hilt Generated Component.
    @Override
    public final FragmentComponentManager getProvider() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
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

    public void inject() {
        if (!injected) {
            // Set before the call, so a re-entrant inject does nothing; the cast requires the
            // runtime object to be a HelpFragment, or it throws ClassCastException.
            injected = true;
            ((HelpFragmentEntryPoint) generatedComponent()).inject((HelpFragment) UnsafeCasts.unsafeCast(this));
        }

    }

    @Override
    public final Object generatedComponent() {
        return getProvider().generatedComponent();
    }
}
