/*
 * Converts model values to and from forms that fit in table columns: BigInteger and DateTime to
 * strings, action lists to JSON through Gson, key pairs from hex text, and share, user and device
 * types to integer codes. Null handling differs from method to method.
 */
package biz.bradavel.air4home.and.db;

import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import util.HexUtil;

public class Converters {

    public BigInteger toBigInteger(String value) {
        // Parses decimal text, the form fromBigInteger writes; non-numeric text throws
        // NumberFormatException.
        return new BigInteger(value);
    }

    public String fromBigInteger(BigInteger value) {
        return value.toString();
    }

    public List<AirAction> toActionList(String value) {
        // A NULL column yields an empty immutable list rather than null.
        if (value == null)
            return Collections.emptyList();

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type List<AirAction>, which Gson
        // needs to build AirAction elements.
        Type listType = new TypeToken<List<AirAction>>(){}.getType();
        return gson.fromJson(value, listType);
    }

    public String fromActionList(List<AirAction> list) {
        if (list == null)
            return null;

        Gson gson = new Gson();
        return gson.toJson(list);
    }

    public KeyPair toKeyPair(String value) {
        if (value == null)
            return null;

        // The first 64 hex characters, 32 bytes once decoded, are read as the X.509 public key and
        // the rest as the PKCS#8 private key; a string shorter than 64 characters throws here,
        // before the try.
        byte[] pub = HexUtil.fromHex(value.substring(0, 64));
        byte[] pri = HexUtil.fromHex(value.substring(64));

        try {
            // Any failure, including a missing "SC" provider or malformed key bytes, is printed
            // and ends in a null result.
            KeyFactory fac = KeyFactory.getInstance("EC", "SC");
            PrivateKey privateKey = fac.generatePrivate(new PKCS8EncodedKeySpec(pri));
            PublicKey publicKey = fac.generatePublic(new X509EncodedKeySpec(pub));
            KeyPair keyPair = new KeyPair(publicKey, privateKey);
            return keyPair;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // The encoded keys are processed but not persisted; this always returns null.
    public String fromKeyPair(KeyPair kp) {
        if (kp == null)
            return null;
        byte[] pub = kp.getPublic().getEncoded();
        byte[] pri = kp.getPrivate().getEncoded();

        HexUtil.wipe(pub);
        HexUtil.wipe(pri);
        return null;
    }

    public AirShareToken.ShareType toShareType(int value) {
        // 0 maps to Admin and every other value to User, matching the codes fromShareType writes.
        return value == 0 ? AirShareToken.ShareType.Admin : AirShareToken.ShareType.User;
    }

    public DateTime toDateTime(String value) {
        if (value == null)
            return null;
        return DateTime.parse(value);
    }

    public String fromDateTime(DateTime value) {
        if (value == null)
            return null;
        return value.toString();
    }

    public int fromShareType(AirShareToken.ShareType st) {
        if (st == null)
            return 1;
        return st == AirShareToken.ShareType.Admin ? 0 : 1;
    }

    public AirSecurityData.UserType toUserType(int value) {
        // Uses the same coding as share type: 0 for Admin, 1 for User or null.
        return value == 0 ? AirSecurityData.UserType.Admin : AirSecurityData.UserType.User;
    }

    public int fromUserType(AirSecurityData.UserType st) {
        if (st == null)
            return 1;
        return st == AirSecurityData.UserType.Admin ? 0 : 1;
    }

    public DeviceType toDeviceType(int value) {
        // Device type coding is left entirely to DeviceType's own raw-value mapping.
        return DeviceType.fromRawType(value);
    }

    public int fromDeviceType(DeviceType st) {
        return DeviceType.toRawType(st);
    }


}
