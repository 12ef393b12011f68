/*
 * Implements BaseTokenDao with SQL on the AirShareToken table of the database passed to the
 * constructor. Writes use two Room statement adapters built once in the constructor, an INSERT OR
 * REPLACE and a DELETE keyed on tokenId, each wrapped in its own transaction. Reads acquire a
 * pooled RoomSQLiteQuery, bind arguments, run it through DBUtil, copy each row column by column
 * into a new AirShareToken, and close the cursor and release the query in finally. One Converters
 * instance turns share type, time mask and start date into stored integers or strings and back, so
 * both directions must stay in step.
 */
package biz.bradavel.air4home.and.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import biz.bradavel.air4home.and.model.AirShareToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class BaseTokenDao_Impl implements BaseTokenDao {
  /**
   * Holds no connection itself; every statement, query and transaction below runs through this
   * database.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO, so Room can reuse its compiled INSERT across calls and bind a fresh token
   * each time.
   */
  private final EntityInsertionAdapter<AirShareToken> __insertionAdapterOfAirShareToken;

  private final EntityDeletionOrUpdateAdapter<AirShareToken> __deletionAdapterOfAirShareToken;

  /**
   * Converters has no fields, so this single instance serves every read and write here.
   */
  private final Converters __converters = new Converters();

  public BaseTokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAirShareToken = new EntityInsertionAdapter<AirShareToken>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indices 1 to 13 in bind below, so adding or moving a
        // column means renumbering them together; REPLACE lets a token whose tokenId already
        // exists overwrite the whole row.
        return "INSERT OR REPLACE INTO `AirShareToken` (`shareType`,`tokenId`,`tokenName`,`tokenSerial`,`actionMask`,`actionsNames`,`dayMask`,`timeMask`,`usersMax`,`startDate`,`durationHours`,`idAdmin`,`cloudId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AirShareToken value) {
        // Share type is stored as an integer code: Admin becomes 0, while User and null both
        // become 1, so a null type reads back as User.
        stmt.bindLong(1, __converters.fromShareType(value.getShareType()));
        stmt.bindLong(2, value.getTokenId());
        if (value.getTokenName() == null) {
          // Nullable strings go through bindNull, because bindString does not accept a null
          // reference.
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTokenName());
        }
        stmt.bindLong(4, value.getTokenSerial());
        stmt.bindLong(5, value.getActionMask());
        if (value.getActionsNames() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getActionsNames());
        }
        stmt.bindLong(7, value.getDayMask());
        final String _tmp;
        // The time mask is stored as decimal text, so a BigInteger of 1023 is written as "1023";
        // text also keeps masks wider than 64 bits intact.
        _tmp = __converters.fromBigInteger(value.getTimeMask());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.getUsersMax());
        final String _tmp_1;
        // The start date is stored as the DateTime's ISO-8601 text, and a null date as SQL NULL.
        _tmp_1 = __converters.fromDateTime(value.getStartDate());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        stmt.bindLong(11, value.getDurationHours());
        stmt.bindLong(12, value.getIdAdmin());
        stmt.bindLong(13, value.getCloudId());
      }
    };
    this.__deletionAdapterOfAirShareToken = new EntityDeletionOrUpdateAdapter<AirShareToken>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches only on the primary key, so any token object holding the right tokenId
        // removes the row, whatever its other fields contain.
        return "DELETE FROM `AirShareToken` WHERE `tokenId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AirShareToken value) {
        stmt.bindLong(1, value.getTokenId());
      }
    };
  }

  @Override
  public void insert(AirShareToken token) {
    // Throws if a suspending transaction is active on this database, then wraps the write in its
    // own transaction; if the insert throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAirShareToken.insert(token);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AirShareToken token) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE and returns the affected row count, which is discarded here, so
      // deleting a token that is not stored is not an error.
      __deletionAdapterOfAirShareToken.handle(token);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int count() {
    // count(*) always yields one row; the zero fallback only covers an empty cursor.
    final String _sql = "SELECT count(*) FROM AirShareToken";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to Room's shared pool, so it must not be touched after
      // this.
      _statement.release();
    }
  }

  @Override
  public AirShareToken get(int id) {
    // tokenId is the primary key, so at most one row can match anyway.
    final String _sql = "SELECT * FROM AirShareToken WHERE tokenId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before reading; a missing column throws instead
      // of filling the wrong field.
      final int _cursorIndexOfShareType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareType");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfTokenName = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenName");
      final int _cursorIndexOfTokenSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenSerial");
      final int _cursorIndexOfActionMask = CursorUtil.getColumnIndexOrThrow(_cursor, "actionMask");
      final int _cursorIndexOfActionsNames = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsNames");
      final int _cursorIndexOfDayMask = CursorUtil.getColumnIndexOrThrow(_cursor, "dayMask");
      final int _cursorIndexOfTimeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMask");
      final int _cursorIndexOfUsersMax = CursorUtil.getColumnIndexOrThrow(_cursor, "usersMax");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfDurationHours = CursorUtil.getColumnIndexOrThrow(_cursor, "durationHours");
      final int _cursorIndexOfIdAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "idAdmin");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      final AirShareToken _result;
      if(_cursor.moveToFirst()) {
        _result = new AirShareToken();
        final AirShareToken.ShareType _tmpShareType;
        final int _tmp;
        // A stored 0 becomes Admin and any other integer becomes User.
        _tmp = _cursor.getInt(_cursorIndexOfShareType);
        _tmpShareType = __converters.toShareType(_tmp);
        _result.setShareType(_tmpShareType);
        final int _tmpTokenId;
        _tmpTokenId = _cursor.getInt(_cursorIndexOfTokenId);
        _result.setTokenId(_tmpTokenId);
        final String _tmpTokenName;
        _tmpTokenName = _cursor.getString(_cursorIndexOfTokenName);
        _result.setTokenName(_tmpTokenName);
        final int _tmpTokenSerial;
        _tmpTokenSerial = _cursor.getInt(_cursorIndexOfTokenSerial);
        _result.setTokenSerial(_tmpTokenSerial);
        final byte _tmpActionMask;
        // Read as a short and narrowed to the model's byte, keeping only the low eight bits: a
        // stored 200 comes back as -56, and 255 as -1.
        _tmpActionMask = (byte) _cursor.getShort(_cursorIndexOfActionMask);
        _result.setActionMask(_tmpActionMask);
        final String _tmpActionsNames;
        _tmpActionsNames = _cursor.getString(_cursorIndexOfActionsNames);
        _result.setActionsNames(_tmpActionsNames);
        final byte _tmpDayMask;
        // Same narrowing as actionMask, so only values from -128 to 127 read back unchanged.
        _tmpDayMask = (byte) _cursor.getShort(_cursorIndexOfDayMask);
        _result.setDayMask(_tmpDayMask);
        final String _tmpTimeMask;
        _tmpTimeMask = _cursor.getString(_cursorIndexOfTimeMask);
        final BigInteger _tmp_1;
        // Parses the decimal text back into a BigInteger, so "1023" yields 1023.
        _tmp_1 = __converters.toBigInteger(_tmpTimeMask);
        _result.setTimeMask(_tmp_1);
        final int _tmpUsersMax;
        _tmpUsersMax = _cursor.getInt(_cursorIndexOfUsersMax);
        _result.setUsersMax(_tmpUsersMax);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        final DateTime _tmp_2;
        // A NULL column gives a null date; otherwise the ISO text written by fromDateTime is
        // parsed.
        _tmp_2 = __converters.toDateTime(_tmpStartDate);
        _result.setStartDate(_tmp_2);
        final int _tmpDurationHours;
        _tmpDurationHours = _cursor.getInt(_cursorIndexOfDurationHours);
        _result.setDurationHours(_tmpDurationHours);
        final int _tmpIdAdmin;
        _tmpIdAdmin = _cursor.getInt(_cursorIndexOfIdAdmin);
        _result.setIdAdmin(_tmpIdAdmin);
        final int _tmpCloudId;
        _tmpCloudId = _cursor.getInt(_cursorIndexOfCloudId);
        _result.setCloudId(_tmpCloudId);
      } else {
        // An unknown tokenId yields null rather than an exception, so callers must check the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AirShareToken> getAll() {
    final String _sql = "SELECT * FROM AirShareToken";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfShareType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareType");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfTokenName = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenName");
      final int _cursorIndexOfTokenSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenSerial");
      final int _cursorIndexOfActionMask = CursorUtil.getColumnIndexOrThrow(_cursor, "actionMask");
      final int _cursorIndexOfActionsNames = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsNames");
      final int _cursorIndexOfDayMask = CursorUtil.getColumnIndexOrThrow(_cursor, "dayMask");
      final int _cursorIndexOfTimeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMask");
      final int _cursorIndexOfUsersMax = CursorUtil.getColumnIndexOrThrow(_cursor, "usersMax");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfDurationHours = CursorUtil.getColumnIndexOrThrow(_cursor, "durationHours");
      final int _cursorIndexOfIdAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "idAdmin");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      // Sized from the cursor's row count; an empty table yields an empty list, never null.
      final List<AirShareToken> _result = new ArrayList<AirShareToken>(_cursor.getCount());
      // Each row gets a fresh AirShareToken filled by the same column mapping as get, including
      // the byte narrowing of both mask columns.
      while(_cursor.moveToNext()) {
        final AirShareToken _item;
        _item = new AirShareToken();
        final AirShareToken.ShareType _tmpShareType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShareType);
        _tmpShareType = __converters.toShareType(_tmp);
        _item.setShareType(_tmpShareType);
        final int _tmpTokenId;
        _tmpTokenId = _cursor.getInt(_cursorIndexOfTokenId);
        _item.setTokenId(_tmpTokenId);
        final String _tmpTokenName;
        _tmpTokenName = _cursor.getString(_cursorIndexOfTokenName);
        _item.setTokenName(_tmpTokenName);
        final int _tmpTokenSerial;
        _tmpTokenSerial = _cursor.getInt(_cursorIndexOfTokenSerial);
        _item.setTokenSerial(_tmpTokenSerial);
        final byte _tmpActionMask;
        _tmpActionMask = (byte) _cursor.getShort(_cursorIndexOfActionMask);
        _item.setActionMask(_tmpActionMask);
        final String _tmpActionsNames;
        _tmpActionsNames = _cursor.getString(_cursorIndexOfActionsNames);
        _item.setActionsNames(_tmpActionsNames);
        final byte _tmpDayMask;
        _tmpDayMask = (byte) _cursor.getShort(_cursorIndexOfDayMask);
        _item.setDayMask(_tmpDayMask);
        final String _tmpTimeMask;
        _tmpTimeMask = _cursor.getString(_cursorIndexOfTimeMask);
        final BigInteger _tmp_1;
        _tmp_1 = __converters.toBigInteger(_tmpTimeMask);
        _item.setTimeMask(_tmp_1);
        final int _tmpUsersMax;
        _tmpUsersMax = _cursor.getInt(_cursorIndexOfUsersMax);
        _item.setUsersMax(_tmpUsersMax);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        final DateTime _tmp_2;
        _tmp_2 = __converters.toDateTime(_tmpStartDate);
        _item.setStartDate(_tmp_2);
        final int _tmpDurationHours;
        _tmpDurationHours = _cursor.getInt(_cursorIndexOfDurationHours);
        _item.setDurationHours(_tmpDurationHours);
        final int _tmpIdAdmin;
        _tmpIdAdmin = _cursor.getInt(_cursorIndexOfIdAdmin);
        _item.setIdAdmin(_tmpIdAdmin);
        final int _tmpCloudId;
        _tmpCloudId = _cursor.getInt(_cursorIndexOfCloudId);
        _item.setCloudId(_tmpCloudId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AirShareToken> getBySerial(int serial) {
    // tokenSerial is not unique, so one serial can return several tokens, in whatever order SQLite
    // picks, since there is no ORDER BY.
    final String _sql = "SELECT * FROM AirShareToken WHERE tokenSerial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serial);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfShareType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareType");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfTokenName = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenName");
      final int _cursorIndexOfTokenSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenSerial");
      final int _cursorIndexOfActionMask = CursorUtil.getColumnIndexOrThrow(_cursor, "actionMask");
      final int _cursorIndexOfActionsNames = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsNames");
      final int _cursorIndexOfDayMask = CursorUtil.getColumnIndexOrThrow(_cursor, "dayMask");
      final int _cursorIndexOfTimeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMask");
      final int _cursorIndexOfUsersMax = CursorUtil.getColumnIndexOrThrow(_cursor, "usersMax");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfDurationHours = CursorUtil.getColumnIndexOrThrow(_cursor, "durationHours");
      final int _cursorIndexOfIdAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "idAdmin");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      // When no token has this serial the loop never runs and an empty list is returned.
      final List<AirShareToken> _result = new ArrayList<AirShareToken>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AirShareToken _item;
        _item = new AirShareToken();
        final AirShareToken.ShareType _tmpShareType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShareType);
        _tmpShareType = __converters.toShareType(_tmp);
        _item.setShareType(_tmpShareType);
        final int _tmpTokenId;
        _tmpTokenId = _cursor.getInt(_cursorIndexOfTokenId);
        _item.setTokenId(_tmpTokenId);
        final String _tmpTokenName;
        _tmpTokenName = _cursor.getString(_cursorIndexOfTokenName);
        _item.setTokenName(_tmpTokenName);
        final int _tmpTokenSerial;
        _tmpTokenSerial = _cursor.getInt(_cursorIndexOfTokenSerial);
        _item.setTokenSerial(_tmpTokenSerial);
        final byte _tmpActionMask;
        _tmpActionMask = (byte) _cursor.getShort(_cursorIndexOfActionMask);
        _item.setActionMask(_tmpActionMask);
        final String _tmpActionsNames;
        _tmpActionsNames = _cursor.getString(_cursorIndexOfActionsNames);
        _item.setActionsNames(_tmpActionsNames);
        final byte _tmpDayMask;
        _tmpDayMask = (byte) _cursor.getShort(_cursorIndexOfDayMask);
        _item.setDayMask(_tmpDayMask);
        final String _tmpTimeMask;
        _tmpTimeMask = _cursor.getString(_cursorIndexOfTimeMask);
        final BigInteger _tmp_1;
        _tmp_1 = __converters.toBigInteger(_tmpTimeMask);
        _item.setTimeMask(_tmp_1);
        final int _tmpUsersMax;
        _tmpUsersMax = _cursor.getInt(_cursorIndexOfUsersMax);
        _item.setUsersMax(_tmpUsersMax);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        final DateTime _tmp_2;
        _tmp_2 = __converters.toDateTime(_tmpStartDate);
        _item.setStartDate(_tmp_2);
        final int _tmpDurationHours;
        _tmpDurationHours = _cursor.getInt(_cursorIndexOfDurationHours);
        _item.setDurationHours(_tmpDurationHours);
        final int _tmpIdAdmin;
        _tmpIdAdmin = _cursor.getInt(_cursorIndexOfIdAdmin);
        _item.setIdAdmin(_tmpIdAdmin);
        final int _tmpCloudId;
        _tmpCloudId = _cursor.getInt(_cursorIndexOfCloudId);
        _item.setCloudId(_tmpCloudId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
