package com.brirotro.sdk.casehome;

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

/**
 * Hilt base for {@link LogSymptomsFragment}: wraps the dialog's context and injects it
 * through {@link DialogFragmentEntryPoint} when it is attached.
 */
public abstract class HiltDialogFragment extends DialogFragment implements ChainedProvider {
    public HiltDialogFragment() {}

    /**
     * Passes the layout id to DialogFragment, which inflates it as the content view.
     */
    public HiltDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /** Context wrapped by the component manager. */
    private ContextWrapper contextWrapper;

    /** When set, {@link #getContext} keeps returning the wrapper after the fragment lost its context. */
    private boolean contextGetFixEnabled;

    /** Holds the generated component this fragment is using. */
    private volatile FragmentComponentManager componentManager;

    /** Used to lock creation of the component manager. */
    private final Object componentLock = new Object();

    /** Whether injection has already run. */
    private boolean injected = false;

    @Override
    public Context getContext() {
        // Before attach or after detach the base context is null. Null is returned unless the flag
        // is set, in which case the earlier wrapper is returned.
        if (super.getContext() == null && !contextGetFixEnabled) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    /** Modifies the {@link ViewModelProvider.Factory} to use the Hilt default arguments. */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                /* fragment = */ this, /* delegateDefaultFactory = */ super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        // The base call comes first so super.getContext() is set when initContext wraps it.
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated by this dialog get a wrapped context tied to this fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /** Returns the component manager. Uses double-check lock to make sure they only create one. */
    @Override
    public final FragmentComponentManager getProvider() {
        // A volatile read plus a second check under the lock means concurrent callers create only
        // one manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the {@link FragmentComponentManager} object.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Sets the {@code contextWrapper} and {@code contextGetFixEnabled} fields once.
     */
    private void initContext() {
        if (contextWrapper == null) {
            // Built only on the first call and never rebuilt, which is why onAttach(Activity)
            // rejects a different activity.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextGetFixEnabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Injects this fragment once through the generated entry point.
     */
    public void inject() {
        // Both onAttach overloads call this, and the base onAttach(Context) may itself call
        // onAttach(Activity). The flag, set before injecting, keeps injection to a single run.
        if (!injected) {
            // The component must implement DialogFragmentEntryPoint and this must be a
            // LogSymptomsFragment, or the casts fail at runtime.
            injected = true;
            ((DialogFragmentEntryPoint)generatedComponent()).inject(
                    UnsafeCasts.<LogSymptomsFragment>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getProvider().generatedComponent();
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = contextWrapper;
        // Fails if the dialog is reattached to another activity, since the wrapper still points at
        // the first one.
        Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        inject();
    }
}
