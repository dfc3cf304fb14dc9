package com.brirotro.sdk.interceptor;

import com.brirotro.sdk.model.Profile;

/**
 * A chain step whose work depends on the wearer's profile.
 */
public interface ProfileAware {

    /**
     * Called with the new profile when the wearer's profile changes.
     */
    void onProfileChanged(Profile profile);
}
