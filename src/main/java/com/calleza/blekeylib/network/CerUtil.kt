/*
 * Offers one socket factory setup call, and invoking it has no effect.
 */
package com.calleza.blekeylib.network

object CerUtil {


    /**
     * 空实现，不做任何处理
     */
    fun initSSlSocketFactory() {
    }


}
