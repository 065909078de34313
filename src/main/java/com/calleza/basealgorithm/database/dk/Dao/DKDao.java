/*
 * Declares the Room data-access operations on the DKInfo_DB table: insert, delete, entity update,
 * a five-column update keyed by userId and vin, lookups by dkId, by vin, or by vin with userId,
 * and reads of everything or of single columns. The insert replaces a conflicting row and the
 * entity update aborts on conflict. Single-record lookups give one record or null, getstatusByDkId
 * gives an int, and getdkInfoList gives all rows. DKDao_Impl supplies every body, each running
 * synchronously on the calling thread.
 */
package com.calleza.basealgorithm.database.dk.Dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;

import java.util.List;

@Dao
public interface DKDao {

    //插入钥匙，已存在则替换
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDk(DKInfo_DB... dkInfo_dbs);

    //删除
    @Delete
    void deleteDk(DKInfo_DB... dkInfo_dbs);

    //根据dkid更新
    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateDk(DKInfo_DB dkInfo_dbs);

    //根据userid 和 vin更新数据
    @Query("UPDATE dkinfo_db SET dkId=:dkId , dkinfo=:dkinfo , userMKey=:userMKey , status=:status , bleCalibration=:bleCalibration WHERE userId=:userId AND vin=:vin ")
    void updateDkBYUserIdAndVin(String userId, String vin, byte[] dkId, String dkinfo, String userMKey, int status, String bleCalibration);

    //根据dkid查询
    @Query("SELECT * FROM DKInfo_DB WHERE dkId=:dkId")
    DKInfo_DB getdkInfoByDkId(byte[] dkId);

    //根据车辆vinhao查询dkinfo
    @Query("SELECT * FROM DKInfo_DB WHERE vin=:vin")
    DKInfo_DB getdkInfoByVin(String vin);

    // 根据车辆vin号和userId查询dkinfo
    @Query("SELECT * FROM DKInfo_DB WHERE vin=:vin AND userId=:userId")
    DKInfo_DB getdkInfoByVinAndUserId(String vin, String userId);


    //根据dkid查询userMKey字段
    @Query("SELECT userMKey FROM DKInfo_DB WHERE dkId=:dkId")
    String getUserMKeyByDkId(byte[] dkId);

    //查询本地数据库所有钥匙
    @Query("SELECT * FROM DKInfo_DB ")
    List<DKInfo_DB> getdkInfoList();

    //查询钥匙状态
    @Query("SELECT status FROM DKInfo_DB WHERE dkId=:dkId")
    int getstatusByDkId(byte[] dkId);

    //删除所有钥匙数据
    @Query("DELETE FROM DKInfo_DB")
    void deleteAllDK();
}
