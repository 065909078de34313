/*
 * Double-checked locking on the volatile instance builds the Room database once. It uses the
 * application context, so a passed Activity is not kept alive by the singleton.
 */
package com.calleza.basealgorithm.database.dk.Base;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.calleza.basealgorithm.database.dk.Dao.DKDao;
import com.calleza.basealgorithm.database.dk.Dao.SharedDKDao;
import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;
import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;

/**
 * 钥匙数据库，进程内只有一个实例。DKDataBase_Impl 与各 Dao_Impl 与 Room 生成的代码一致，随源码提供。
 * 允许主线程查询：updateDkState 与推送在调用线程上同步查询。
 */
@Database(entities = {DKInfo_DB.class, DkInfoListEntity.class}, version = 1, exportSchema = false)
public abstract class DKDataBase extends RoomDatabase {

    private static final String DB_NAME = "dk_database.db";

    private static volatile DKDataBase instance;

    public abstract DKDao getDKDao();

    public abstract SharedDKDao getShareDKDao();

    public static DKDataBase getInstance(Context context) {
        // The unlocked check skips synchronization once built; the second check stops two racing
        // threads from building two databases.
        if (instance == null) {
            synchronized (DKDataBase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), DKDataBase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
