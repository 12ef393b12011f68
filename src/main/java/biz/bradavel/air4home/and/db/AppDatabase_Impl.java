/*
 * Implements AppDatabase on the Room runtime. It builds the SQLite open helper with a delegate
 * that creates, drops, opens and validates the single DeviceAir table, sets up change tracking for
 * that table, clears its rows, and hands out one shared DAO. createOpenHelper passes that delegate
 * to the factory from the caller's configuration, so the delegate methods run when the database
 * file is created, opened or migrated. The identity hash written at creation is the value the
 * helper checks on later opens. The validation step compares the live table with the expected
 * column list and fails, giving both descriptions, on any difference.
 */
package biz.bradavel.air4home.and.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO assigned inside the synchronized block in dao() is fully visible to
  // threads that read it without taking the lock.
  private volatile BaseDeviceDao _baseDeviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper
            _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // serial is the primary key, so each stored row has a distinct serial; the six NOT NULL
        // columns here are the same six that are validated below with notNull set to true, and
        // every other column accepts NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceAir` (`counter` INTEGER NOT NULL, `deviceType` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `needDate` INTEGER NOT NULL, `needPin` INTEGER NOT NULL, `serial` INTEGER NOT NULL, `name` TEXT, `address` TEXT, `actions` TEXT, `ltk` BLOB, `sessionID` BLOB, `sessionKey` BLOB, `keyPair` TEXT, `userID` INTEGER, `deviceSerial` INTEGER, `lastCC` INTEGER, `userType` INTEGER, `shareType` INTEGER, `tokenId` INTEGER, `tokenName` TEXT, `tokenSerial` INTEGER, `actionMask` INTEGER, `actionsNames` TEXT, `dayMask` INTEGER, `timeMask` TEXT, `usersMax` INTEGER, `startDate` TEXT, `durationHours` INTEGER, `idAdmin` INTEGER, `cloudId` INTEGER, `battery` REAL, `maxActions` INTEGER, `actionsClonedMask` INTEGER, `productionDateEpoch` INTEGER, `productionDate` TEXT, `version` INTEGER, `systemOptions` INTEGER, `daylightSavingEnabled` INTEGER, PRIMARY KEY(`serial`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps the master table at one row even if creation runs
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a152a1daf3e8b1661a005f6e8fd0e5c7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table is dropped first and each registered callback is then told of the destructive
        // migration, so callbacks run after the data is gone.
        _db.execSQL("DROP TABLE IF EXISTS `DeviceAir`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run in registration order, after the table has been created.
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set before user callbacks run, so a
        // callback that queries through Room finds them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 39 matches the 39 columns listed below; in each Column the fourth
        // argument is the position in the primary key (1 for serial, 0 for the rest) and the last
        // marks the column as declared by the entity.
        final HashMap<String, TableInfo.Column> _columnsDeviceAir = new HashMap<String, TableInfo.Column>(39);
        _columnsDeviceAir.put("counter", new TableInfo.Column("counter", "INTEGER", true, 0, null, 1));
        _columnsDeviceAir.put("deviceType", new TableInfo.Column("deviceType", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsDeviceAir.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsDeviceAir.put("needDate", new TableInfo.Column("needDate", "INTEGER", true, 0, null, 1));
        _columnsDeviceAir.put("needPin", new TableInfo.Column("needPin", "INTEGER", true, 0, null, 1));
        _columnsDeviceAir.put("serial", new TableInfo.Column("serial", "INTEGER", true, 1, null, 1));
        _columnsDeviceAir.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("actions", new TableInfo.Column("actions", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("ltk", new TableInfo.Column("ltk", "BLOB", false, 0, null, 1));
        _columnsDeviceAir.put("sessionID", new TableInfo.Column("sessionID", "BLOB", false, 0, null, 1));
        _columnsDeviceAir.put("sessionKey", new TableInfo.Column("sessionKey", "BLOB", false, 0, null, 1));
        _columnsDeviceAir.put("keyPair", new TableInfo.Column("keyPair", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("userID", new TableInfo.Column("userID", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("deviceSerial", new TableInfo.Column("deviceSerial", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("lastCC", new TableInfo.Column("lastCC", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("userType", new TableInfo.Column("userType", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("shareType", new TableInfo.Column("shareType", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("tokenId", new TableInfo.Column("tokenId", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("tokenName", new TableInfo.Column("tokenName", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("tokenSerial", new TableInfo.Column("tokenSerial", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("actionMask", new TableInfo.Column("actionMask", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("actionsNames", new TableInfo.Column("actionsNames", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("dayMask", new TableInfo.Column("dayMask", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("timeMask", new TableInfo.Column("timeMask", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("usersMax", new TableInfo.Column("usersMax", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("durationHours", new TableInfo.Column("durationHours", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("idAdmin", new TableInfo.Column("idAdmin", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("cloudId", new TableInfo.Column("cloudId", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("battery", new TableInfo.Column("battery", "REAL", false, 0, null, 1));
        _columnsDeviceAir.put("maxActions", new TableInfo.Column("maxActions", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("actionsClonedMask", new TableInfo.Column("actionsClonedMask", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("productionDateEpoch", new TableInfo.Column("productionDateEpoch", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("productionDate", new TableInfo.Column("productionDate", "TEXT", false, 0, null, 1));
        _columnsDeviceAir.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("systemOptions", new TableInfo.Column("systemOptions", "INTEGER", false, 0, null, 1));
        _columnsDeviceAir.put("daylightSavingEnabled", new TableInfo.Column("daylightSavingEnabled", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceAir = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceAir = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceAir = new TableInfo("DeviceAir", _columnsDeviceAir, _foreignKeysDeviceAir, _indicesDeviceAir);
        // TableInfo.read describes the table as it exists on disk; a missing table, or any
        // difference in column type, nullability or key position, makes the equality check fail.
        final TableInfo _existingDeviceAir = TableInfo.read(_db, "DeviceAir");
        if (! _infoDeviceAir.equals(_existingDeviceAir)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceAir(biz.bradavel.air4home.and.model.DeviceAir).\n"
                  + " Expected:\n" + _infoDeviceAir + "\n"
                  + " Found:\n" + _existingDeviceAir);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a152a1daf3e8b1661a005f6e8fd0e5c7", "8f3dd2ed90122d0f1094a066b30701a9");
    // The file name and the SQLite helper factory both come from the caller's configuration, and
    // the callback above is attached to the resulting helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty and only DeviceAir is watched
    // for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DeviceAir");
  }

  @Override
  public void clearAllTables() {
    // Calls from the main thread are rejected because the delete, checkpoint and VACUUM below all
    // do disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Running the delete in a transaction makes the clear all-or-nothing: if it throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DeviceAir`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint moves logged changes into the main file before VACUUM compacts it;
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BaseDeviceDao dao() {
    // The fast path returns without locking; the check inside the lock ensures that only one
    // BaseDeviceDao_Impl is built when several threads call at once.
    if (_baseDeviceDao != null) {
      return _baseDeviceDao;
    } else {
      synchronized(this) {
        if(_baseDeviceDao == null) {
          _baseDeviceDao = new BaseDeviceDao_Impl(this);
        }
        return _baseDeviceDao;
      }
    }
  }
}
