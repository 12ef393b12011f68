/*
 * Models a share token for one device, identified by its serial. It carries the share type, an id,
 * allowed actions and days, a 48-bit time mask, a user limit, an admin id, and a validity window
 * given as a start date plus a number of hours. Tokens are read from raw bytes by fromByteArray,
 * or from a CloudShare whose hex data goes through the same parser. toByteArray asks
 * SecurityHelper to build the bytes from the ltk of the stored device with the same serial.
 * Equality compares token id, serial and admin id.
 */
package biz.bradavel.air4home.and.model;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.SecurityHelper;

import it.app3.android.ut.adapter.AbstractModel;

import java.math.BigInteger;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import logging.Logger;

import org.joda.time.DateTime;

import util.HexUtil;

public class AirShareToken extends AbstractModel {

    //region Initialization
    public AirShareToken() {
    }

    public AirShareToken(ShareType shareType, int tokenId, int idAdmin, int tokenSerial) {
        this.shareType = shareType;
        this.tokenId = tokenId;
        this.idAdmin = idAdmin;
        this.tokenSerial = tokenSerial;
    }

    public AirShareToken(ShareType shareType,int tokenId, String tokenName, int tokenSerial,
            byte actionMask, String actionsNames, byte dayMask, BigInteger timeMask, int usersMax,
            DateTime startDate, int durationHours, int idAdmin) {
        this.shareType = shareType;
        this.tokenId = tokenId;
        this.tokenName = tokenName;
        this.tokenSerial = tokenSerial;
        this.actionMask = actionMask;
        this.actionsNames = actionsNames;
        this.dayMask = dayMask;
        this.timeMask = timeMask;
        this.usersMax = usersMax;
        this.startDate = startDate;
        this.durationHours = durationHours;
        this.idAdmin = idAdmin;
    }
    //endregion

    //region Instance Variables
    protected int cloudId = -1;
    /**
     * fromByteArray maps byte 24 to this type: 0 gives User, and any other value gives Admin.
     */
    public enum ShareType {
        User, Admin
    }

    protected ShareType shareType;
    protected int tokenId;
    protected String tokenName;
    protected int tokenSerial;
    protected byte actionMask;
    protected String actionsNames;
    protected byte dayMask;
    protected BigInteger timeMask;
    protected int usersMax;
    protected DateTime startDate;
    protected int durationHours;
    protected int idAdmin;
    //endregion

    //region Getter and Setter methods
    public int getCloudId() {
        return  cloudId;
    }

