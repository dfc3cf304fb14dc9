/*
 * Declares one suspending page-content lookup keyed by category, name, language and region, with
 * an access token; the PageContentDataResponse arrives through the continuation.
 */
package com.brirotro.sdk.api3;

import com.brinerio.models.PageContentDataResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PageContentSource {

    Object fetchPageContent(
            @NotNull String category,
            @NotNull String name,
            @NotNull String language,
            @NotNull String region,
            @NotNull String accessToken,
            @NotNull Continuation<? super PageContentDataResponse> $completion
    );

}
