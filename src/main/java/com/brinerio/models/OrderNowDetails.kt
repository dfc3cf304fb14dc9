/*
 * Mutable order details where userType, source, status, comments and each comment's text may be
 * null.
 */
package com.brinerio.models

data class OrderNowDetails (var userType : String?, var name : String , var mobile : MobileNumber, var source : String?, var status: String?, var orderingFor : String, var pin : String, var comments: List<Comments>?, var customerCaseId : String){
    class Comments (var text : String?){

    }
}
