/*
 * Stores and loads DeviceAir records in a single SQLite table through Room. Each record, with its
 * optional nested AirSecurityData, that object's optional AirShareToken, and an optional
 * AirSystemInfo, is flattened into the 39 columns of one row. Writes go through two adapters built
 * in the constructor: an INSERT OR REPLACE binder and a DELETE matched on serial. Each write runs
 * in its own transaction. The three row readers rebuild the nested objects column by column with
 * one shared Converters instance, treating a nested object as absent when all of its columns are
 * NULL, which mirrors how a null object is written. Each query borrows a pooled statement and a
 * cursor and gives both back in a finally block.
 */
package biz.bradavel.air4home.and.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.AirSystemInfo;
import biz.bradavel.air4home.and.model.DeviceAir;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed implementation of BaseDeviceDao. The insert binder and the three row readers must
 * agree on the same 39-column layout, so a new or renamed DeviceAir field has to be handled in the
 * insert SQL, its bind indices and every reader together.
 */
public final class BaseDeviceDao_Impl implements BaseDeviceDao {
  /**
   * Database handle shared by the adapters and queries. Every method first checks that it is not
   * inside a suspending transaction before touching it.
   */
  private final RoomDatabase __db;

  /**
   * Prepared insert for whole DeviceAir rows. It is created once in the constructor and reused by
   * insert.
   */
  private final EntityInsertionAdapter<DeviceAir> __insertionAdapterOfDeviceAir;

  /**
   * Converters used in both directions for enums, dates, BigInteger masks, key pairs and action
   * lists. The bind code and the readers must use matching from/to pairs so a value read back
   * equals the one written.
   */
  private final Converters __converters = new Converters();

