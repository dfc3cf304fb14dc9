/*
 * Declares one Retrofit suspend call that fetches page content with an apikey header and four
 * query filters. The client and expired values are fixed in the path, and Retrofit appends
 * contentType, category, feature and country after them.
 */
package com.brirotro.sdk.api2;

import com.brinerio.models.PageContentDataResponse;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface PageContentApi {

    @GET("pageContent?client=VIGO_LIFE&expired=false")
    Object getPageContent(
        @Header("apikey") @NotNull String apiKey,
        @Query("contentType") @NotNull String contentType,
        @Query("category") @NotNull String category,
        @Query("feature") @NotNull String feature,
        @Query("country") @NotNull String country,
        @NotNull Continuation<? super PageContentDataResponse>continuation);

}