    public void setCloudId(int mCloudId) {
        this.cloudId = mCloudId;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public int getTokenId() {
        return tokenId;
    }

    public void setTokenId(int tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public int getTokenSerial() {
        return tokenSerial;
    }

    public void setTokenSerial(int tokenSerial) {
        this.tokenSerial = tokenSerial;
    }

    public byte getActionMask() {
        return actionMask;
    }

    public void setActionMask(byte actionMask) {
        this.actionMask = actionMask;
    }

    public String getActionsNames() {
        return actionsNames;
    }

    public void setActionsNames(String actionsNames) {
        this.actionsNames = actionsNames;
    }

    public byte getDayMask() {
        return dayMask;
    }

    public void setDayMask(byte dayMask) {
        this.dayMask = dayMask;
    }

    public BigInteger getTimeMask() {
        return timeMask;
    }

    public void setTimeMask(BigInteger timeMask) {
        this.timeMask = timeMask;
    }

    public int getUsersMax() {
        return usersMax;
    }

    public void setUsersMax(int usersMax) {
        this.usersMax = usersMax;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public int getDurationHours() {
        return durationHours;
    }

    public void setDurationHours(int durationHours) {
        this.durationHours = durationHours;
    }

    public int getIdAdmin() {
        return idAdmin;
    }

    public void setIdAdmin(int idAdmin) {
        this.idAdmin = idAdmin;
    }
    //endregion

    @Override
    public String toString() {
        return "AirShareToken{" +
                "tokenId=" + tokenId +
                ", tokenName=" + tokenName +
                ", mSystemInfoSerial=" + tokenSerial +
                ", actionMask=" + actionMask +
                ", actionsNames=" + actionsNames +
                ", dayMask=" + dayMask +
                ", timeMask=" + timeMask +
                ", usersMax=" + usersMax +
                ", startDate=" + startDate +
                ", durationHours=" + durationHours +
                '}';
    }

    //region Special getter methods

    public DateTime getExpirationDate() {
        // Requires a start date. A start at 08:00 with 36 hours expires at 20:00 the next day.
        return startDate.plusHours(durationHours);
    }

    public static int generateId() {
        // Two random bytes form a 16-bit value, with id[1] as the high byte. For example, 0x12 and
        // (byte)0xF0 give 0x12F0 = 4848. A negative id[1] such as (byte)0x80 gives 0x8000 = 32768
        // after the mask.
        Random rnd = new Random();
        byte[] id = new byte[2];
        rnd.nextBytes(id);
        // The low byte is masked so its sign doesn't fill the high byte; the result is in 0..65535.
        return (id[1] << 8 | id[0] & 0xff) & 0xffff;
    }
    //endregion

    //region Utility methods
    @Override
    public boolean equals(Object o) {

        // Cloud id, name and masks are not compared, so a cloud copy equals the local token with
        // the same id, serial and admin id.
        if (o instanceof AirShareToken) {
            AirShareToken token = (AirShareToken) o;
            return token.getTokenId() == getTokenId() && token.getTokenSerial() == getTokenSerial()
                    && token.getIdAdmin() == getIdAdmin();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant keeps equal tokens on equal hash codes, and every token shares one hash
        // bucket.
        return 0;
    }

    //endregion

    //region Static mthods


    public static AirShareToken fromCloudShare(CloudShare cloudShare) {
        // Any failure while decoding, such as bad hex or data shorter than the layout, prints the
        // stack trace and returns null, so callers must handle null.
        try {

            byte[] b = HexUtil.fromHex(cloudShare.getData());
            AirShareToken share= fromByteArray(b);
            // Replaces the "token" placeholder set by fromByteArray and records the cloud id.
            share.setTokenName(cloudShare.mName);
            share.setCloudId(cloudShare.mId);
            return share;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static AirShareToken fromByteArray(byte[] array) {

            // Layout read here: bytes 1–2 token id, 3–6 device serial, 7 action mask, 8 day mask,
            // 11–16 time mask, 17 user limit, 18–21 start in seconds, 22–23 hours, 24 type, 25–26
            // admin id. Multi-byte fields are little-endian. Bytes 0, 9 and 10 are not read, and
            // the array needs at least 27 bytes.
            ShareType type=(array[24]==0x00)?ShareType.User:ShareType.Admin;
            byte actionMask=array[7];
            byte dayMask=array[8];

            byte[] time= {       array[16],array[15],array[14],array[13],array[12],array[11]};
            // The 48-bit time mask is built from the hex text of bytes 16 down to 11 (little-endian).
            BigInteger timeMask=new BigInteger("00"+ HexUtil.toHex(time),16);

            byte maxUser=array[17];
            // Assembled as a signed int of seconds. It is widened to long before the
            // multiplication by 1000, because a value such as 1610612736 (bytes 00 00 00 60) times
            // 1000 would overflow an int.
            int epoch = (array[18] & 0xff ) |  (array[19] & 0xff )<<8 |  (array[20] & 0xff)<<16|  (array[21] & 0xff)<<24;
            DateTime start=new DateTime((long)epoch*1000L);
            // For example, bytes 0x30, 0x00 give 48 hours.
            int hours = (array[22] & 0xff ) |  (array[23] & 0xff )<<8 ;

        int tokenId = (array[1] & 0xff ) |  (array[2] & 0xff )<<8 ;
        int idAdmin = (array[25] & 0xff ) |  (array[26] & 0xff )<<8 ;

        int deviceId = (array[3] & 0xff ) |  (array[4] & 0xff )<<8 |
                       (array[5] & 0xff )<<16 |
                       (array[6] & 0xff )<<24 ;

            // The name and the action names are filled with placeholders; fromCloudShare
            // overwrites the name.
            return new AirShareToken(type,tokenId,"token",deviceId,actionMask,"",dayMask,timeMask,maxUser,start,hours,idAdmin);
    }

    public byte[] toByteArray() {
        // A device with this serial, with its security data set, must be in DeviceStore for the
        // ltk lookup below.
        DeviceAir d=DeviceStore.get().getBySerial(this.tokenSerial);
        Date date = new Date();

        // getOffset at the current instant includes daylight saving. It is converted from
        // milliseconds to hours.
        double  tzOffset =(double) TimeZone.getDefault().getOffset(date.getTime());
        tzOffset=tzOffset/1000D/3600D;

        Logger.debug("TOKEN","timezone: "+tzOffset);
        // offset in hours shifted by 20 and scaled to hundredths
        int  tzOffsetInt= (int)((tzOffset+20D)*100D);
        Logger.debug("TOKEN","timezoneOff: "+tzOffsetInt);
        byte[] data;

        // A User token carries every field. Any other share type, including null, builds an
        // extended token from id, serial, admin id and user limit only.
        if(this.shareType == ShareType.User)
        {
            data = SecurityHelper.getInstance().createDeviceToken(d.getSecurityData().getLtk(),this.tokenId,this.tokenSerial,this.actionMask,this.dayMask,tzOffsetInt,this.timeMask, (byte)this.usersMax,this.startDate,this.durationHours,this.idAdmin);
        }else{
            data = SecurityHelper.getInstance().createExtendedToken(d.getSecurityData().getLtk(),this.tokenId,this.tokenSerial,this.idAdmin, (byte)this.usersMax);
        }


        return data;
    }
    //endregion
}
