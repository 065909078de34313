/*
 * Makes one permission entry parcelable. writeToParcel writes the type, mask, description and
 * choice flag in that order. The Parcel constructor, reached through CREATOR, reads them back in
 * the same order. Any change to one side must be mirrored on the other, or the fields shift.
 */
package com.calleza.blekeylib.dk.bean.entity

import android.os.Parcel
import android.os.Parcelable

class Permission() : Parcelable
{

    var permissionType: Int = 0
    var permissionMask: String? = null
    var permissionDescription: String? = null
    var isChoice: Boolean = false

    protected constructor(`in`: Parcel) : this()
    {
        permissionType = `in`.readInt()
        permissionMask = `in`.readString()
        permissionDescription = `in`.readString()
        // Any nonzero byte reads as true, which matches writeToParcel writing 1 for true and 0 for
        // false.
        isChoice = `in`.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeInt(permissionType)
        dest.writeString(permissionMask)
        dest.writeString(permissionDescription)
        // Parcel has no boolean write method in this code, so the flag travels as a single byte.
        dest.writeByte(if (isChoice) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Permission> = object : Parcelable.Creator<Permission> {
            override fun createFromParcel(`in`: Parcel): Permission {
                return Permission(
                    `in`
                )
            }

            override fun newArray(size: Int): Array<Permission?> {
                return arrayOfNulls(size)
            }
        }
    }
}
