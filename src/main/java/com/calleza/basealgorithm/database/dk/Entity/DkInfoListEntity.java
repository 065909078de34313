/*
 * Room entity for one row of table shared_dk_db describing a dk entry: its string dkId as primary
 * key, owner and phone data, time strings, several int flags and counters, and a permission list.
 * Fields are reached through plain getters and setters. The only non-trivial mapping is
 * permissionList, which PermissionTypeConverter writes to a JSON text column and parses back.
 */
package com.calleza.basealgorithm.database.dk.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.calleza.blekeylib.dk.bean.entity.Permission;
import java.util.List;

/**
 * Declaring the converter on the class makes Room use it for every List<Permission> field in this
 * entity.
 */
@Entity(tableName = "shared_dk_db")
@TypeConverters(PermissionTypeConverter.class)
public class DkInfoListEntity {

    private int changeStatus;
    /**
     * dkId, not id, is the key, so a second row with the same dkId conflicts even when id differs,
     * while equal id values can coexist.
     */
    @PrimaryKey
    @NonNull
    private String dkId;
    private String endTime;
    private int id;
    private int isDownLoaded;
    private int keyType;
    private String mobileId;
    private String phoneNumber;
    private String requestTime;
    private String startTime;
    private int status;
    private int times;
    private String userId;
    private String vin;
    /**
     * Stored as JSON text through PermissionTypeConverter; an SQL NULL column reads back as an
     * empty list, while a null field is written as the text null and reads back as null.
     */
    private List<Permission> permissionList;

    public int getChangeStatus() {
        return changeStatus;
    }

    public String getDkId() {
        return dkId;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public int getIsDownLoaded() {
        return isDownLoaded;
    }

    public int getKeyType() {
        return keyType;
    }

    public String getMobileId() {
        return mobileId;
    }

    /**
     * May return the immutable list from Collections.emptyList, so callers that add to it get
     * UnsupportedOperationException.
     */
    public List<Permission> getPermissionList() {
        return permissionList;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public int getTimes() {
        return times;
    }

    public String getUserId() {
        return userId;
    }

    public String getVin() {
        return vin;
    }

    public void setChangeStatus(int changeStatus) {
        this.changeStatus = changeStatus;
    }

    public void setDkId(String dkId) {
        this.dkId = dkId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDownLoaded(int isDownLoaded) {
        this.isDownLoaded = isDownLoaded;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setPermissionList(List<Permission> permissionList) {
        this.permissionList = permissionList;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
