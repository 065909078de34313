/*
 * Wraps a nullable list of message entries, null until assigned.
 */
package com.calleza.blekeylib.dk.bean

import com.calleza.blekeylib.dk.bean.entity.MessageList

class PushBean
{


    var messageList: List<MessageList>? = null
}
