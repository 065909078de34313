/*
 * Declares the single callback that receives log text for printing.
 */
package com.calleza.basealgorithm.callback.log

/**
 * Log打印
 */
interface LogCallBack {
    fun logPrint(valve:String)
}
