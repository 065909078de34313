/*
 * Mutable pair of a numeric error code and its description text.
 */
package com.calleza.blekeylib.entity

class DKError(var errorCode:Int,var errorDescribe:String)
