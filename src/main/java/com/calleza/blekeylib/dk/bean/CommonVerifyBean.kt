/*
 * Declares an empty class with no members, body or constructor parameters.
 */
package com.calleza.blekeylib.dk.bean

class CommonVerifyBean
