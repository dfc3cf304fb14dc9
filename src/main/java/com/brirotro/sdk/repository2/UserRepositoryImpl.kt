/*
 * Implements UserService over the injected ConditionApi, and authentication is passed straight to
 * its loginNurse call with no extra handling.
 */
package com.brirotro.sdk.repository2

import com.brinerio.models.UserModel
import com.brinerio.models.UserResponse

import com.brirotro.sdk.api2.ConditionApi
import com.brirotro.sdk.api3.UserService

import javax.inject.Inject

class UserRepositoryImpl @Inject constructor(private val apiService: ConditionApi) : UserService {

    override suspend fun authenticateUser(model: UserModel): UserResponse {
        return apiService.loginNurse(model)
    }


}
