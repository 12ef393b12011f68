/*
 * Declares storage operations for DeviceAir records: insert, delete, a count, lookups by serial or
 * address, and a full listing.
 */
package biz.bradavel.air4home.and.db;

import biz.bradavel.air4home.and.model.DeviceAir;

import java.util.List;

public interface BaseDeviceDao {
    void insert(DeviceAir deviceAir);

    void delete(DeviceAir deviceAir);

    int count();

    DeviceAir getBySerial(int serial);

    DeviceAir getByAddress(String address);

    List<DeviceAir> getAll();
}
