/*
 * Wraps a nullable list of key id and recipient pairs.
 */
package com.calleza.blekeylib.dk.bean

import com.calleza.blekeylib.dk.bean.entity.DkIdEntity

class ShareBean
{


    var dkIds: List<DkIdEntity>? = null
}
