package biz.bradavel.air4home.and.helper;

import static org.junit.Assert.assertEquals;

import java.security.interfaces.ECPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityHelperTest {

    /** A coordinate with a leading zero byte (1 key in ~128) is still sent as 32 bytes. */
    @Test
    public void publicKeyWithShortCoordinateEncodesTo64BytesAndParsesBack() throws Exception {
        if (SecurityHelper.getInstance() == null) SecurityHelper.init();
        SecurityHelper sh = SecurityHelper.getInstance();
        ECPublicKey key;
        do {
            key = (ECPublicKey) sh.generateKeyPair().getPublic();
        } while (key.getW().getAffineX().bitLength() > 248 && key.getW().getAffineY().bitLength() > 248);
        byte[] encoded = sh.encodePublicKey(key);
        assertEquals(64, encoded.length);
        ECPublicKey parsed = (ECPublicKey) sh.parsePublicKey(encoded);
        assertEquals(key.getW(), parsed.getW());
    }
}
