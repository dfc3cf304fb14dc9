package com.brirotro.sdk.hilt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velvinex.life.home.clinicalprofile.ClinicalProfileFragment;
import com.brirotro.sdk.value.ChainedProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Every subclass is injected as a ClinicalProfileFragment, so a subclass of any other type fails
 * with ClassCastException in inject().
 */
public abstract class BaseHiltFragment extends Fragment implements ChainedProvider {

    /**
     * Cached ContextWrapper for injected Fragments
     */
    private ContextWrapper contextWrapper;

    private boolean contextFixRequired;

    /**
     * Clones the inflater into a context wrapper bound to this fragment.
     * @param savedInstanceState last saved instance state of the fragment, may be {@code null}.
     * @return the cloned layout inflater
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater so views inflated by this fragment get the Hilt-wrapped context.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    private void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // When the fix is disabled, getContext() keeps returning the wrapper even after the
            // fragment has lost its context.
            contextFixRequired = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Returns the cached context wrapper; null if the fragment has no context,
     * unless {@code contextFixRequired} is set.
     * @return the context wrapper or null
     */
    @Override
    public Context getContext() {
        final Context context = super.getContext();
        // Without the flag, a detached fragment returns null instead of the cached wrapper.
        if (context != null || contextFixRequired) {
            initContextWrapper();
            return contextWrapper;
        } else {
            return null;
        }
    }

    /**
     * Wraps the default factory with Hilt's fragment view model factory.
     * @return the wrapped factory
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    /**
     * Sets up the context wrapper and injects the fragment.
     * @param context context of fragment
     */
    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        inject();

    }

    /**
     * Fails if the fragment is attached again to a different activity.
     * @param activity activity of the attached fragment
     */
    @MainThread
    @Override
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked before initContextWrapper(), because that never replaces an existing wrapper, so
        // a reattached fragment would keep the old activity's context.
        ContextWrapper wrapper = contextWrapper;
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager
                        .findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initContextWrapper();
        inject();
    }

    /**
     * Lazily created component manager.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Guards lazy creation of {@code componentManager}.
     */
    private final Object componentManagerLock = new Object();
    /**
     * @return {@link FragmentComponentManager} instance stored in current fragment
     */
    @Override
    public final FragmentComponentManager getProvider() {
        // Double-checked locking: volatile makes a manager built on one thread fully visible to
        // others.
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

    public BaseHiltFragment() {
        super();
    }

    /**
     * create new instance of BaseHiltFragment with layout id
     * @param contentLayoutId layout id of fragment UI
     */
    public BaseHiltFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    private boolean injected = false;

    /**
     * Injects this fragment once through the generated entry point.
     */
    public void inject() {
        // Both onAttach overloads call inject(), so this flag keeps the fragment from being
        // injected twice.
        if (!injected) {
            injected = true;
            ((ClinicalProfileFragmentEntryPoint) generatedComponent()).injectClinicalProfileFragment(
                    (ClinicalProfileFragment) UnsafeCasts
                            .unsafeCast(this));
        }
    }

    /**
     * generated component use to field injection
     * @return {@link Object} A generated component with the type of the generating {@code EntryPoint}.
     */
    @Override
    public final Object generatedComponent() {
        return getProvider().generatedComponent();
    }

}
