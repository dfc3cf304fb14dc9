package com.brinerio.usecase.user

import com.brinerio.models.UserModel
import com.brinerio.models.UserResponse
import com.brirotro.sdk.n6.vve
import com.brirotro.sdk.p6.vva

import javax.inject.Inject

/**
 * Loads a user through the repository and reports the outcome only through the callback; the
 * returned value is the same whether the load succeeded or failed.
 */
class GetUserUseCase @Inject constructor(
    private val userRepository: vve
) : vva<UserModel, UserResponse> {
    override suspend fun vva(
        model: UserModel, callback: vva.vva<in UserResponse?>
    ): Unit {
        try {
            val result = userRepository.vvb(model)
            callback.onSuccess(result)
        } catch (exception: java.lang.Exception) {
            // Exceptions from the repository are passed to the callback instead of being thrown to
            // the caller.
            callback.onError(exception)
        }
        return Unit
    }
}
