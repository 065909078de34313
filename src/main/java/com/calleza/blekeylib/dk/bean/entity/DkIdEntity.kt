/*
 * Pairs a nullable key id with a nullable recipient.
 */
package com.calleza.blekeylib.dk.bean.entity

/**
 * 共享DK时dk信息
 */
class DkIdEntity
{

    var dkId: String? = null
    var recipient: String? = null
}
