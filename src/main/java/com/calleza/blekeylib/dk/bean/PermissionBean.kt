/*
 * Makes a nullable permission list parcelable. writeToParcel writes the list as a typed list.
 * CREATOR rebuilds a bean through the Parcel constructor, which reads the list back with
 * Permission.CREATOR, so each element goes through Permission's own write and read methods.
 */
package com.calleza.blekeylib.dk.bean

import android.os.Parcel
import android.os.Parcelable
import com.calleza.blekeylib.dk.bean.entity.Permission

class PermissionBean() : Parcelable
{
    var permissionList: List<Permission>? = null


    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        // A null list is written as a marker that createTypedArrayList reads back as null, so null
        // survives the round trip.
        dest.writeTypedList(permissionList)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    protected constructor(`in`: Parcel) : this() {
        // Must read exactly what writeToParcel wrote, in the same order; if they diverge, every
        // later read from the parcel is misaligned.
        permissionList = `in`.createTypedArrayList(
            Permission.CREATOR
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PermissionBean> = object : Parcelable.Creator<PermissionBean> {
            override fun createFromParcel(`in`: Parcel): PermissionBean {
                return PermissionBean(`in`)
            }

            override fun newArray(size: Int): Array<PermissionBean?> {
                return arrayOfNulls(size)
            }
        }
    }


}
