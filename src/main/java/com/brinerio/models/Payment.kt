/*
 * Pairs an AmountX with a flag telling whether the payment is still pending.
 */
package com.brinerio.models

data class Payment(
    val amount: AmountX,
    val isPending: Boolean
)
