/*
 * Declares a Room database whose single accessor returns the device DAO.
 */
package biz.bradavel.air4home.and.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract BaseDeviceDao dao();
}
