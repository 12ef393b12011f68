/*
 * Maps the two device models to raw type codes and back; the codes are the characters '1' and '2'
 * widened to int.
 */
package biz.bradavel.air4home.and.db;

public enum DeviceType {
    Air4HomeBasic,
    Air4HomePro;

    public static final int DEVICE_TYPE_AIR4HOME_BASIC = '1';
    public static final int DEVICE_TYPE_AIR4HOME_PRO = '2';

    /**
     * Any other raw code gives null.
     */
    public static DeviceType fromRawType(int rawType) {
        if (rawType == DEVICE_TYPE_AIR4HOME_BASIC) {
            return Air4HomeBasic;
        }
        if (rawType == DEVICE_TYPE_AIR4HOME_PRO) {
            return Air4HomePro;
        }
        return null;
    }

    /**
     * Null gives 0.
     */
    public static int toRawType(DeviceType deviceType) {
        if (deviceType == Air4HomeBasic)
            return DEVICE_TYPE_AIR4HOME_BASIC;
        if (deviceType == Air4HomePro)
            return DEVICE_TYPE_AIR4HOME_PRO;
        return 0;
    }
}
