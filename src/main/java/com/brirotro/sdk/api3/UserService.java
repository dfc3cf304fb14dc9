/*
 * Declares a single suspending call that sends a UserModel and resumes with a UserResponse, with
 * no separate access token parameter.
 */
package com.brirotro.sdk.api3;

import com.brinerio.models.UserModel;
import com.brinerio.models.UserResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UserService {

    Object authenticateUser(
            @NotNull UserModel user,
            @NotNull Continuation<? super UserResponse> $completion
    );
}
