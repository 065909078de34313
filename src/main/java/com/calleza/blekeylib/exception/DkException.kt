/*
 * Unchecked exception; the code form turns (11000001, "x") into the message "11000001 x".
 */
package com.calleza.blekeylib.exception

class DkException : RuntimeException {

    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(code: Int, message: String) : super("$code $message") {}
}
