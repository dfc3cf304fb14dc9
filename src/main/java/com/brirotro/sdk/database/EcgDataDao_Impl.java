/*
 * Maps EcgData objects to rows of the ecg_data table and back through Room, implementing the
 * EcgDataDao methods. Writes go through prebuilt adapters, reusable shared statements, or SQL
 * built per call with one placeholder per list element. Each write runs in its own transaction,
 * which rolls back if execution throws. Reads acquire a pooled query, walk the cursor and rebuild
 * each EcgData column by column, then close the cursor and release the query in finally blocks.
 * DeviceModel is stored as text equal to the constant's name, and the extras map as the string
 * ExtrasConverter produces; lastRetrieveAt lets callers mark rows retrieved and later reselect
 * stale ones.
 */
package com.brirotro.sdk.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brirotro.sdk.database.EcgData;
import com.brirotro.sdk.database.EcgDataDao;
import com.brirotro.sdk.database.ExtrasConverter;
import com.brirotro.sdk.model.DeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EcgDataDao_Impl implements EcgDataDao {
  /**
   * Database that owns the connection, the transactions and the statement compilation used by
   * every method here.
   */
  private final RoomDatabase database;

  /**
   * Uses INSERT OR REPLACE, so an entity that conflicts with an existing row on a uniqueness
   * constraint replaces that row instead of failing the insert.
   */
  private final EntityInsertionAdapter<EcgData> insertionAdapter;

  /**
   * Deletes by the time column alone, so deleting an entity removes every row sharing its time
   * whatever the other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<EcgData> deletionAdapter;

  /**
   * Rewrites all eight columns of the row whose time matches the entity's time; OR ABORT makes a
   * constraint violation abort that statement.
   */
  private final EntityDeletionOrUpdateAdapter<EcgData> updateAdapter;

  /**
   * Shared statements are compiled once and reused through acquire and release, so each caller
   * must release after executing.
   */
  private final SharedSQLiteStatement deleteByTimeStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement updateRetrieveStatement;

  /**
   * One converter instance serves both directions for the extras column: mapToJson when binding
   * and jsonToMap when reading, across all adapters and queries.
   */
  private final ExtrasConverter converter = new ExtrasConverter();

  public EcgDataDao_Impl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<EcgData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ecg_data` (`id`,`device_id`,`device_sn`,`device_name`,`model`,`time`,`extras`,`lastRetrieveAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EcgData value) {
        // Parameter indices follow the column order of the INSERT text, 1 for id through 8 for
        // lastRetrieveAt; reordering one side without the other writes values into the wrong
        // columns.
        stmt.bindLong(1, value.getId());
        // Absent text fields are bound as SQL NULL because bindString rejects a null argument.
        if (value.getDeviceID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceID());
        }
        if (value.getDeviceSN() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceSN());
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceName());
        }
        if (value.getDeviceModel() == null) {
          stmt.bindNull(5);
        } else {
          // The model is stored as text through __DeviceModel_enumToString, so reading it back
          // depends on __DeviceModel_stringToEnum knowing the same names.
          stmt.bindString(5, __DeviceModel_enumToString(value.getDeviceModel()));
        }
        stmt.bindLong(6, value.getTime());
        final String _tmp;
        // The converter's result is what gets checked for null, so whatever mapToJson returns for
        // a given map decides between NULL and text.
        _tmp = converter.mapToJson(value.getEcgExtras());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // getSentAt is written to the lastRetrieveAt column; a null value leaves the row unmarked,
        // which queryPendingRetrieve treats as pending.
        if (value.getSentAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSentAt());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EcgData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ecg_data` WHERE `time` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EcgData value) {
        // Only the time is bound, matching the single placeholder in the delete text.
        stmt.bindLong(1, value.getTime());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<EcgData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ecg_data` SET `id` = ?,`device_id` = ?,`device_sn` = ?,`device_name` = ?,`model` = ?,`time` = ?,`extras` = ?,`lastRetrieveAt` = ? WHERE `time` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EcgData value) {
        // Indices 1 to 8 repeat the insertion binding; index 9 fills the WHERE clause.
        stmt.bindLong(1, value.getId());
        if (value.getDeviceID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceID());
        }
        if (value.getDeviceSN() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceSN());
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceName());
        }
        if (value.getDeviceModel() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, __DeviceModel_enumToString(value.getDeviceModel()));
        }
        stmt.bindLong(6, value.getTime());
        final String _tmp;
        _tmp = converter.mapToJson(value.getEcgExtras());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getSentAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSentAt());
        }
        // The same time is written at index 6 and used as the match key at index 9, so an update
        // never moves a row to a different time.
        stmt.bindLong(9, value.getTime());
      }
    };
    this.deleteByTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ecg_data WHERE time = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ecg_data";
        return _query;
      }
    };
    // Parameter 1 is the retrieval time and parameter 2 the row time, the order updateRetrieveAt
    // binds them in.
    this.updateRetrieveStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ecg_data SET lastRetrieveAt=? WHERE time = ?";
        return _query;
      }
    };
  }

  /**
   * Maps each listed DeviceModel constant to text equal to its name, and null to null. Any
   * constant not listed falls to default and throws IllegalArgumentException, which aborts the
   * write in progress and rolls back its transaction.
   */
  private String __DeviceModel_enumToString(final DeviceModel _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case Unknown:
      return "Unknown";
      case VV200:
      return "VV200";
      case VV310:
      return "VV310";
      case VV310_1:
      return "VV310_1";
      case VV330:
      return "VV330";
      case VV340:
      return "VV340";
      case VVBP:
      return "VVBP";
      case VVABPM:
      return "VVABPM";
      case VV330_1:
      return "VV330_1";
      case Checkme_O2:
      return "Checkme_O2";
      case BP5S:
      return "BP5S";
      case Holter:
      return "Holter";
      case BleSig_Glucose:
      return "BleSig_Glucose";
      case VV330_2:
      return "VV330_2";
      case ChoiceMMed_C208S:
      return "ChoiceMMed_C208S";
      case BleSig_BP:
      return "BleSig_BP";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value:" + " " + _value);
    }}
  }

  /**
   * Inverse of __DeviceModel_enumToString; matching is exact and case-sensitive, so any text not
   * listed, such as a name with different casing, throws IllegalArgumentException and fails the
   * whole query reading it.
   */
  private DeviceModel __DeviceModel_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "Unknown":
      return DeviceModel.Unknown;
      case "VV200":
      return DeviceModel.VV200;
      case "VV310":
      return DeviceModel.VV310;
      case "VV310_1":
      return DeviceModel.VV310_1;
      case "VV330":
      return DeviceModel.VV330;
      case "VV340":
      return DeviceModel.VV340;
      case "VVBP":
      return DeviceModel.VVBP;
      case "VVABPM":
      return DeviceModel.VVABPM;
      case "VV330_1":
      return DeviceModel.VV330_1;
      case "Checkme_O2":
      return DeviceModel.Checkme_O2;
      case "BP5S":
      return DeviceModel.BP5S;
      case "Holter":
      return DeviceModel.Holter;
      case "BleSig_Glucose":
      return DeviceModel.BleSig_Glucose;
      case "VV330_2":
      return DeviceModel.VV330_2;
      case "ChoiceMMed_C208S":
      return DeviceModel.ChoiceMMed_C208S;
      case "BleSig_BP":
      return DeviceModel.BleSig_BP;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }}
  }

  @Override
  public void insertEntities(final EcgData... datas) {
    // Throws if called while a suspending transaction is open on this thread instead of blocking
    // that thread.
    database.assertNotSuspendingTransaction();
    // The whole varargs batch shares one transaction: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row from this call.
    database.beginTransaction();
    try {
      insertionAdapter.insert(datas);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteEntities(final EcgData... datas) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity; with an empty array nothing executes and
      // the empty transaction commits.
      deletionAdapter.handleMultiple(datas);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateEntities(final EcgData... datas) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each entity updates the row keyed by its time; an entity whose time matches no row changes
      // nothing and raises no error.
      updateAdapter.handleMultiple(datas);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByTime(final long time) {
    database.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts; release in the finally block returns
    // the shared statement even when execution throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = deleteByTimeStatement.acquire();
    _stmt.bindLong(1, time);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByTimeStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Removes every row in one statement; the table itself remains.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public long getCount() {
    final String _sql = "SELECT COUNT(*) FROM ecg_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row, but an empty cursor still falls back to 0 instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EcgData> queryAll() {
    // Returns at most the 100 oldest rows by time; callers needing more must page with queryPage
    // or delete and query again.
    final String _sql = "SELECT * FROM ecg_data ORDER BY time ASC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indices are looked up once by name, so SELECT * works whatever the table's column
      // order; a missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
      final int _cursorIndexOfLastRetrieveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRetrieveAt");
      // Presized to the cursor's row count, which the LIMIT keeps at 100 or fewer.
      final List<EcgData> _result = new ArrayList<EcgData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EcgData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDeviceId;
        // Nullable columns are checked with isNull first so a NULL value reaches the entity as
        // null, and the boxed Long for lastRetrieveAt stays null rather than becoming a number.
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpDeviceSn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDeviceSn = null;
        } else {
          _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        final DeviceModel _tmpModel;
        final String _tmp;
        // The model is read without an isNull check and passed straight to
        // __DeviceModel_stringToEnum, which maps null to null and throws on unlisted text.
        _tmp = _cursor.getString(_cursorIndexOfModel);
        _tmpModel = __DeviceModel_stringToEnum(_tmp);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final HashMap<String, Object> _tmpExtras;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtras);
        }
        // jsonToMap receives null for a NULL extras column, so the map the entity gets in that
        // case is whatever the converter returns for null.
        _tmpExtras = converter.jsonToMap(_tmp_1);
        final Long _tmpLastRetrieveAt;
        if (_cursor.isNull(_cursorIndexOfLastRetrieveAt)) {
          _tmpLastRetrieveAt = null;
        } else {
          _tmpLastRetrieveAt = _cursor.getLong(_cursorIndexOfLastRetrieveAt);
        }
        // Constructor arguments follow the table's column order; the entity is built only after
        // every column of the row is read.
        _item = new EcgData(_tmpId,_tmpDeviceId,_tmpDeviceSn,_tmpDeviceName,_tmpModel,_tmpTime,_tmpExtras,_tmpLastRetrieveAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EcgData> queryPage(final int limit, final int offSet) {
    // There is no ORDER BY, so which rows land on a page follows SQLite's scan order; for example
    // limit 50 with offSet 100 skips 100 rows and returns up to the next 50.
    final String _sql = "SELECT * FROM ecg_data LIMIT ? OFFSET ?";
    // Two arguments are bound by position: 1 fills LIMIT and 2 fills OFFSET.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offSet);
    database.assertNotSuspendingTransaction();
    // Rows are mapped to entities exactly as in queryAll.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
      final int _cursorIndexOfLastRetrieveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRetrieveAt");
      final List<EcgData> _result = new ArrayList<EcgData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EcgData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpDeviceSn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDeviceSn = null;
        } else {
          _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        final DeviceModel _tmpModel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfModel);
        _tmpModel = __DeviceModel_stringToEnum(_tmp);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final HashMap<String, Object> _tmpExtras;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtras);
        }
        _tmpExtras = converter.jsonToMap(_tmp_1);
        final Long _tmpLastRetrieveAt;
        if (_cursor.isNull(_cursorIndexOfLastRetrieveAt)) {
          _tmpLastRetrieveAt = null;
        } else {
          _tmpLastRetrieveAt = _cursor.getLong(_cursorIndexOfLastRetrieveAt);
        }
        _item = new EcgData(_tmpId,_tmpDeviceId,_tmpDeviceSn,_tmpDeviceName,_tmpModel,_tmpTime,_tmpExtras,_tmpLastRetrieveAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EcgData> queryPendingRetrieve(final long currTime, final long waitThreshold) {
    // A row qualifies when never retrieved, or when more than waitThreshold has passed since; with
    // currTime 10000 and waitThreshold 3000, a row retrieved at 6000 is returned (gap 4000) and
    // one at 8000 is not (gap 2000). The comparison is strict, so a gap equal to the threshold is
    // skipped. At most the 1000 oldest matches come back.
    final String _sql = "SELECT * FROM ecg_data WHERE lastRetrieveAt IS NULL OR (? - lastRetrieveAt) > ? ORDER BY time ASC LIMIT 1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // currTime fills the subtraction and waitThreshold the comparison, in that order.
    _statement.bindLong(_argIndex, currTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, waitThreshold);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
      final int _cursorIndexOfLastRetrieveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRetrieveAt");
      final List<EcgData> _result = new ArrayList<EcgData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EcgData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpDeviceSn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDeviceSn = null;
        } else {
          _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        final DeviceModel _tmpModel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfModel);
        _tmpModel = __DeviceModel_stringToEnum(_tmp);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final HashMap<String, Object> _tmpExtras;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtras);
        }
        _tmpExtras = converter.jsonToMap(_tmp_1);
        final Long _tmpLastRetrieveAt;
        if (_cursor.isNull(_cursorIndexOfLastRetrieveAt)) {
          _tmpLastRetrieveAt = null;
        } else {
          _tmpLastRetrieveAt = _cursor.getLong(_cursorIndexOfLastRetrieveAt);
        }
        _item = new EcgData(_tmpId,_tmpDeviceId,_tmpDeviceSn,_tmpDeviceName,_tmpModel,_tmpTime,_tmpExtras,_tmpLastRetrieveAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same transactional INSERT OR REPLACE as insertEntities, taking a List instead of varargs.
   */
  @Override
  public void insertAll(final List<EcgData> datas) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(datas);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByTimes(final List<Long> timeList) {
    database.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per element; for three times the text becomes DELETE FROM
    // ecg_data WHERE time in (?,?,?). A new statement is compiled on each call because the
    // placeholder count varies.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ecg_data WHERE time in (");
    final int _inputSize = timeList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : timeList) {
      // A null element is bound as SQL NULL, which matches no row because time = NULL is never
      // true in SQL.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens outside the transaction; only the execution runs inside it.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateRetrieveAtByTimes(final List<Long> timeList, final long retrieveAt) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The retrieval time takes placeholder 1 ahead of the IN list; for two times the text becomes
    // UPDATE ecg_data SET lastRetrieveAt=? WHERE time in (?,?).
    _stringBuilder.append("UPDATE ecg_data SET lastRetrieveAt=");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE time in (");
    final int _inputSize = timeList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, retrieveAt);
    // List elements bind from index 2 onward, after retrieveAt.
    _argIndex = 2;
    for (Long _item : timeList) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateRetrieveAt(final long retrieveAt, final long time) {
    database.assertNotSuspendingTransaction();
    // Marks the rows at one time as retrieved at retrieveAt through the shared statement, which is
    // released in finally as in deleteByTime.
    final SupportSQLiteStatement _stmt = updateRetrieveStatement.acquire();
    _stmt.bindLong(1, retrieveAt);
    _stmt.bindLong(2, time);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateRetrieveStatement.release(_stmt);
    }
  }

  /**
   * Returns no converter classes; the extras converter is instead held as a field and called
   * directly by the bindings and queries.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