  /**
   * Prepared delete whose WHERE clause looks only at serial.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceAir> __deletionAdapterOfDeviceAir;

  /**
   * Builds both adapters against the given database. Each adapter produces its SQL from
   * createQuery and fills its placeholders from bind.
   */
  public BaseDeviceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceAir = new EntityInsertionAdapter<DeviceAir>(__db) {
      @Override
      public String createQuery() {
        // Conflict resolution is REPLACE, so inserting a device that clashes with an existing row
        // on a key or unique constraint overwrites that row instead of failing. Each placeholder's
        // position is the bind index used below: counter is 1, serial is 7, the security columns
        // run from 11 to 31 and the system-info columns from 32 to 39.
        return "INSERT OR REPLACE INTO `DeviceAir` (`counter`,`deviceType`,`latitude`,`longitude`,`needDate`,`needPin`,`serial`,`name`,`address`,`actions`,`ltk`,`sessionID`,`sessionKey`,`keyPair`,`userID`,`deviceSerial`,`lastCC`,`userType`,`shareType`,`tokenId`,`tokenName`,`tokenSerial`,`actionMask`,`actionsNames`,`dayMask`,`timeMask`,`usersMax`,`startDate`,`durationHours`,`idAdmin`,`cloudId`,`battery`,`maxActions`,`actionsClonedMask`,`productionDateEpoch`,`productionDate`,`version`,`systemOptions`,`daylightSavingEnabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceAir value) {
        // Fills all 39 placeholders in the column order of the INSERT text. Nullable object fields
        // get bindNull when absent, and primitives are always bound.
        stmt.bindLong(1, value.getCounter());
        // The device type enum is stored as an integer produced by the converter, and toDeviceType
        // turns it back when reading.
        stmt.bindLong(2, __converters.fromDeviceType(value.getDeviceType()));
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        // SQLite has no boolean type, so flags are stored as 1 or 0, and the readers treat any
        // non-zero value as true.
        final int _tmp = value.isNeedDate() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1 = value.isNeedPin() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getSerial());
        // A null name becomes SQL NULL and comes back as null from getString when read.
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAddress());
        }
        // The action list is serialized to one string column. A null result from the converter is
        // stored as NULL.
        final String _tmp_2 = __converters.fromActionList(value.getActions());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        // The nested security object has no table of its own. Its fields fill columns 11 to 31 of
        // the same row, or those columns are all NULL when the object itself is null.
        final AirSecurityData _tmpSecurityData = value.getSecurityData();
        if (_tmpSecurityData != null) {
          // The key material columns (11 to 13) are BLOBs, and each is bound as NULL when its
          // array is null.
          if (_tmpSecurityData.getLtk() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindBlob(11, _tmpSecurityData.getLtk());
          }
          if (_tmpSecurityData.getSessionID() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindBlob(12, _tmpSecurityData.getSessionID());
          }
          if (_tmpSecurityData.getSessionKey() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindBlob(13, _tmpSecurityData.getSessionKey());
          }
          // The key pair is stored as text made by the converter, and toKeyPair turns it back on
          // read.
          final String _tmp_3 = __converters.fromKeyPair(_tmpSecurityData.getKeyPair());
          if (_tmp_3 == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_3);
          }
          // These primitives are always bound, so a present security object never leaves columns
          // 15 to 18 NULL. That is what lets the readers tell a present object from an absent one.
          stmt.bindLong(15, _tmpSecurityData.getUserID());
          stmt.bindLong(16, _tmpSecurityData.getDeviceSerial());
          stmt.bindLong(17, _tmpSecurityData.getLastCC());
          // The user type enum is stored as the converter's integer code.
          stmt.bindLong(18, __converters.fromUserType(_tmpSecurityData.getUserType()));
          // The share token is nested one level deeper, inside the security object, and owns
          // columns 19 to 31.
          final AirShareToken _tmpUserToken = _tmpSecurityData.getUserToken();
          if (_tmpUserToken != null) {
            // The share type enum is stored as an integer code from the converter.
            stmt.bindLong(19, __converters.fromShareType(_tmpUserToken.getShareType()));
            stmt.bindLong(20, _tmpUserToken.getTokenId());
            if (_tmpUserToken.getTokenName() == null) {
              stmt.bindNull(21);
            } else {
              stmt.bindString(21, _tmpUserToken.getTokenName());
            }
            stmt.bindLong(22, _tmpUserToken.getTokenSerial());
            // The action mask is written with bindLong. The readers read it back as a short and
            // narrow it to a byte.
            stmt.bindLong(23, _tmpUserToken.getActionMask());
            if (_tmpUserToken.getActionsNames() == null) {
              stmt.bindNull(24);
            } else {
              stmt.bindString(24, _tmpUserToken.getActionsNames());
            }
            stmt.bindLong(25, _tmpUserToken.getDayMask());
            // The time mask is a BigInteger, which can exceed a 64-bit column, so it is stored as
            // text via the converter.
            final String _tmp_4 = __converters.fromBigInteger(_tmpUserToken.getTimeMask());
            if (_tmp_4 == null) {
              stmt.bindNull(26);
            } else {
              stmt.bindString(26, _tmp_4);
            }
            stmt.bindLong(27, _tmpUserToken.getUsersMax());
            // The start date is stored as text via fromDateTime. The same converter pair handles
            // productionDate further down.
            final String _tmp_5 = __converters.fromDateTime(_tmpUserToken.getStartDate());
            if (_tmp_5 == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmp_5);
            }
            stmt.bindLong(29, _tmpUserToken.getDurationHours());
            stmt.bindLong(30, _tmpUserToken.getIdAdmin());
            stmt.bindLong(31, _tmpUserToken.getCloudId());
          } else {
            // With no token, all 13 token columns are NULL. This is exactly the state the readers
            // test for before leaving userToken null.
            stmt.bindNull(19);
            stmt.bindNull(20);
            stmt.bindNull(21);
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
            stmt.bindNull(25);
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
            stmt.bindNull(30);
            stmt.bindNull(31);
          }
        } else {
          // With no security object, every column from 11 through 31 is NULL, including the token
          // columns, so the readers rebuild neither object.
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // The system info object fills columns 32 to 39, or leaves them all NULL when absent.
        final AirSystemInfo _tmpSystemInfo = value.getSystemInfo();
        if (_tmpSystemInfo != null) {
          // The battery value is bound as a REAL and read back with getDouble.
          stmt.bindDouble(32, _tmpSystemInfo.getBattery());
          stmt.bindLong(33, _tmpSystemInfo.getMaxActions());
          stmt.bindLong(34, _tmpSystemInfo.getActionsClonedMask());
          stmt.bindLong(35, _tmpSystemInfo.getProductionDateEpoch());
          // The production date goes through the same text date converter as the token start date.
          final String _tmp_6 = __converters.fromDateTime(_tmpSystemInfo.getProductionDate());
          if (_tmp_6 == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmp_6);
          }
          stmt.bindLong(37, _tmpSystemInfo.getVersion());
          stmt.bindLong(38, _tmpSystemInfo.getSystemOptions());
          // The daylight-saving flag is stored as 1 or 0, like the top-level flags.
          final int _tmp_7 = _tmpSystemInfo.isDaylightSavingEnabled() ? 1 : 0;
          stmt.bindLong(39, _tmp_7);
        } else {
          // Eight NULLs for an absent system info, matching the eight-column all-NULL check in the
          // readers.
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
      }
    };
    // Delete adapter. Only the serial of the passed object is used, so any DeviceAir instance
    // carrying the right serial removes the stored row.
    this.__deletionAdapterOfDeviceAir = new EntityDeletionOrUpdateAdapter<DeviceAir>(__db) {
      @Override
      public String createQuery() {
        // Every row whose serial equals the bound value is removed. If no row matches, nothing is
        // deleted and no error is raised.
        return "DELETE FROM `DeviceAir` WHERE `serial` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceAir value) {
        // Serial is the single placeholder, so it binds at index 1.
        stmt.bindLong(1, value.getSerial());
      }
    };
  }

  /**
   * Writes one device, replacing any row it conflicts with. The transaction commits only if the
   * insert returns normally; on an exception, endTransaction runs without setTransactionSuccessful
   * and the change is rolled back.
   */
  @Override
  public void insert(final DeviceAir deviceAir) {
    // Guards against running this blocking call inside a suspending transaction, which Room
    // rejects.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the object through the bind method above and executes the prepared
      // INSERT OR REPLACE.
      __insertionAdapterOfDeviceAir.insert(deviceAir);
      // This marks the transaction for commit. Without it, endTransaction would roll back the
      // insert.
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is always ended, so a failed insert does not leave it open on this
      // connection.
      __db.endTransaction();
    }
  }

  /**
   * Deletes by serial inside its own transaction, with the same commit and rollback pattern as
   * insert.
   */
  @Override
  public void delete(final DeviceAir deviceAir) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the serial through the deletion adapter and executes the DELETE.
      __deletionAdapterOfDeviceAir.handle(deviceAir);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the first row whose serial matches, rebuilt into a DeviceAir with its nested objects,
   * or null when no row matches.
   */
  @Override
  public DeviceAir getBySerial(final int serial) {
    // LIMIT 1 caps the result at one row even if several rows share a serial. The row that is kept
    // is not ordered by anything.
    final String _sql = "SELECT * FROM DeviceAir WHERE serial = ? LIMIT 1";
    // Borrows a pooled statement sized for one argument. It must be released in the finally block
    // so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Serial is a primitive int, so there is no null case to bind here, unlike the address lookup.
    _statement.bindLong(_argIndex, serial);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal and returns a cursor positioned before the first
    // row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before reading any row. A missing column
      // throws instead of silently reading the wrong data.
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNeedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "needDate");
      final int _cursorIndexOfNeedPin = CursorUtil.getColumnIndexOrThrow(_cursor, "needPin");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfLtk = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk");
      final int _cursorIndexOfSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionID");
      final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionKey");
      final int _cursorIndexOfKeyPair = CursorUtil.getColumnIndexOrThrow(_cursor, "keyPair");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfDeviceSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSerial");
      final int _cursorIndexOfLastCC = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCC");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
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
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfMaxActions = CursorUtil.getColumnIndexOrThrow(_cursor, "maxActions");
      final int _cursorIndexOfActionsClonedMask = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsClonedMask");
      final int _cursorIndexOfProductionDateEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "productionDateEpoch");
      final int _cursorIndexOfProductionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "productionDate");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfSystemOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "systemOptions");
      final int _cursorIndexOfDaylightSavingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "daylightSavingEnabled");
      final DeviceAir _result;
      // If moveToFirst fails, the result set is empty and the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        final AirSecurityData _tmpSecurityData;
        // The security object is built when at least one of its 21 columns, token columns
        // included, is non-NULL. A row written with a null security object fails this test and
        // yields null.
        if (!(_cursor.isNull(_cursorIndexOfLtk) && _cursor.isNull(_cursorIndexOfSessionID) && _cursor.isNull(_cursorIndexOfSessionKey) && _cursor.isNull(_cursorIndexOfKeyPair) && _cursor.isNull(_cursorIndexOfUserID) && _cursor.isNull(_cursorIndexOfDeviceSerial) && _cursor.isNull(_cursorIndexOfLastCC) && _cursor.isNull(_cursorIndexOfUserType) && _cursor.isNull(_cursorIndexOfShareType) && _cursor.isNull(_cursorIndexOfTokenId) && _cursor.isNull(_cursorIndexOfTokenName) && _cursor.isNull(_cursorIndexOfTokenSerial) && _cursor.isNull(_cursorIndexOfActionMask) && _cursor.isNull(_cursorIndexOfActionsNames) && _cursor.isNull(_cursorIndexOfDayMask) && _cursor.isNull(_cursorIndexOfTimeMask) && _cursor.isNull(_cursorIndexOfUsersMax) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfDurationHours) && _cursor.isNull(_cursorIndexOfIdAdmin) && _cursor.isNull(_cursorIndexOfCloudId))) {
          final AirShareToken _tmpUserToken;
          // Only the 13 token columns are checked here. A security object whose token was null on
          // insert therefore comes back with a null userToken.
          if (!(_cursor.isNull(_cursorIndexOfShareType) && _cursor.isNull(_cursorIndexOfTokenId) && _cursor.isNull(_cursorIndexOfTokenName) && _cursor.isNull(_cursorIndexOfTokenSerial) && _cursor.isNull(_cursorIndexOfActionMask) && _cursor.isNull(_cursorIndexOfActionsNames) && _cursor.isNull(_cursorIndexOfDayMask) && _cursor.isNull(_cursorIndexOfTimeMask) && _cursor.isNull(_cursorIndexOfUsersMax) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfDurationHours) && _cursor.isNull(_cursorIndexOfIdAdmin) && _cursor.isNull(_cursorIndexOfCloudId))) {
            _tmpUserToken = new AirShareToken();
            final int _tmp;
            // The stored integer is mapped back to the share type by the converter that wrote it.
            _tmp = _cursor.getInt(_cursorIndexOfShareType);
            _tmpUserToken.setShareType(__converters.toShareType(_tmp));
            _tmpUserToken.setTokenId(_cursor.getInt(_cursorIndexOfTokenId));
            _tmpUserToken.setTokenName(_cursor.getString(_cursorIndexOfTokenName));
            _tmpUserToken.setTokenSerial(_cursor.getInt(_cursorIndexOfTokenSerial));
            // The value is read as a short and then cast to a byte, which keeps only the low 8
            // bits. For example, a stored 255 reads back as -1, while any value written from a
            // byte getter round-trips unchanged.
            _tmpUserToken.setActionMask((byte) (_cursor.getShort(_cursorIndexOfActionMask)));
            _tmpUserToken.setActionsNames(_cursor.getString(_cursorIndexOfActionsNames));
            _tmpUserToken.setDayMask((byte) (_cursor.getShort(_cursorIndexOfDayMask)));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTimeMask);
            // The text form of the time mask is turned back into a BigInteger by the matching
            // converter.
            _tmpUserToken.setTimeMask(__converters.toBigInteger(_tmp_1));
            _tmpUserToken.setUsersMax(_cursor.getInt(_cursorIndexOfUsersMax));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfStartDate);
            // The start date text is parsed back through toDateTime.
            _tmpUserToken.setStartDate(__converters.toDateTime(_tmp_2));
            _tmpUserToken.setDurationHours(_cursor.getInt(_cursorIndexOfDurationHours));
            _tmpUserToken.setIdAdmin(_cursor.getInt(_cursorIndexOfIdAdmin));
            _tmpUserToken.setCloudId(_cursor.getInt(_cursorIndexOfCloudId));
          } else {
            _tmpUserToken = null;
          }
          // The security object is assembled after the token so the finished token, or null, can
          // be attached at the end.
          _tmpSecurityData = new AirSecurityData();
          // getBlob returns null for a NULL column, so an absent key array round-trips as null.
          _tmpSecurityData.setLtk(_cursor.getBlob(_cursorIndexOfLtk));
          _tmpSecurityData.setSessionID(_cursor.getBlob(_cursorIndexOfSessionID));
          _tmpSecurityData.setSessionKey(_cursor.getBlob(_cursorIndexOfSessionKey));
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfKeyPair);
          _tmpSecurityData.setKeyPair(__converters.toKeyPair(_tmp_3));
          _tmpSecurityData.setUserID(_cursor.getInt(_cursorIndexOfUserID));
          _tmpSecurityData.setDeviceSerial(_cursor.getInt(_cursorIndexOfDeviceSerial));
          // lastCC is read as a long, so it keeps values beyond the int range.
          _tmpSecurityData.setLastCC(_cursor.getLong(_cursorIndexOfLastCC));
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfUserType);
          // The user type integer is mapped back through the converter.
          _tmpSecurityData.setUserType(__converters.toUserType(_tmp_4));
          _tmpSecurityData.setUserToken(_tmpUserToken);
        } else {
          _tmpSecurityData = null;
        }
        final AirSystemInfo _tmpSystemInfo;
        // System info is rebuilt only when at least one of its eight columns is non-NULL.
        if (!(_cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfMaxActions) && _cursor.isNull(_cursorIndexOfActionsClonedMask) && _cursor.isNull(_cursorIndexOfProductionDateEpoch) && _cursor.isNull(_cursorIndexOfProductionDate) && _cursor.isNull(_cursorIndexOfVersion) && _cursor.isNull(_cursorIndexOfSystemOptions) && _cursor.isNull(_cursorIndexOfDaylightSavingEnabled))) {
          _tmpSystemInfo = new AirSystemInfo();
          _tmpSystemInfo.setBattery(_cursor.getDouble(_cursorIndexOfBattery));
          _tmpSystemInfo.setMaxActions(_cursor.getInt(_cursorIndexOfMaxActions));
          _tmpSystemInfo.setActionsClonedMask(_cursor.getInt(_cursorIndexOfActionsClonedMask));
          _tmpSystemInfo.setProductionDateEpoch(_cursor.getInt(_cursorIndexOfProductionDateEpoch));
          final String _tmp_5;
          _tmp_5 = _cursor.getString(_cursorIndexOfProductionDate);
          // The production date text is parsed back through the same date converter as the token
          // start date.
          _tmpSystemInfo.setProductionDate(__converters.toDateTime(_tmp_5));
          _tmpSystemInfo.setVersion(_cursor.getInt(_cursorIndexOfVersion));
          _tmpSystemInfo.setSystemOptions(_cursor.getInt(_cursorIndexOfSystemOptions));
          final boolean _tmp_6;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfDaylightSavingEnabled);
          // Any non-zero stored value counts as true, not only 1.
          _tmp_6 = _tmp_7 != 0;
          _tmpSystemInfo.setDaylightSavingEnabled(_tmp_6);
        } else {
          _tmpSystemInfo = null;
        }
        // The top-level fields are read last and the nested objects attached, so the returned
        // object holds the whole row.
        _result = new DeviceAir();
        _result.setCounter(_cursor.getInt(_cursorIndexOfCounter));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfDeviceType);
        // The device type integer is mapped back through the converter.
        _result.setDeviceType(__converters.toDeviceType(_tmp_8));
        _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        final boolean _tmp_9;
        // The needDate flag is rebuilt from its 0/1 column, with non-zero meaning true.
        _tmp_9 = _cursor.getInt(_cursorIndexOfNeedDate) != 0;
        _result.setNeedDate(_tmp_9);
        final boolean _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfNeedPin) != 0;
        _result.setNeedPin(_tmp_10);
        _result.setSerial(_cursor.getInt(_cursorIndexOfSerial));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        final String _tmp_11;
        _tmp_11 = _cursor.getString(_cursorIndexOfActions);
        // The action list is rebuilt from its single text column by the converter.
        _result.setActions(__converters.toActionList(_tmp_11));
        _result.setSecurityData(_tmpSecurityData);
        _result.setSystemInfo(_tmpSystemInfo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws. The
      // statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as getBySerial but matched on the address column. It returns null when no row matches.
   */
  @Override
  public DeviceAir getByAddress(final String address) {
    // LIMIT 1 keeps the first matching row when several rows share an address.
    final String _sql = "SELECT * FROM DeviceAir WHERE address = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address is bound as SQL NULL. Because "address = NULL" is never true in SQL, a null
    // argument always yields null, even for rows whose address is NULL.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs with no cancellation signal, as in getBySerial.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNeedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "needDate");
      final int _cursorIndexOfNeedPin = CursorUtil.getColumnIndexOrThrow(_cursor, "needPin");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfLtk = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk");
      final int _cursorIndexOfSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionID");
      final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionKey");
      final int _cursorIndexOfKeyPair = CursorUtil.getColumnIndexOrThrow(_cursor, "keyPair");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfDeviceSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSerial");
      final int _cursorIndexOfLastCC = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCC");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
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
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfMaxActions = CursorUtil.getColumnIndexOrThrow(_cursor, "maxActions");
      final int _cursorIndexOfActionsClonedMask = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsClonedMask");
      final int _cursorIndexOfProductionDateEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "productionDateEpoch");
      final int _cursorIndexOfProductionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "productionDate");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfSystemOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "systemOptions");
      final int _cursorIndexOfDaylightSavingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "daylightSavingEnabled");
      final DeviceAir _result;
      if (_cursor.moveToFirst()) {
        final AirSecurityData _tmpSecurityData;
        // Same all-NULL test as in getBySerial. Any change to the column layout must be repeated
        // in each reader.
        if (!(_cursor.isNull(_cursorIndexOfLtk) && _cursor.isNull(_cursorIndexOfSessionID) && _cursor.isNull(_cursorIndexOfSessionKey) && _cursor.isNull(_cursorIndexOfKeyPair) && _cursor.isNull(_cursorIndexOfUserID) && _cursor.isNull(_cursorIndexOfDeviceSerial) && _cursor.isNull(_cursorIndexOfLastCC) && _cursor.isNull(_cursorIndexOfUserType) && _cursor.isNull(_cursorIndexOfShareType) && _cursor.isNull(_cursorIndexOfTokenId) && _cursor.isNull(_cursorIndexOfTokenName) && _cursor.isNull(_cursorIndexOfTokenSerial) && _cursor.isNull(_cursorIndexOfActionMask) && _cursor.isNull(_cursorIndexOfActionsNames) && _cursor.isNull(_cursorIndexOfDayMask) && _cursor.isNull(_cursorIndexOfTimeMask) && _cursor.isNull(_cursorIndexOfUsersMax) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfDurationHours) && _cursor.isNull(_cursorIndexOfIdAdmin) && _cursor.isNull(_cursorIndexOfCloudId))) {
          final AirShareToken _tmpUserToken;
          // Only the 13 token columns decide whether a token is rebuilt.
          if (!(_cursor.isNull(_cursorIndexOfShareType) && _cursor.isNull(_cursorIndexOfTokenId) && _cursor.isNull(_cursorIndexOfTokenName) && _cursor.isNull(_cursorIndexOfTokenSerial) && _cursor.isNull(_cursorIndexOfActionMask) && _cursor.isNull(_cursorIndexOfActionsNames) && _cursor.isNull(_cursorIndexOfDayMask) && _cursor.isNull(_cursorIndexOfTimeMask) && _cursor.isNull(_cursorIndexOfUsersMax) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfDurationHours) && _cursor.isNull(_cursorIndexOfIdAdmin) && _cursor.isNull(_cursorIndexOfCloudId))) {
            _tmpUserToken = new AirShareToken();
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShareType);
            _tmpUserToken.setShareType(__converters.toShareType(_tmp));
            _tmpUserToken.setTokenId(_cursor.getInt(_cursorIndexOfTokenId));
            _tmpUserToken.setTokenName(_cursor.getString(_cursorIndexOfTokenName));
            _tmpUserToken.setTokenSerial(_cursor.getInt(_cursorIndexOfTokenSerial));
            // The byte narrowing here behaves as in getBySerial, keeping only the low 8 bits.
            _tmpUserToken.setActionMask((byte) (_cursor.getShort(_cursorIndexOfActionMask)));
            _tmpUserToken.setActionsNames(_cursor.getString(_cursorIndexOfActionsNames));
            _tmpUserToken.setDayMask((byte) (_cursor.getShort(_cursorIndexOfDayMask)));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTimeMask);
            _tmpUserToken.setTimeMask(__converters.toBigInteger(_tmp_1));
            _tmpUserToken.setUsersMax(_cursor.getInt(_cursorIndexOfUsersMax));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfStartDate);
            _tmpUserToken.setStartDate(__converters.toDateTime(_tmp_2));
            _tmpUserToken.setDurationHours(_cursor.getInt(_cursorIndexOfDurationHours));
            _tmpUserToken.setIdAdmin(_cursor.getInt(_cursorIndexOfIdAdmin));
            _tmpUserToken.setCloudId(_cursor.getInt(_cursorIndexOfCloudId));
          } else {
            _tmpUserToken = null;
          }
          // The security object is assembled after its token, mirroring getBySerial.
          _tmpSecurityData = new AirSecurityData();
          _tmpSecurityData.setLtk(_cursor.getBlob(_cursorIndexOfLtk));
          _tmpSecurityData.setSessionID(_cursor.getBlob(_cursorIndexOfSessionID));
          _tmpSecurityData.setSessionKey(_cursor.getBlob(_cursorIndexOfSessionKey));
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfKeyPair);
          _tmpSecurityData.setKeyPair(__converters.toKeyPair(_tmp_3));
          _tmpSecurityData.setUserID(_cursor.getInt(_cursorIndexOfUserID));
          _tmpSecurityData.setDeviceSerial(_cursor.getInt(_cursorIndexOfDeviceSerial));
          _tmpSecurityData.setLastCC(_cursor.getLong(_cursorIndexOfLastCC));
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfUserType);
          _tmpSecurityData.setUserType(__converters.toUserType(_tmp_4));
          _tmpSecurityData.setUserToken(_tmpUserToken);
        } else {
          _tmpSecurityData = null;
        }
        final AirSystemInfo _tmpSystemInfo;
        // The eight system-info columns decide whether that object is rebuilt or left null.
        if (!(_cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfMaxActions) && _cursor.isNull(_cursorIndexOfActionsClonedMask) && _cursor.isNull(_cursorIndexOfProductionDateEpoch) && _cursor.isNull(_cursorIndexOfProductionDate) && _cursor.isNull(_cursorIndexOfVersion) && _cursor.isNull(_cursorIndexOfSystemOptions) && _cursor.isNull(_cursorIndexOfDaylightSavingEnabled))) {
          _tmpSystemInfo = new AirSystemInfo();
          _tmpSystemInfo.setBattery(_cursor.getDouble(_cursorIndexOfBattery));
          _tmpSystemInfo.setMaxActions(_cursor.getInt(_cursorIndexOfMaxActions));
          _tmpSystemInfo.setActionsClonedMask(_cursor.getInt(_cursorIndexOfActionsClonedMask));
          _tmpSystemInfo.setProductionDateEpoch(_cursor.getInt(_cursorIndexOfProductionDateEpoch));
          final String _tmp_5;
          _tmp_5 = _cursor.getString(_cursorIndexOfProductionDate);
          _tmpSystemInfo.setProductionDate(__converters.toDateTime(_tmp_5));
          _tmpSystemInfo.setVersion(_cursor.getInt(_cursorIndexOfVersion));
          _tmpSystemInfo.setSystemOptions(_cursor.getInt(_cursorIndexOfSystemOptions));
          final boolean _tmp_6;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfDaylightSavingEnabled);
          _tmp_6 = _tmp_7 != 0;
          _tmpSystemInfo.setDaylightSavingEnabled(_tmp_6);
        } else {
          _tmpSystemInfo = null;
        }
        // The top-level fields are read here, with the converted enum, flags and action list.
        _result = new DeviceAir();
        _result.setCounter(_cursor.getInt(_cursorIndexOfCounter));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfDeviceType);
        _result.setDeviceType(__converters.toDeviceType(_tmp_8));
        _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        final boolean _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfNeedDate) != 0;
        _result.setNeedDate(_tmp_9);
        final boolean _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfNeedPin) != 0;
        _result.setNeedPin(_tmp_10);
        _result.setSerial(_cursor.getInt(_cursorIndexOfSerial));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        final String _tmp_11;
        _tmp_11 = _cursor.getString(_cursorIndexOfActions);
        _result.setActions(__converters.toActionList(_tmp_11));
        _result.setSecurityData(_tmpSecurityData);
        _result.setSystemInfo(_tmpSystemInfo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and statement are always given back, even on a mapping error.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored device in the order the cursor yields them. An empty table gives an empty
   * list, never null.
   */
  @Override
  public List<DeviceAir> getAll() {
    final String _sql = "SELECT * FROM DeviceAir";
    // A pooled statement with zero arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs with no cancellation signal and returns every row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNeedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "needDate");
      final int _cursorIndexOfNeedPin = CursorUtil.getColumnIndexOrThrow(_cursor, "needPin");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfLtk = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk");
      final int _cursorIndexOfSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionID");
      final int _cursorIndexOfSessionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionKey");
      final int _cursorIndexOfKeyPair = CursorUtil.getColumnIndexOrThrow(_cursor, "keyPair");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfDeviceSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSerial");
      final int _cursorIndexOfLastCC = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCC");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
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
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfMaxActions = CursorUtil.getColumnIndexOrThrow(_cursor, "maxActions");
      final int _cursorIndexOfActionsClonedMask = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsClonedMask");
      final int _cursorIndexOfProductionDateEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "productionDateEpoch");
      final int _cursorIndexOfProductionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "productionDate");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfSystemOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "systemOptions");
      final int _cursorIndexOfDaylightSavingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "daylightSavingEnabled");
      // The list is presized to the cursor's row count, so it never has to grow while rows are
      // added.
      final List<DeviceAir> _result = new ArrayList<DeviceAir>(_cursor.getCount());
      // moveToNext starts from before the first row, so the loop visits each row exactly once and
      // does not run at all for an empty result.
      while (_cursor.moveToNext()) {
        final DeviceAir _item;
        final AirSecurityData _tmpSecurityData;
        // Each row goes through the same null checks and field mapping as the single-row readers,
        // building a fresh DeviceAir per row.
        if (!(_cursor.isNull(_cursorIndexOfLtk) && _cursor.isNull(_cursorIndexOfSessionID) && _cursor.isNull(_cursorIndexOfSessionKey) && _cursor.isNull(_cursorIndexOfKeyPair) && _cursor.isNull(_cursorIndexOfUserID) && _cursor.isNull(_cursorIndexOfDeviceSerial) && _cursor.isNull(_cursorIndexOfLastCC) && _cursor.isNull(_cursorIndexOfUserType) && _cursor.isNull(_cursorIndexOfShareType) && _cursor.isNull(_cursorIndexOfTokenId) && _cursor.isNull(_cursorIndexOfTokenName) && _cursor.isNull(_cursorIndexOfTokenSerial) && _cursor.isNull(_cursorIndexOfActionMask) && _cursor.isNull(_cursorIndexOfActionsNames) && _cursor.isNull(_cursorIndexOfDayMask) && _cursor.isNull(_cursorIndexOfTimeMask) && _cursor.isNull(_cursorIndexOfUsersMax) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfDurationHours) && _cursor.isNull(_cursorIndexOfIdAdmin) && _cursor.isNull(_cursorIndexOfCloudId))) {
          final AirShareToken _tmpUserToken;
          // The token is rebuilt only when at least one of its 13 columns is non-NULL.
          if (!(_cursor.isNull(_cursorIndexOfShareType) && _cursor.isNull(_cursorIndexOfTokenId) && _cursor.isNull(_cursorIndexOfTokenName) && _cursor.isNull(_cursorIndexOfTokenSerial) && _cursor.isNull(_cursorIndexOfActionMask) && _cursor.isNull(_cursorIndexOfActionsNames) && _cursor.isNull(_cursorIndexOfDayMask) && _cursor.isNull(_cursorIndexOfTimeMask) && _cursor.isNull(_cursorIndexOfUsersMax) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfDurationHours) && _cursor.isNull(_cursorIndexOfIdAdmin) && _cursor.isNull(_cursorIndexOfCloudId))) {
            _tmpUserToken = new AirShareToken();
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShareType);
            _tmpUserToken.setShareType(__converters.toShareType(_tmp));
            _tmpUserToken.setTokenId(_cursor.getInt(_cursorIndexOfTokenId));
            _tmpUserToken.setTokenName(_cursor.getString(_cursorIndexOfTokenName));
            _tmpUserToken.setTokenSerial(_cursor.getInt(_cursorIndexOfTokenSerial));
            // The action mask is read as a short and cast to a byte, as in the single-row readers.
            _tmpUserToken.setActionMask((byte) (_cursor.getShort(_cursorIndexOfActionMask)));
            _tmpUserToken.setActionsNames(_cursor.getString(_cursorIndexOfActionsNames));
            _tmpUserToken.setDayMask((byte) (_cursor.getShort(_cursorIndexOfDayMask)));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTimeMask);
            _tmpUserToken.setTimeMask(__converters.toBigInteger(_tmp_1));
            _tmpUserToken.setUsersMax(_cursor.getInt(_cursorIndexOfUsersMax));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfStartDate);
            _tmpUserToken.setStartDate(__converters.toDateTime(_tmp_2));
            _tmpUserToken.setDurationHours(_cursor.getInt(_cursorIndexOfDurationHours));
            _tmpUserToken.setIdAdmin(_cursor.getInt(_cursorIndexOfIdAdmin));
            _tmpUserToken.setCloudId(_cursor.getInt(_cursorIndexOfCloudId));
          } else {
            _tmpUserToken = null;
          }
          _tmpSecurityData = new AirSecurityData();
          _tmpSecurityData.setLtk(_cursor.getBlob(_cursorIndexOfLtk));
          _tmpSecurityData.setSessionID(_cursor.getBlob(_cursorIndexOfSessionID));
          _tmpSecurityData.setSessionKey(_cursor.getBlob(_cursorIndexOfSessionKey));
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfKeyPair);
          _tmpSecurityData.setKeyPair(__converters.toKeyPair(_tmp_3));
          _tmpSecurityData.setUserID(_cursor.getInt(_cursorIndexOfUserID));
          _tmpSecurityData.setDeviceSerial(_cursor.getInt(_cursorIndexOfDeviceSerial));
          _tmpSecurityData.setLastCC(_cursor.getLong(_cursorIndexOfLastCC));
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfUserType);
          _tmpSecurityData.setUserType(__converters.toUserType(_tmp_4));
          _tmpSecurityData.setUserToken(_tmpUserToken);
        } else {
          _tmpSecurityData = null;
        }
        final AirSystemInfo _tmpSystemInfo;
        // System info is rebuilt only when one of its eight columns is non-NULL.
        if (!(_cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfMaxActions) && _cursor.isNull(_cursorIndexOfActionsClonedMask) && _cursor.isNull(_cursorIndexOfProductionDateEpoch) && _cursor.isNull(_cursorIndexOfProductionDate) && _cursor.isNull(_cursorIndexOfVersion) && _cursor.isNull(_cursorIndexOfSystemOptions) && _cursor.isNull(_cursorIndexOfDaylightSavingEnabled))) {
          _tmpSystemInfo = new AirSystemInfo();
          _tmpSystemInfo.setBattery(_cursor.getDouble(_cursorIndexOfBattery));
          _tmpSystemInfo.setMaxActions(_cursor.getInt(_cursorIndexOfMaxActions));
          _tmpSystemInfo.setActionsClonedMask(_cursor.getInt(_cursorIndexOfActionsClonedMask));
          _tmpSystemInfo.setProductionDateEpoch(_cursor.getInt(_cursorIndexOfProductionDateEpoch));
          final String _tmp_5;
          _tmp_5 = _cursor.getString(_cursorIndexOfProductionDate);
          _tmpSystemInfo.setProductionDate(__converters.toDateTime(_tmp_5));
          _tmpSystemInfo.setVersion(_cursor.getInt(_cursorIndexOfVersion));
          _tmpSystemInfo.setSystemOptions(_cursor.getInt(_cursorIndexOfSystemOptions));
          final boolean _tmp_6;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfDaylightSavingEnabled);
          _tmp_6 = _tmp_7 != 0;
          _tmpSystemInfo.setDaylightSavingEnabled(_tmp_6);
        } else {
          _tmpSystemInfo = null;
        }
        _item = new DeviceAir();
        _item.setCounter(_cursor.getInt(_cursorIndexOfCounter));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(__converters.toDeviceType(_tmp_8));
        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        final boolean _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfNeedDate) != 0;
        _item.setNeedDate(_tmp_9);
        final boolean _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfNeedPin) != 0;
        _item.setNeedPin(_tmp_10);
        _item.setSerial(_cursor.getInt(_cursorIndexOfSerial));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        final String _tmp_11;
        _tmp_11 = _cursor.getString(_cursorIndexOfActions);
        _item.setActions(__converters.toActionList(_tmp_11));
        _item.setSecurityData(_tmpSecurityData);
        _item.setSystemInfo(_tmpSystemInfo);
        // Each finished item is added in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and statement are released after the whole list is built, or when mapping
      // throws partway.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the number of rows in the table.
   */
  @Override
  public int count() {
    // An aggregate query always produces exactly one row, holding 0 for an empty table.
    final String _sql = "SELECT count(*) FROM DeviceAir";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The fallback to 0 covers a cursor with no row, although the aggregate normally supplies
      // one.
      if (_cursor.moveToFirst()) {
        // The count is the only column, so it is read from index 0 rather than by name.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement returned on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
