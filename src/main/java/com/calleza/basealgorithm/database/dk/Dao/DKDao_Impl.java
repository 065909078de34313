/*
 * Implements DKDao against a RoomDatabase. Writes use one of three entity adapters built once in
 * the constructor (insert, delete, update) or one of two reusable shared statements (bulk update,
 * delete-all), and each read acquires a fresh RoomSQLiteQuery. Every write first checks that it is
 * not inside a suspending transaction, then runs in its own begin/setSuccessful/end transaction,
 * so a thrown exception rolls it back. Reads map each cursor row into a new DKInfo_DB, turning SQL
 * NULL into Java null for object fields, and close the cursor and release the query in finally.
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

import com.calleza.basealgorithm.database.dk.Entity.DKInfo_DB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance serves one database. Its adapters and shared statements live as long as it does, so
 * each call only binds values and executes, and nothing is rebuilt per call.
 */
public final class DKDao_Impl implements DKDao {
  /**
   * Database every operation runs against; it supplies transactions, statement compilation and the
   * suspending-transaction check.
   */
  private final RoomDatabase __db;

  /**
   * Writes all nine columns with INSERT OR REPLACE, so inserting a record that clashes with a
   * stored row's unique key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<DKInfo_DB> __insertionAdapterOfDKInfo_DB;

  /**
   * Deletes by dkId only; the other fields of the passed record play no part in which row is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter<DKInfo_DB> __deletionAdapterOfDKInfo_DB;

  /**
   * Rewrites all nine columns of the row whose dkId equals the record's dkId, aborting the
   * statement on a constraint conflict.
   */
  private final EntityDeletionOrUpdateAdapter<DKInfo_DB> __updateAdapterOfDKInfo_DB;

