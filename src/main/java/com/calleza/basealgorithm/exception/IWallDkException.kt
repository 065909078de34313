/*
 * Runtime exception whose two-argument constructor joins the code and message into one message,
 * separated by a space.
 */
package com.calleza.basealgorithm.exception

class IWallDkException : RuntimeException {
    constructor(code: Int, message: String) : super("$code $message")
    constructor(message: String?) : super(message)
    constructor() : super()
}
