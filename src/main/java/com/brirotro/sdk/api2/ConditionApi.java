/*
 * Declares three Retrofit suspend calls under business/: list conditions, log a nurse in with a
 * UserModel, and list the doctors for one business partner id. The trailing Continuation makes
 * each a coroutine call whose Object return is either the decoded result or the suspension marker,
 * and a non-2xx reply throws Retrofit's HttpException.
 */
package com.brirotro.sdk.api2;

import com.brinerio.models.ConditionItem;
import com.brinerio.models.Doctor;
import com.brinerio.models.UserModel;
import com.brinerio.models.UserResponse;
import kotlin.coroutines.Continuation;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface  ConditionApi {

    @GET("business/condition")
    Object getConditions(@NotNull Continuation<? super List<ConditionItem>>continuation);

    @POST("business/auth/nurseLogin")
    Object loginNurse(@Body @NotNull UserModel userModel, @NotNull Continuation<? super UserResponse>continuation);

    @GET("business/doctor/{businessPartnerId} ")
    Object getDoctors(@Path("businessPartnerId") @NotNull String businessPartnerId, @NotNull Continuation<? super List<Doctor>> continuation);
}
