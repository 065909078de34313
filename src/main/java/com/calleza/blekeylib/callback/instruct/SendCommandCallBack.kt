/*
 * Reports only command-sending failures as a DKError; it has no success method.
 */
package com.calleza.blekeylib.callback.instruct

import com.calleza.blekeylib.entity.DKError

interface SendCommandCallBack {
    fun onFailure(dkError: DKError)
}
