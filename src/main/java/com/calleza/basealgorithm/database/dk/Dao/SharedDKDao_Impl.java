/*
 * Each write method opens a transaction on __db and runs a prepared adapter over every passed
 * entity. It commits only if nothing threw, so a varargs call keeps all rows or none. INSERT and
 * UPDATE share __bindDkInfoListEntity, which fixes the 15-column order, and reads share the cursor
 * converter. A new column therefore needs the SQL lists, the binder, the reader and the CREATE
 * TABLE in DKDataBase_Impl changed together. Reads take a pooled RoomSQLiteQuery and return it
 * once the cursor is closed.
 */
package com.calleza.basealgorithm.database.dk.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calleza.basealgorithm.database.dk.Entity.DkInfoListEntity;
import com.calleza.basealgorithm.database.dk.Entity.PermissionTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SharedDKDao against one RoomDatabase, in the same way as DKDao_Impl. permissionList
 * is kept as JSON text through PermissionTypeConverter; the key is dkId.
 */
public final class SharedDKDao_Impl implements SharedDKDao {
  /**
   * This database owns the transactions and compiled statements that every method here uses.
   */
  private final RoomDatabase __db;

  /**
   * The converter works in both directions: list to string when binding column 15, and string back
   * to list when reading a row.
   */
  private final PermissionTypeConverter __permissionTypeConverter = new PermissionTypeConverter();

  /**
   * With INSERT OR REPLACE, an entity whose dkId already exists replaces the old row instead of
   * failing.
   */
  private final EntityInsertionAdapter<DkInfoListEntity> __insertionAdapterOfDkInfoListEntity;

  /**
   * Deletion matches on dkId alone and ignores every other field of the passed entity. A dkId with
   * no row deletes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<DkInfoListEntity> __deletionAdapterOfDkInfoListEntity;

  /**
   * UPDATE OR ABORT rewrites all 15 columns of the row with the matching dkId. An entity with no
   * matching row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<DkInfoListEntity> __updateAdapterOfDkInfoListEntity;

  /**
   * One compiled DELETE statement is reused across calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSharedDK;

  public SharedDKDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDkInfoListEntity = new EntityInsertionAdapter<DkInfoListEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `shared_dk_db` (`changeStatus`,`dkId`,`endTime`,`id`,`isDownLoaded`,`keyType`,`mobileId`,`phoneNumber`,`requestTime`,`startTime`,`status`,`times`,`userId`,`vin`,`permissionList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DkInfoListEntity value) {
        __bindDkInfoListEntity(stmt, value);
      }
    };
    this.__deletionAdapterOfDkInfoListEntity = new EntityDeletionOrUpdateAdapter<DkInfoListEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `shared_dk_db` WHERE `dkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DkInfoListEntity value) {
        __bindStringOrNull(stmt, 1, value.getDkId());
      }
    };
    this.__updateAdapterOfDkInfoListEntity = new EntityDeletionOrUpdateAdapter<DkInfoListEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `shared_dk_db` SET `changeStatus` = ?,`dkId` = ?,`endTime` = ?,`id` = ?,`isDownLoaded` = ?,`keyType` = ?,`mobileId` = ?,`phoneNumber` = ?,`requestTime` = ?,`startTime` = ?,`status` = ?,`times` = ?,`userId` = ?,`vin` = ?,`permissionList` = ? WHERE `dkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DkInfoListEntity value) {
        __bindDkInfoListEntity(stmt, value);
        // Placeholder 16 is the WHERE key. It gets the same dkId as placeholder 2, so an update
        // never moves a row to another key.
        __bindStringOrNull(stmt, 16, value.getDkId());
      }
    };
    this.__preparedStmtOfDeleteAllSharedDK = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM shared_dk_db";
        return _query;
      }
    };
  }

  /**
   * The list is empty because the converter is created directly in this class, not supplied by
   * Room.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Binds the 15 columns in the order of the INSERT and UPDATE column lists.
   */
  private void __bindDkInfoListEntity(SupportSQLiteStatement stmt, DkInfoListEntity value) {
    // Int fields go through bindLong and are stored as INTEGER.
    stmt.bindLong(1, value.getChangeStatus());
    __bindStringOrNull(stmt, 2, value.getDkId());
    __bindStringOrNull(stmt, 3, value.getEndTime());
    stmt.bindLong(4, value.getId());
    stmt.bindLong(5, value.getIsDownLoaded());
    stmt.bindLong(6, value.getKeyType());
    __bindStringOrNull(stmt, 7, value.getMobileId());
    __bindStringOrNull(stmt, 8, value.getPhoneNumber());
    __bindStringOrNull(stmt, 9, value.getRequestTime());
    __bindStringOrNull(stmt, 10, value.getStartTime());
    stmt.bindLong(11, value.getStatus());
    stmt.bindLong(12, value.getTimes());
    __bindStringOrNull(stmt, 13, value.getUserId());
    __bindStringOrNull(stmt, 14, value.getVin());
    // The list becomes text through the converter before it is bound.
    __bindStringOrNull(stmt, 15, __permissionTypeConverter.someObjectListToString(value.getPermissionList()));
  }

