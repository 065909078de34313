/*
 * Room entity for one stored dk record, keyed by the raw dkId bytes. It holds the owner's userId
 * and vin, the dkinfo and userMKey strings, an int status, and three calibration values:
 * bleCalibration, calibrationTag and customCalibration. All access goes through plain getters and
 * setters, and only toString does any work, rendering dkId with Arrays.toString.
 */
package com.calleza.basealgorithm.database.dk.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Arrays;

/**
 * Without a tableName, Room names the table after the class, so renaming DKInfo_DB also renames
 * the table and needs a migration.
 */
@Entity
public class DKInfo_DB {

    private String userId;

    private String vin;

    @PrimaryKey
    @NonNull
    private byte[] dkId;

    private String dkinfo;

    private String userMKey;

    private int status;

    private String bleCalibration;

    private int  calibrationTag;

    private String customCalibration;

    public String getBleCalibration() {
        return bleCalibration;
    }

    public int getCalibrationTag() {
        return calibrationTag;
    }

    public String getCustomCalibration() {
        return customCalibration;
    }

    public byte[] getDkId() {
        return dkId;
    }

    public String getDkinfo() {
        return dkinfo;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserMKey() {
        return userMKey;
    }

    public String getVin() {
        return vin;
    }


    public void setBleCalibration(String bleCalibration) {
        this.bleCalibration = bleCalibration;
    }

    public void setCalibrationTag(int calibrationTag) {
        this.calibrationTag = calibrationTag;
    }

    public void setCustomCalibration(String customCalibration) {
        this.customCalibration = customCalibration;
    }

    public void setDkId(byte[] dkId) {
        this.dkId = dkId;
    }

    public void setDkinfo(String dkinfo) {
        this.dkinfo = dkinfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserMKey(String userMKey) {
        this.userMKey = userMKey;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Prints every field, including userMKey and dkinfo, verbatim; calibrationTag is wrapped in
     * quotes even though it is an int, e.g. calibrationTag='3'.
     */
    @Override
    public String toString() {
        return "DKInfo_DB{" +
                "userId='" + userId + '\'' +
                ", vin='" + vin + '\'' +
                ", dkId=" + Arrays.toString(dkId) +
                ", dkinfo='" + dkinfo + '\'' +
                ", userMKey='" + userMKey + '\'' +
                ", status=" + status +
                ", bleCalibration='" + bleCalibration + '\'' +
                ", calibrationTag='" + calibrationTag + '\'' +
                ", customCalibration='" + customCalibration + '\'' +
                '}';
    }
}