  /**
   * Reused statement for the five-column update keyed by userId and vin; it is acquired at the
   * start of each call and released at the end.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDkBYUserIdAndVin;

  /**
   * Reused statement that empties the whole table, acquired and released around each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDK;

  /**
   * Builds every adapter and shared statement once, bound to the given database, so the public
   * methods below only bind values and execute.
   */
  public DKDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDKInfo_DB = new EntityInsertionAdapter<DKInfo_DB>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indexes below: userId 1, vin 2, dkId 3, dkinfo 4,
        // userMKey 5, status 6, bleCalibration 7, calibrationTag 8, customCalibration 9. Adding a
        // column means extending this list and bind together, in the same order.
        return "INSERT OR REPLACE INTO `DKInfo_DB` (`userId`,`vin`,`dkId`,`dkinfo`,`userMKey`,`status`,`bleCalibration`,`calibrationTag`,`customCalibration`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Each object field is checked for null first, and a null field is stored as SQL NULL
      // through bindNull rather than handed to bindString or bindBlob.
      @Override
      public void bind(SupportSQLiteStatement stmt, DKInfo_DB value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getVin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVin());
        }
        if (value.getDkId() == null) {
          stmt.bindNull(3);
        } else {
          // dkId is stored as a blob, so later lookups match on its bytes. A different array with
          // the same content still matches, because SQLite compares blob contents, not Java
          // references.
          stmt.bindBlob(3, value.getDkId());
        }
        if (value.getDkinfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDkinfo());
        }
        if (value.getUserMKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserMKey());
        }
        // status has no null branch and is always stored as an integer through bindLong.
        stmt.bindLong(6, value.getStatus());
        if (value.getBleCalibration() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBleCalibration());
        }
        // calibrationTag is likewise always stored as an integer, with no null case.
        stmt.bindLong(8, value.getCalibrationTag());
        if (value.getCustomCalibration() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustomCalibration());
        }
      }
    };
    this.__deletionAdapterOfDKInfo_DB = new EntityDeletionOrUpdateAdapter<DKInfo_DB>(__db) {
      @Override
      public String createQuery() {
        // A record whose dkId is null binds NULL here. Since dkId = NULL is never true in SQL,
        // such a delete removes nothing.
        return "DELETE FROM `DKInfo_DB` WHERE `dkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DKInfo_DB value) {
        if (value.getDkId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getDkId());
        }
      }
    };
    this.__updateAdapterOfDKInfo_DB = new EntityDeletionOrUpdateAdapter<DKInfo_DB>(__db) {
      @Override
      public String createQuery() {
        // SET also writes dkId, but with the same value the WHERE clause matches on, so this
        // update never changes which dkId a row has.
        return "UPDATE OR ABORT `DKInfo_DB` SET `userId` = ?,`vin` = ?,`dkId` = ?,`dkinfo` = ?,`userMKey` = ?,`status` = ?,`bleCalibration` = ?,`calibrationTag` = ?,`customCalibration` = ? WHERE `dkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DKInfo_DB value) {
        // Indexes 1 to 9 follow the same column order as the insert adapter; only index 10 is
        // extra.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getVin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVin());
        }
        if (value.getDkId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getDkId());
        }
        if (value.getDkinfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDkinfo());
        }
        if (value.getUserMKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserMKey());
        }
        stmt.bindLong(6, value.getStatus());
        if (value.getBleCalibration() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBleCalibration());
        }
        stmt.bindLong(8, value.getCalibrationTag());
        if (value.getCustomCalibration() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustomCalibration());
        }
        // Index 10 is the WHERE key and repeats dkId. A record with a null dkId therefore updates
        // no row, and a dkId absent from the table is ignored without error.
        if (value.getDkId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getDkId());
        }
      }
    };
    this.__preparedStmtOfUpdateDkBYUserIdAndVin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders run SET first, then WHERE: dkId 1, dkinfo 2, userMKey 3, status 4,
        // bleCalibration 5, userId 6, vin 7. Only these five columns change; calibrationTag and
        // customCalibration keep their stored values. The lowercase table name still matches
        // DKInfo_DB because SQLite table names are case-insensitive.
        final String _query = "UPDATE dkinfo_db SET dkId=? , dkinfo=? , userMKey=? , status=? , bleCalibration=? WHERE userId=? AND vin=? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDK = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table goes in one statement.
        final String _query = "DELETE FROM DKInfo_DB";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every field is bound as a native SQLite text, integer or blob
   * value, so no type converter takes part.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertDk(final DKInfo_DB... dkInfo_dbs) {
    // Fails fast if the calling thread is inside a suspending transaction, which this blocking
    // write must not run in.
    __db.assertNotSuspendingTransaction();
    // All records go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back the whole batch: inserting three records where the second
    // fails leaves none of the three stored.
    __db.beginTransaction();
    try {
      // Binds and executes the REPLACE statement once per array element; an empty array runs no
      // statement and commits an empty transaction.
      __insertionAdapterOfDKInfo_DB.insert(dkInfo_dbs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDk(final DKInfo_DB... dkInfo_dbs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by each record's dkId in turn, within the one transaction. The deleted-row count
      // handleMultiple returns is dropped, so a dkId that was not present goes unreported.
      __deletionAdapterOfDKInfo_DB.handleMultiple(dkInfo_dbs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDk(final DKInfo_DB dkInfo_dbs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 when no row has that dkId, but the
      // result is discarded, so callers cannot tell an update from a no-op. On a constraint
      // conflict the statement aborts, and the exception skips setTransactionSuccessful, so the
      // transaction rolls back.
      __updateAdapterOfDKInfo_DB.handle(dkInfo_dbs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDkBYUserIdAndVin(final String userId, final String vin, final byte[] dkId,
      final String dkinfo, final String userMKey, final int status, final String bleCalibration) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the try so the outer finally can return it for reuse, even if binding or
    // execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDkBYUserIdAndVin.acquire();
    int _argIndex = 1;
    // A null dkId writes SQL NULL into the matched rows; the same holds for dkinfo, userMKey and
    // bleCalibration below.
    if (dkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, dkId);
    }
    _argIndex = 2;
    if (dkinfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dkinfo);
    }
    _argIndex = 3;
    if (userMKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userMKey);
    }
    _argIndex = 4;
    // status is bound directly as an integer; there is no null case for it.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 5;
    if (bleCalibration == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bleCalibration);
    }
    _argIndex = 6;
    // A null userId or vin binds NULL, and a comparison with NULL is never true in SQL, so such a
    // call changes no row.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 7;
    if (vin == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vin);
    }
    try {
      __db.beginTransaction();
      try {
        // Updates every row with both this userId and this vin. No matching row is not an error,
        // and the affected-row count is discarded.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateDkBYUserIdAndVin.release(_stmt);
    }
  }

  @Override
  public void deleteAllDK() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in the outer finally, so a failure during the
    // delete still returns the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDK.acquire();
    try {
      __db.beginTransaction();
      try {
        // On an already empty table this simply affects zero rows and still commits.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllDK.release(_stmt);
    }
  }

  @Override
  public DKInfo_DB getdkInfoByDkId(final byte[] dkId) {
    final String _sql = "SELECT * FROM DKInfo_DB WHERE dkId=?";
    // Takes a pooled query sized for one argument; releasing it in finally returns it to Room's
    // pool for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dkId binds NULL, which matches no row, so the method then returns null.
    if (dkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindBlob(_argIndex, dkId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query synchronously on the calling thread, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once, before any row is read. A column missing from the
      // result makes this throw instead of reading the wrong field.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfDkId = CursorUtil.getColumnIndexOrThrow(_cursor, "dkId");
      final int _cursorIndexOfDkinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dkinfo");
      final int _cursorIndexOfUserMKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userMKey");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBleCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "bleCalibration");
      final int _cursorIndexOfCalibrationTag = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrationTag");
      final int _cursorIndexOfCustomCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "customCalibration");
      final DKInfo_DB _result;
      // Only the first row is mapped. When no row matches, the method returns null rather than an
      // empty record.
      if(_cursor.moveToFirst()) {
        _result = new DKInfo_DB();
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _result.setVin(_tmpVin);
        final byte[] _tmpDkId;
        if (_cursor.isNull(_cursorIndexOfDkId)) {
          _tmpDkId = null;
        } else {
          _tmpDkId = _cursor.getBlob(_cursorIndexOfDkId);
        }
        _result.setDkId(_tmpDkId);
        final String _tmpDkinfo;
        if (_cursor.isNull(_cursorIndexOfDkinfo)) {
          _tmpDkinfo = null;
        } else {
          _tmpDkinfo = _cursor.getString(_cursorIndexOfDkinfo);
        }
        _result.setDkinfo(_tmpDkinfo);
        final String _tmpUserMKey;
        if (_cursor.isNull(_cursorIndexOfUserMKey)) {
          _tmpUserMKey = null;
        } else {
          _tmpUserMKey = _cursor.getString(_cursorIndexOfUserMKey);
        }
        _result.setUserMKey(_tmpUserMKey);
        final int _tmpStatus;
        // status and calibrationTag are read with getInt and no isNull check, matching how they
        // are always written as integers.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpBleCalibration;
        if (_cursor.isNull(_cursorIndexOfBleCalibration)) {
          _tmpBleCalibration = null;
        } else {
          _tmpBleCalibration = _cursor.getString(_cursorIndexOfBleCalibration);
        }
        _result.setBleCalibration(_tmpBleCalibration);
        final int _tmpCalibrationTag;
        _tmpCalibrationTag = _cursor.getInt(_cursorIndexOfCalibrationTag);
        _result.setCalibrationTag(_tmpCalibrationTag);
        final String _tmpCustomCalibration;
        if (_cursor.isNull(_cursorIndexOfCustomCalibration)) {
          _tmpCustomCalibration = null;
        } else {
          _tmpCustomCalibration = _cursor.getString(_cursorIndexOfCustomCalibration);
        }
        _result.setCustomCalibration(_tmpCustomCalibration);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws, for example from
      // getColumnIndexOrThrow.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DKInfo_DB getdkInfoByVin(final String vin) {
    final String _sql = "SELECT * FROM DKInfo_DB WHERE vin=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null vin binds NULL and, since vin = NULL matches nothing, the method returns null.
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfDkId = CursorUtil.getColumnIndexOrThrow(_cursor, "dkId");
      final int _cursorIndexOfDkinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dkinfo");
      final int _cursorIndexOfUserMKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userMKey");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBleCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "bleCalibration");
      final int _cursorIndexOfCalibrationTag = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrationTag");
      final int _cursorIndexOfCustomCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "customCalibration");
      final DKInfo_DB _result;
      // If several rows share this vin, for example under different userIds, only the first row
      // the cursor returns is mapped. With no ORDER BY, the query does not fix which row that is.
      if(_cursor.moveToFirst()) {
        _result = new DKInfo_DB();
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _result.setVin(_tmpVin);
        final byte[] _tmpDkId;
        if (_cursor.isNull(_cursorIndexOfDkId)) {
          _tmpDkId = null;
        } else {
          _tmpDkId = _cursor.getBlob(_cursorIndexOfDkId);
        }
        _result.setDkId(_tmpDkId);
        final String _tmpDkinfo;
        if (_cursor.isNull(_cursorIndexOfDkinfo)) {
          _tmpDkinfo = null;
        } else {
          _tmpDkinfo = _cursor.getString(_cursorIndexOfDkinfo);
        }
        _result.setDkinfo(_tmpDkinfo);
        final String _tmpUserMKey;
        if (_cursor.isNull(_cursorIndexOfUserMKey)) {
          _tmpUserMKey = null;
        } else {
          _tmpUserMKey = _cursor.getString(_cursorIndexOfUserMKey);
        }
        _result.setUserMKey(_tmpUserMKey);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpBleCalibration;
        if (_cursor.isNull(_cursorIndexOfBleCalibration)) {
          _tmpBleCalibration = null;
        } else {
          _tmpBleCalibration = _cursor.getString(_cursorIndexOfBleCalibration);
        }
        _result.setBleCalibration(_tmpBleCalibration);
        final int _tmpCalibrationTag;
        _tmpCalibrationTag = _cursor.getInt(_cursorIndexOfCalibrationTag);
        _result.setCalibrationTag(_tmpCalibrationTag);
        final String _tmpCustomCalibration;
        if (_cursor.isNull(_cursorIndexOfCustomCalibration)) {
          _tmpCustomCalibration = null;
        } else {
          _tmpCustomCalibration = _cursor.getString(_cursorIndexOfCustomCalibration);
        }
        _result.setCustomCalibration(_tmpCustomCalibration);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DKInfo_DB getdkInfoByVinAndUserId(final String vin, final String userId) {
    final String _sql = "SELECT * FROM DKInfo_DB WHERE vin=? AND userId=?";
    // Two placeholders, bound in SQL order: vin at 1 and userId at 2, which here matches the
    // method's parameter order, unlike updateDkBYUserIdAndVin.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    _argIndex = 2;
    // If either argument is null, the WHERE clause is false for every row, so the result is null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfDkId = CursorUtil.getColumnIndexOrThrow(_cursor, "dkId");
      final int _cursorIndexOfDkinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dkinfo");
      final int _cursorIndexOfUserMKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userMKey");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBleCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "bleCalibration");
      final int _cursorIndexOfCalibrationTag = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrationTag");
      final int _cursorIndexOfCustomCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "customCalibration");
      final DKInfo_DB _result;
      // Returns the first row matching both values, or null when none does.
      if(_cursor.moveToFirst()) {
        _result = new DKInfo_DB();
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _result.setVin(_tmpVin);
        final byte[] _tmpDkId;
        if (_cursor.isNull(_cursorIndexOfDkId)) {
          _tmpDkId = null;
        } else {
          _tmpDkId = _cursor.getBlob(_cursorIndexOfDkId);
        }
        _result.setDkId(_tmpDkId);
        final String _tmpDkinfo;
        if (_cursor.isNull(_cursorIndexOfDkinfo)) {
          _tmpDkinfo = null;
        } else {
          _tmpDkinfo = _cursor.getString(_cursorIndexOfDkinfo);
        }
        _result.setDkinfo(_tmpDkinfo);
        final String _tmpUserMKey;
        if (_cursor.isNull(_cursorIndexOfUserMKey)) {
          _tmpUserMKey = null;
        } else {
          _tmpUserMKey = _cursor.getString(_cursorIndexOfUserMKey);
        }
        _result.setUserMKey(_tmpUserMKey);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpBleCalibration;
        if (_cursor.isNull(_cursorIndexOfBleCalibration)) {
          _tmpBleCalibration = null;
        } else {
          _tmpBleCalibration = _cursor.getString(_cursorIndexOfBleCalibration);
        }
        _result.setBleCalibration(_tmpBleCalibration);
        final int _tmpCalibrationTag;
        _tmpCalibrationTag = _cursor.getInt(_cursorIndexOfCalibrationTag);
        _result.setCalibrationTag(_tmpCalibrationTag);
        final String _tmpCustomCalibration;
        if (_cursor.isNull(_cursorIndexOfCustomCalibration)) {
          _tmpCustomCalibration = null;
        } else {
          _tmpCustomCalibration = _cursor.getString(_cursorIndexOfCustomCalibration);
        }
        _result.setCustomCalibration(_tmpCustomCalibration);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getUserMKeyByDkId(final byte[] dkId) {
    // Only userMKey is selected, so the single result column is read by index 0 instead of by
    // name.
    final String _sql = "SELECT userMKey FROM DKInfo_DB WHERE dkId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindBlob(_argIndex, dkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Null comes back both when no row has this dkId and when the row's userMKey is NULL, so
      // callers cannot tell the two apart from this result.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DKInfo_DB> getdkInfoList() {
    // No filter and no ORDER BY: every row is returned, in whatever order SQLite yields them.
    final String _sql = "SELECT * FROM DKInfo_DB ";
    // Zero bind arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfDkId = CursorUtil.getColumnIndexOrThrow(_cursor, "dkId");
      final int _cursorIndexOfDkinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dkinfo");
      final int _cursorIndexOfUserMKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userMKey");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBleCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "bleCalibration");
      final int _cursorIndexOfCalibrationTag = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrationTag");
      final int _cursorIndexOfCustomCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "customCalibration");
      // Capacity is preset to the row count. An empty table yields an empty list, never null.
      final List<DKInfo_DB> _result = new ArrayList<DKInfo_DB>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once,
      // building a fresh DKInfo_DB for each.
      while(_cursor.moveToNext()) {
        final DKInfo_DB _item;
        _item = new DKInfo_DB();
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _item.setVin(_tmpVin);
        final byte[] _tmpDkId;
        if (_cursor.isNull(_cursorIndexOfDkId)) {
          _tmpDkId = null;
        } else {
          _tmpDkId = _cursor.getBlob(_cursorIndexOfDkId);
        }
        _item.setDkId(_tmpDkId);
        final String _tmpDkinfo;
        if (_cursor.isNull(_cursorIndexOfDkinfo)) {
          _tmpDkinfo = null;
        } else {
          _tmpDkinfo = _cursor.getString(_cursorIndexOfDkinfo);
        }
        _item.setDkinfo(_tmpDkinfo);
        final String _tmpUserMKey;
        if (_cursor.isNull(_cursorIndexOfUserMKey)) {
          _tmpUserMKey = null;
        } else {
          _tmpUserMKey = _cursor.getString(_cursorIndexOfUserMKey);
        }
        _item.setUserMKey(_tmpUserMKey);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpBleCalibration;
        if (_cursor.isNull(_cursorIndexOfBleCalibration)) {
          _tmpBleCalibration = null;
        } else {
          _tmpBleCalibration = _cursor.getString(_cursorIndexOfBleCalibration);
        }
        _item.setBleCalibration(_tmpBleCalibration);
        final int _tmpCalibrationTag;
        _tmpCalibrationTag = _cursor.getInt(_cursorIndexOfCalibrationTag);
        _item.setCalibrationTag(_tmpCalibrationTag);
        final String _tmpCustomCalibration;
        if (_cursor.isNull(_cursorIndexOfCustomCalibration)) {
          _tmpCustomCalibration = null;
        } else {
          _tmpCustomCalibration = _cursor.getString(_cursorIndexOfCustomCalibration);
        }
        _item.setCustomCalibration(_tmpCustomCalibration);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getstatusByDkId(final byte[] dkId) {
    final String _sql = "SELECT status FROM DKInfo_DB WHERE dkId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dkId binds NULL, matches no row and so yields 0.
    if (dkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindBlob(_argIndex, dkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Reads the single selected column by index 0 from the first matching row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // With no matching row, 0 is returned, so 0 cannot separate a missing key from a stored
        // status of 0: an unknown dkId and a row whose status is 0 both give 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