  /**
   * A null String maps to SQL NULL, so bindString only ever receives a value.
   */
  private static void __bindStringOrNull(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Reads the cursor's current row; a NULL text column reads as null.
   */
  private DkInfoListEntity __entityCursorConverter_DkInfoListEntity(Cursor _cursor) {
    final DkInfoListEntity _entity = new DkInfoListEntity();
    // getColumnIndexOrThrow throws if a column is missing from the cursor; SELECT * returns all
    // 15.
    _entity.setChangeStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "changeStatus")));
    _entity.setDkId(__getStringOrNull(_cursor, "dkId"));
    _entity.setEndTime(__getStringOrNull(_cursor, "endTime"));
    _entity.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    _entity.setIsDownLoaded(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isDownLoaded")));
    _entity.setKeyType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "keyType")));
    _entity.setMobileId(__getStringOrNull(_cursor, "mobileId"));
    _entity.setPhoneNumber(__getStringOrNull(_cursor, "phoneNumber"));
    _entity.setRequestTime(__getStringOrNull(_cursor, "requestTime"));
    _entity.setStartTime(__getStringOrNull(_cursor, "startTime"));
    _entity.setStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "status")));
    _entity.setTimes(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "times")));
    _entity.setUserId(__getStringOrNull(_cursor, "userId"));
    _entity.setVin(__getStringOrNull(_cursor, "vin"));
    _entity.setPermissionList(__permissionTypeConverter.stringTOSomeObjectList(__getStringOrNull(_cursor, "permissionList")));
    return _entity;
  }

  private static String __getStringOrNull(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  @Override
  public void insertSharedDk(final DkInfoListEntity... dkInfoListEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With an empty array, nothing is written and the empty transaction still commits. If any
      // row throws, no row from this call is kept.
      __insertionAdapterOfDkInfoListEntity.insert(dkInfoListEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDk(final DkInfoListEntity... dkInfoListEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so callers cannot tell whether any dkId matched.
      __deletionAdapterOfDkInfoListEntity.handleMultiple(dkInfoListEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDk(final DkInfoListEntity... dkInfoListEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDkInfoListEntity.handleMultiple(dkInfoListEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllSharedDK() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally. It goes
    // back for reuse even if beginTransaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSharedDK.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllSharedDK.release(_stmt);
    }
  }

  @Override
  public DkInfoListEntity getSharedDKByDkId(final String dkId) {
    // dkId is the primary key, so at most one row matches. If moveToFirst finds no row, the method
    // returns null.
    final String _sql = "SELECT * FROM shared_dk_db WHERE dkId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null dkId binds NULL, and dkId=NULL is never true in SQL, so the result is null.
    if (dkId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, dkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? __entityCursorConverter_DkInfoListEntity(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DkInfoListEntity> getSharedDK(final String appId) {
    // The query filters on the userId column. A null argument binds NULL and gives an empty list,
    // since userId=NULL matches no row.
    final String _sql = "SELECT * FROM shared_dk_db WHERE userId=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (appId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, appId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from getCount, so it does not grow while filling.
      final List<DkInfoListEntity> _result = new ArrayList<DkInfoListEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_DkInfoListEntity(_cursor));
      }
      return _result;
    } finally {
      // This runs even when mapping a row throws, so the cursor is closed and the query returned
      // to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
