/*
 * Room's open helper runs createAllTables on a new file and dropAllTables on a destructive reset.
 * It runs onOpen on every open, which stores the handle and wires the invalidation tracker to it.
 * The two DAOs are built lazily, once each, under this object's lock and then reused.
 * clearAllTables empties both tables in one transaction.
 */
package com.calleza.basealgorithm.database.dk.Base;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.calleza.basealgorithm.database.dk.Dao.DKDao;
import com.calleza.basealgorithm.database.dk.Dao.DKDao_Impl;
import com.calleza.basealgorithm.database.dk.Dao.SharedDKDao;
import com.calleza.basealgorithm.database.dk.Dao.SharedDKDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DKDataBase; Room.databaseBuilder finds it by the name DKDataBase + "_Impl". Creates
 * the DKInfo_DB table that DKDao_Impl binds and the shared_dk_db table that SharedDKDao_Impl binds,
 * and hands out one DAO of each kind.
 */
public final class DKDataBase_Impl extends DKDataBase {
  /**
   * volatile lets the unlocked null check in getDKDao see a fully constructed DAO; _sharedDKDao
   * works the same way.
   */
  private volatile DKDao _dKDao;

  private volatile SharedDKDao _sharedDKDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Identity hash: MD5 of the two CREATE TABLE statements; a changed schema needs a new one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column order follows DKInfo_DB's fields; dkId is the key every update and delete uses.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DKInfo_DB` (`userId` TEXT, `vin` TEXT, `dkId` BLOB NOT NULL, `dkinfo` TEXT, `userMKey` TEXT, `status` INTEGER NOT NULL, `bleCalibration` TEXT, `calibrationTag` INTEGER NOT NULL, `customCalibration` TEXT, PRIMARY KEY(`dkId`))");
        // dkId is TEXT here, unlike the BLOB key of DKInfo_DB. permissionList is a TEXT column
        // that SharedDKDao_Impl fills through its converter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shared_dk_db` (`changeStatus` INTEGER NOT NULL, `dkId` TEXT NOT NULL, `endTime` TEXT, `id` INTEGER NOT NULL, `isDownLoaded` INTEGER NOT NULL, `keyType` INTEGER NOT NULL, `mobileId` TEXT, `phoneNumber` TEXT, `requestTime` TEXT, `startTime` TEXT, `status` INTEGER NOT NULL, `times` INTEGER NOT NULL, `userId` TEXT, `vin` TEXT, `permissionList` TEXT, PRIMARY KEY(`dkId`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DKInfo_DB`");
        _db.execSQL("DROP TABLE IF EXISTS `shared_dk_db`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Without internalInitInvalidationTracker, writes to the two tables would not reach Room's
        // change observers.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "c8fce5f4a7712cf98bc14e654fc320ae", "c8fce5f4a7712cf98bc14e654fc320ae");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names must match the CREATE statements exactly; a table left out here is not tracked for
    // changes.
    return new InvalidationTracker(this, "DKInfo_DB", "shared_dk_db");
  }

  @Override
  public void clearAllTables() {
    // Room skips this check when main-thread queries are allowed, which DKDataBase's builder turns
    // on.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If the second fails, endTransaction without
      // setTransactionSuccessful rolls back the first.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DKInfo_DB`");
      _db.execSQL("DELETE FROM `shared_dk_db`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // SharedDKDao_Impl reports an empty list because it creates its PermissionTypeConverter
    // itself.
    _typeConvertersMap.put(DKDao.class, DKDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SharedDKDao.class, SharedDKDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public DKDao getDKDao() {
    if (_dKDao != null) {
      return _dKDao;
    } else {
      synchronized(this) {
        // The second null check under the lock keeps two threads that passed the first check from
        // building two DAOs.
        if(_dKDao == null) {
          _dKDao = new DKDao_Impl(this);
        }
        return _dKDao;
      }
    }
  }

  @Override
  public SharedDKDao getShareDKDao() {
    if (_sharedDKDao != null) {
      return _sharedDKDao;
    } else {
      synchronized(this) {
        if(_sharedDKDao == null) {
          _sharedDKDao = new SharedDKDao_Impl(this);
        }
        return _sharedDKDao;
      }
    }
  }
}
