/*
 * Declares a Room database whose single accessor returns the token DAO.
 */
package biz.bradavel.air4home.and.db;

import androidx.room.RoomDatabase;

public abstract class AppTokenDatabase extends RoomDatabase {
    public abstract BaseTokenDao dao();
}
