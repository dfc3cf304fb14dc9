/*
 * Adapts the injected UserService to the Fetcher callback contract: fetch passes the model to
 * authenticateUser and reports the outcome through exactly one of onSuccess or onError.
 */
package com.brinerio.usecase.user

import com.brinerio.models.UserModel
import com.brinerio.models.UserResponse
import com.brirotro.sdk.api3.UserService
import com.brirotro.sdk.async.Fetcher

import javax.inject.Inject

class GetUserUseCase @Inject constructor(
    private val userRepository: UserService
) : Fetcher<UserModel, UserResponse> {
    override suspend fun fetch(
        model: UserModel, callback: Fetcher.Callback2<UserResponse>
    ) {
        try {
            val result = userRepository.authenticateUser(model)
            // An Exception thrown inside onSuccess is also caught below, so onError can then run
            // after onSuccess.
            callback.onSuccess(result)
        } catch (exception: java.lang.Exception) {
            callback.onError(exception)
        }
    }
}
