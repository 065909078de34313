/*
 * Turns a download callback into a (DKError) -> Unit function that forwards each error to
 * onFailure. A null callback throws NullPointerException.
 */
package com.calleza.blekeylib

import com.calleza.blekeylib.callback.dk.DigitalKeyCallBack
import com.calleza.blekeylib.entity.DKError

class DownLoadDigitalKeyFailureHandler(private val digitalKeyCallBack: DigitalKeyCallBack<Boolean?>?) :
    (DKError) -> Unit {
    override operator fun invoke(dkError: DKError) {
        digitalKeyCallBack!!.onFailure(dkError)
    }
}
