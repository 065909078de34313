/*
 * Holds a nullable list of user key entries, null until assigned.
 */
package com.calleza.blekeylib.dk.bean

import com.calleza.blekeylib.dk.bean.entity.UserDkList

class ActivateDKBean {

    var userDkList: List<UserDkList>? = null

}
