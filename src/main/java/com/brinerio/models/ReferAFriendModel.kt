/*
 * Wraps a FriendDetails value under the customer field, which can be reassigned after
 * construction.
 */
package com.brinerio.models

data class ReferAFriendModel(

    var customer : FriendDetails

)
