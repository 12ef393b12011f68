/*
 * Declares token storage operations: insert, delete, count, lookup by id, all tokens, and every
 * token for one serial.
 */
package biz.bradavel.air4home.and.db;

import biz.bradavel.air4home.and.model.AirShareToken;

import java.util.List;

public interface BaseTokenDao {
    void insert(AirShareToken token);

    void delete(AirShareToken token);

    int count();

    AirShareToken get(int id);

    List<AirShareToken> getAll();

    List<AirShareToken> getBySerial(int serial);

}
