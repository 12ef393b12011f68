/*
 * Implements the Room database that stores share tokens in one table, AirShareToken.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and validates that
 * table against a fixed column layout, then passes it as the callback to the configured SQLite
 * helper factory. createInvalidationTracker registers the same table so observers hear of writes,
 * clearAllTables empties it, and dao lazily builds one BaseTokenDao_Impl shared by every caller of
 * this database. The CREATE statement, the validation columns and the identity hash must change
 * together, or opening an existing file fails validation.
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

public final class AppTokenDatabase_Impl extends AppTokenDatabase {
  /**
   * Volatile so that the unlocked first check in dao sees a fully built instance published by
   * another thread.
   */
  private volatile BaseTokenDao _baseTokenDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 given to the delegate is the schema version Room compares with the file's stored
    // version to choose create, migrate or destructive rebuild; the two hashes passed at the end
    // of this call are checked against room_master_table on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names and types here must match both onValidateSchema and the insert statement in
        // BaseTokenDao_Impl; tokenId is the sole primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AirShareToken` (`shareType` INTEGER, `tokenId` INTEGER NOT NULL, `tokenName` TEXT, `tokenSerial` INTEGER NOT NULL, `actionMask` INTEGER NOT NULL, `actionsNames` TEXT, `dayMask` INTEGER NOT NULL, `timeMask` TEXT, `usersMax` INTEGER NOT NULL, `startDate` TEXT, `durationHours` INTEGER NOT NULL, `idAdmin` INTEGER NOT NULL, `cloudId` INTEGER NOT NULL, PRIMARY KEY(`tokenId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in the fixed row with id 42, which Room reads back on later
        // opens to detect a schema that no longer matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c374732482b56e537ada626832c46cae')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; each registered callback then receives
        // onDestructiveMigration with the same handle.
        _db.execSQL("DROP TABLE IF EXISTS `AirShareToken`");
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
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and invalidation tracking is set up before any callback runs, so
        // callbacks see an initialised database.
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
        // Drops Room's FTS content-sync triggers, if any exist, before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes name, SQL type, not-null flag, primary-key position (0 for none, 1 for
        // tokenId) and default value; the nullable columns are the TEXT ones plus shareType.
        final HashMap<String, TableInfo.Column> _columnsAirShareToken = new HashMap<String, TableInfo.Column>(13);
        _columnsAirShareToken.put("shareType", new TableInfo.Column("shareType", "INTEGER", false, 0, null, 1));
        _columnsAirShareToken.put("tokenId", new TableInfo.Column("tokenId", "INTEGER", true, 1, null, 1));
        _columnsAirShareToken.put("tokenName", new TableInfo.Column("tokenName", "TEXT", false, 0, null, 1));
        _columnsAirShareToken.put("tokenSerial", new TableInfo.Column("tokenSerial", "INTEGER", true, 0, null, 1));
        _columnsAirShareToken.put("actionMask", new TableInfo.Column("actionMask", "INTEGER", true, 0, null, 1));
        _columnsAirShareToken.put("actionsNames", new TableInfo.Column("actionsNames", "TEXT", false, 0, null, 1));
        _columnsAirShareToken.put("dayMask", new TableInfo.Column("dayMask", "INTEGER", true, 0, null, 1));
        _columnsAirShareToken.put("timeMask", new TableInfo.Column("timeMask", "TEXT", false, 0, null, 1));
        _columnsAirShareToken.put("usersMax", new TableInfo.Column("usersMax", "INTEGER", true, 0, null, 1));
        _columnsAirShareToken.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, 1));
        _columnsAirShareToken.put("durationHours", new TableInfo.Column("durationHours", "INTEGER", true, 0, null, 1));
        _columnsAirShareToken.put("idAdmin", new TableInfo.Column("idAdmin", "INTEGER", true, 0, null, 1));
        _columnsAirShareToken.put("cloudId", new TableInfo.Column("cloudId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAirShareToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAirShareToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAirShareToken = new TableInfo("AirShareToken", _columnsAirShareToken, _foreignKeysAirShareToken, _indicesAirShareToken);
        // Reads the real table from the file; any difference in columns, foreign keys or indices
        // fails equals, and the result then carries both layouts, which Room turns into a failure
        // to open.
        final TableInfo _existingAirShareToken = TableInfo.read(_db, "AirShareToken");
        if (!_infoAirShareToken.equals(_existingAirShareToken)) {
          return new RoomOpenHelper.ValidationResult(false, "AirShareToken(biz.bradavel.air4home.and.model.AirShareToken).\n"
                  + " Expected:\n" + _infoAirShareToken + "\n"
                  + " Found:\n" + _existingAirShareToken);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c374732482b56e537ada626832c46cae", "768d2f59bdd0487491f5ea044bf33031");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so the tracker watches AirShareToken alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AirShareToken");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, checkpoint and VACUUM below run
    // synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The delete runs in a transaction so that endTransaction commits it before the cleanup
      // steps in finally.
      _db.execSQL("DELETE FROM `AirShareToken`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves pending pages into the main file before VACUUM compacts it;
      // VACUUM is skipped while an outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BaseTokenDao dao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two racing threads from each creating an instance.
    if (_baseTokenDao != null) {
      return _baseTokenDao;
    } else {
      synchronized(this) {
        if(_baseTokenDao == null) {
          _baseTokenDao = new BaseTokenDao_Impl(this);
        }
        return _baseTokenDao;
      }
    }
  }
}
