package com.calleza.basealgorithm.database.dk.Dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;

import java.util.List;

/**
 * Room DAO for shared_dk_db. getSharedDK compares its appId argument to the userId column.
 */
@Dao
public interface SharedDKDao {

    //插入分享钥匙，已存在则替换
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSharedDk(DkInfoListEntity... dkInfoListEntities);

    //删除
    @Delete
    void deleteDk(DkInfoListEntity... dkInfoListEntities);

    //根据dkid更新
    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateDk(DkInfoListEntity... dkInfoListEntities);

    //根据dkid查询
    @Query("SELECT * FROM shared_dk_db WHERE dkId=:dkId")
    DkInfoListEntity getSharedDKByDkId(String dkId);

    //查询该用户的所有分享钥匙
    @Query("SELECT * FROM shared_dk_db WHERE userId=:appId ")
    List<DkInfoListEntity> getSharedDK(String appId);

    //删除所有分享钥匙数据
    @Query("DELETE  FROM shared_dk_db")
    void deleteAllSharedDK();
}
