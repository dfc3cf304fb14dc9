/*
 * Declares two suspending lookups: the list of conditions, and the doctors for one condition id.
 * Neither takes an access token.
 */
package com.brirotro.sdk.api3;

import com.brinerio.models.ConditionItem;
import com.brinerio.models.Doctor;

import kotlin.coroutines.Continuation;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConditionSource {

    Object fetchConditions(
            @NotNull Continuation<? super List<ConditionItem>> $completion
    );

    Object fetchDoctors(
            @NotNull String conditionId,
            @NotNull Continuation<? super List<Doctor>> $completion
    );

}
