/*
 * Holds five nullable strings that describe one message.
 */
package com.calleza.blekeylib.dk.bean.entity

class MessageList
{

    var userId: String? = null
    var vin: String? = null
    var transitionId: String? = null

    // Quotes every value, so a null prints as 'null'; sdkMessage and commandType are declared
    // below this method but are still included.
    override fun toString(): String
    {
        return "{" +
                "userId='" + userId + '\'' +
                ", vin='" + vin + '\'' +
                ", transitionId='" + transitionId + '\'' +
                ", sdkMessage='" + sdkMessage + '\'' +
                ", commandType='" + commandType + '\'' +
                '}'
    }

    var sdkMessage: String? = null
    var commandType: String? = null
}
