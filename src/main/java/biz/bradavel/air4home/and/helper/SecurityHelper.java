/*
 * Builds and checks the byte frames and tokens of a secure device protocol: AES-CCM with a 6-byte
 * tag, SHA-256 key derivation, ECDH on secp256r1, and a 32-bit message counter kept in
 * AirSecurityData. buildSecureMessage goes through encryptMessage and then aesCcmEncrypt, and
 * decryptMessage goes through decryptPayload and then aesCcmDecrypt. Both paths build the nonce
 * and AAD the same way from the session id, user id, counter and message type. The three token
 * builders lay out a fixed little-endian record and append a MAC from deriveMacKey and computeMac.
 * Most methods print any exception and return null rather than throwing.
 */
package biz.bradavel.air4home.and.helper;

import biz.bradavel.air4home.and.model.AirSecurityData;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

import logging.Logger;
import util.HexUtil;

public class SecurityHelper {
	protected static final String TAG = SecurityHelper.class.getSimpleName();

	/**
	 * tokenType is written into byte 0 of extended and device tokens, and protocolVersion into
	 * byte 0 of createTokenData tokens; both are public and mutable, so changing them changes
	 * every token built afterwards.
	 */
	public static byte tokenType = 0x00;
	public static byte protocolVersion = 0x01;

	////////////////////////////////
	// singleton

	protected static SecurityHelper instance;

	/**
	 * Init the helper
	 */
	public static void init () {
		// Each call replaces the singleton, and getInstance returns null until init has run;
		// decryptMessage and buildSecureMessage call through getInstance, so init must come first.
		// The class has no instance fields, so any instance gives the same results.
		instance = new SecurityHelper();
		getInstance();
	}

	/**
	 * Default constructor
	 */
	private SecurityHelper () { }

	/**
	 * Get the helper instance
	 *
	 * @return the helper instance
	 */
	public static SecurityHelper getInstance () {
		return instance;
	}

	////////////////////////////////
	// functions

	public byte[] encryptToken (byte[] dataBytes, byte[] keyBytes) {
		Logger.d(TAG, "token: " + HexUtil.bytesToHex(dataBytes));
		// Uses an all-zero 12-byte nonce and an all-zero 7-byte AAD, so the result is the
		// ciphertext followed by the 6-byte tag.
		byte[] iv = new byte[12];
		byte[] aad = new byte[7];
		byte[] chiper = aesCcmEncrypt(keyBytes, iv, dataBytes, aad);
		Logger.d(TAG, "tokenChiper: " + HexUtil.bytesToHex(chiper));
		return chiper;
	}

	public byte[] sha256Truncated(byte[] data, int len) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			byte[] hash = messageDigest.digest(data);
			byte[] truncated = new byte[len];
			// len must be at most 32, the SHA-256 length; a larger value throws inside the try and
			// the method returns null. derivePinKey asks for all 32 bytes.
			System.arraycopy(hash, 0, truncated, 0, len);
			return truncated;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	public byte[] deriveKey16 (byte[] data) {
		try {
			return sha256Truncated(data, 16);
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	public byte[] ecdhSecret (PublicKey external, PrivateKey internal) {
		try {
			// Returns the raw ECDH shared secret from the SC provider without hashing it; any
			// failure is printed and gives null.
			KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH","SC");
			keyAgreement.init(internal);
			keyAgreement.doPhase(external, true);
			byte[] secret = keyAgreement.generateSecret();
			return secret;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	public byte[] decryptPayload (AirSecurityData airSecurityData, byte[] payload, byte msgType, long cc) {
		byte[] iv = new byte[12];
		byte[] aad = new byte[7];
		// The session id must hold at least 8 bytes, and only those first 8 form the nonce prefix.
		System.arraycopy(airSecurityData.getSessionID(),0,iv, 0,8);
		// copy cc
		iv[8] = (byte) (cc & 0xFF);
		iv[9] = (byte) ((cc >> 8) & 0xFF);
		iv[10] = (byte) ((cc >> 16) & 0xFF);
		iv[11] = (byte) ((cc >> 24) & 0xFF);
		Logger.d(TAG, "IV: " + HexUtil.bytesToHex(iv));

		// AAD layout is user id (2 bytes LE), the same 4 counter bytes as the nonce, then msgType;
		// it must match encryptMessage byte for byte or the tag check fails.
		aad[0] = (byte) (airSecurityData.getUserID() & 0xFF);
		aad[1] = (byte) ((airSecurityData.getUserID() >> 8) & 0xFF);
		aad[2] = iv[8]; aad[3] = iv[9]; aad[4] = iv[10]; aad[5] = iv[11];
		aad[6] = (byte) (msgType & 0xFF);
		Logger.d(TAG, "AAD: " + HexUtil.bytesToHex(aad));

		Logger.d(TAG, "chiper: " + HexUtil.bytesToHex(payload));
		byte[] plainData = aesCcmDecrypt(airSecurityData.getSessionKey(), iv, payload, aad);
		return plainData;
	}

	public byte[] aesCcmDecrypt (byte[] keyBytes, byte[] ivBytes, byte[] dataBytes, byte[] aad) {
		try {

			SecretKey key = new SecretKeySpec(keyBytes, 0, 	keyBytes.length, "AES");
			Cipher aesCCMCipher = Cipher.getInstance("AES/CCM/NoPadding","SC");
			// The 48-bit tag length means the input must end with a 6-byte tag; GCMParameterSpec
			// only carries the tag length and nonce to the CCM cipher.
			aesCCMCipher.init(Cipher.DECRYPT_MODE, key,
					new GCMParameterSpec( 48, ivBytes, 0, ivBytes.length));
			aesCCMCipher.updateAAD(aad);
			if (dataBytes == null) {
				byte[] result = aesCCMCipher.doFinal();
				return result;
			}
			byte[] result = aesCCMCipher.doFinal(dataBytes);
			return result;
		}
		catch (Exception e) { e.printStackTrace(); }
		// Every failure, a tag mismatch included, ends here as null; decryptMessage turns null
		// into AEADBadTagException.
		return null;
	}



	/**
	 * Non-static inner class, thrown by decryptMessage when a received counter is not above the
	 * stored one.
	 */
	public class WrongCCException extends Exception {}



	public  byte[] decryptMessage (byte[] data, AirSecurityData airSecurityData) throws WrongCCException, AEADBadTagException {
		byte msgType = data[0];
		// The frame is [msgType][ciphertext+tag][userID 2][cc 4], as buildSecureMessage writes it.
		// The counter is read little-endian from the last 4 bytes, and the masks undo the sign
		// extension of the byte casts: trailing bytes 02 01 00 00 give 258.
		long cc = ((long) data[data.length - 4] & 0xFFL) | (((long) data[data.length - 3] << 8) & 0xFF00L)
				| (((long) data[data.length - 2] << 16) & 0x00FF0000L) |  (((long) data[data.length - 1] << 24) & 0xFF000000L);
		Logger.d(TAG, "received cc: " + cc);
		Logger.d(TAG, "last cc: " + airSecurityData.getLastCC());
		// Equal or older counters are rejected before any decryption. lastCC is the same field
		// buildSecureMessage advances, so sending and receiving share one counter.
		if (cc <= airSecurityData.getLastCC()) {
			Logger.warn(TAG, "cc invalid");
			throw new	WrongCCException();
		}
		// Drops the type byte and the 6 trailing user id and counter bytes; data shorter than 7
		// bytes gives a negative length and throws.
		byte[] payloadData = new byte[data.length - 7];
		System.arraycopy(data,1, payloadData, 0, data.length - 7);
		byte[] result = getInstance().decryptPayload(airSecurityData, payloadData, msgType, cc);
		if (result == null) throw new AEADBadTagException();
		// lastCC moves only after a successful decrypt, so a frame that fails authentication
		// leaves the counter unchanged.
		airSecurityData.setLastCC(cc);
		// The result is msgType followed by the plaintext.
		byte[] finalResult = new byte[1 + result.length];
		finalResult[0] = msgType;
		System.arraycopy(result,0 , finalResult, 1, result.length);
		return finalResult;
	}


	public byte[] encryptMessage (AirSecurityData airSecurityData, byte[] payload, byte msgType, long cc) {
		byte[] iv = new byte[12];
		byte[] aad = new byte[7];
		// Nonce and AAD are built exactly as in decryptPayload, so a frame from here decrypts
		// there with the same counter.
		System.arraycopy(airSecurityData.getSessionID(),0,iv, 0,8);
		// copy cc
		iv[8] = (byte) (cc & 0xFF);
		iv[9] = (byte) ((cc >> 8) & 0xFF);
		iv[10] = (byte) ((cc >> 16) & 0xFF);
		iv[11] = (byte) ((cc >> 24) & 0xFF);
		Logger.d(TAG, "IV: " + HexUtil.bytesToHex(iv));

		aad[0] = (byte) (airSecurityData.getUserID() & 0xFF);
		aad[1] = (byte) ((airSecurityData.getUserID() >> 8) & 0xFF);
		aad[2] = iv[8]; aad[3] = iv[9]; aad[4] = iv[10]; aad[5] = iv[11];
		aad[6] = (byte) (msgType & 0xFF);
		if (payload != null) Logger.d(TAG, "plain: " + HexUtil.bytesToHex(payload));

		// A null payload yields only the 6-byte tag.
		byte[] result = aesCcmEncrypt(airSecurityData.getSessionKey(), iv, payload, aad);
		return result;
	}


	public byte[] aesCcmEncrypt (byte[] keyBytes, byte[] ivBytes, byte[] payload, byte[] aad) {
		try {

			SecretKey key = new SecretKeySpec(keyBytes, 0, 	keyBytes.length, "AES");

			Logger.d(TAG, "aad: " + HexUtil.bytesToHex(aad));
			Logger.d(TAG, "iv: " + HexUtil.bytesToHex(ivBytes));
			Cipher aesCCMCipher = Cipher.getInstance("AES/CCM/NoPadding","SC");
			aesCCMCipher.init(Cipher.ENCRYPT_MODE, key,
					new GCMParameterSpec( 48, ivBytes, 0, ivBytes.length));
			aesCCMCipher.updateAAD(aad);
			if (payload == null) {
				byte[] result = aesCCMCipher.doFinal();
				return result;
			}

			byte[] result = aesCCMCipher.doFinal(payload);
			return result;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	public byte[] buildSecureMessage (byte msgType, byte[] data, AirSecurityData airSecurityData) {
		// Example: lastCC = 5 gives 6 in the nonce, the AAD and the trailer.
		long newCC = airSecurityData.getLastCC() + 1;
		byte[] result = getInstance().encryptMessage(airSecurityData, data, msgType, newCC);
		// Length is 1 type byte, ciphertext plus tag, 2 user id bytes and 4 counter bytes: a
		// 10-byte payload gives 16 bytes of ciphertext and tag, and 23 bytes in all.
		byte[] finalResult =  new byte[1 + result.length + 2 + 4];
		finalResult[0] = (byte) (msgType & 0xFF);
		System.arraycopy(result, 0, finalResult, 1, result.length);
		finalResult[result.length + 1] = (byte) (airSecurityData.getUserID() & 0xFF);
		finalResult[result.length + 2] = (byte) ((airSecurityData.getUserID() >> 8) & 0xFF);
		finalResult[result.length + 3] = (byte) (newCC & 0xFF);
		finalResult[result.length + 4] = (byte) ((newCC >> 8) & 0xFF);
		finalResult[result.length + 5] = (byte) ((newCC >> 16) & 0xFF);
		finalResult[result.length + 6] = (byte) ((newCC >> 24) & 0xFF);
		Logger.d(TAG, "encrypt with cc: " + newCC);
		Logger.d(TAG, "Secure data: " + HexUtil.bytesToHex(finalResult));
		// Stored only after the frame is built; the next send uses newCC + 1, and incoming frames
		// must carry a counter above it.
		airSecurityData.setLastCC(newCC);
		return finalResult;
	}

	public byte[] derivePinKey (byte[] sessionId, int pin) {
		try {
			// Input is 12 bytes: the first 8 of sessionId, then 4 bytes of the pin from
			// HexUtil.intToBytes; the key is the whole 32-byte hash.
			byte[] data = new byte[12];
			System.arraycopy(sessionId, 0, data, 0, 8);
			System.arraycopy(HexUtil.intToBytes(pin, 4),0, data, 8, 4);
			return sha256Truncated(data, 32);
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	public byte[] deriveCombinedKey (byte[] k1, byte[] k2) {
		try {
			// Hashes the first 16 bytes of k1 and the first 8 of k2; shorter arrays throw and the
			// method returns null.
			byte[] data = new byte[24];
			System.arraycopy(k1, 0, data, 0, 16);
			System.arraycopy(k2, 0, data,16, 8);
			byte[] hash = sha256Truncated(data, 16);
			return hash;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}


	public byte[] generateRandomBytes() {
		try {
			SecureRandom random = new SecureRandom();
			// Eight bytes, the same length the nonce builders and derivePinKey read from a session
			// id.
			byte[] bytes = new byte[8];
			random.nextBytes(bytes);
			return bytes;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	/**
	 * Generate the token data from an user id and device id
	 *
	 * @param localKey user local key
	 * @param userID user id
	 * @param deviceID device id
	 * @return the token data followed by its MAC
	 */
	public byte[] createTokenData(byte[] localKey, long userID, long deviceID, long userSerial, DateTime validUntil, long userStringHash,
								  long authLevel, long sequence) {
		// prepare the token
		byte data[] = new byte[20];

		// The 20-byte record is little-endian: version, userID 2, deviceID 4, userSerial 2,
		// authLevel 2, validUntil 4, userStringHash 2, one pad byte, sequence 2. The 6-byte MAC is
		// appended, giving 26 bytes.
		data[0] = protocolVersion;
		data[1] = (byte) ((userID >>  0) & 0xff);
		data[2] = (byte) ((userID >>  8) & 0xff);
		data[3] = (byte) ((deviceID >>  0) & 0xff);
		data[4] = (byte) ((deviceID >>  8) & 0xff);
		data[5] = (byte) ((deviceID >> 16) & 0xff);
		data[6] = (byte) ((deviceID >> 24) & 0xff);
		data[7] = (byte) ((userSerial >>  0) & 0xff);
		data[8] = (byte) ((userSerial >>  8) & 0xff);
		data[9] = (byte) ((authLevel >>  0) & 0xff);
		data[10] = (byte) ((authLevel >>  8) & 0xff);

		// convert from millis to seconds
		long validUntilSecs = validUntil.withZone(DateTimeZone.UTC).getMillis() / 1000;
		// Keeps the low 32 bits of Unix seconds (withZone leaves the millis unchanged): 0x01020304
		// is stored as 04 03 02 01.
		data[11] = (byte) ((validUntilSecs >> 0) & 0xff);
		data[12] = (byte) ((validUntilSecs >> 8) & 0xff);
		data[13] = (byte) ((validUntilSecs >> 16) & 0xff);
		data[14] = (byte) ((validUntilSecs >> 24) & 0xff);
		data[15] = (byte) ((userStringHash >> 0) & 0xff);
		data[16] = (byte) ((userStringHash >> 8) & 0xff);
		data[17] = 0x00; // padding
		data[18] = (byte) ((sequence >> 0) & 0xff);
		data[19] = (byte) ((sequence >> 8) & 0xff);

		Logger.d(TAG, "tokenData: " + HexUtil.bytesToHex(data));

		byte[] macKey = deriveMacKey(localKey);
		byte[] mac = computeMac(data, macKey);
		Logger.d(TAG, "tokenMac: " + HexUtil.bytesToHex(mac));

		// allocate final token: data + mac
		byte[] result = new byte[data.length + mac.length];
		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(mac, 0, result, data.length, mac.length);

		return result;
	}

	/**
	 * Generate the MAC key
	 *
	 * @param key the key the MAC key is derived from
	 * @return the first 16 bytes of the SHA-256 of the key followed by 0x01
	 */
	public byte[] deriveMacKey (byte[] key) {
		try {
			byte[] combined = new byte[key.length + 1];
			System.arraycopy(key, 0, combined, 0, key.length);
			// A 16-byte key becomes 17 bytes with 0x01 last, and the first 16 bytes of its hash
			// are the MAC key.
			combined[combined.length - 1] = 0x01;
			return sha256Truncated(combined, 16);
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}


	public byte[] computeMac (byte[] tokenData, byte[] macKey) {
		try {
			byte[] iv = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

			// The token bytes are both plaintext and AAD under a zero nonce; the ciphertext is
			// dropped and only the trailing 6-byte tag is kept. The same key and data always give
			// the same MAC.
			byte[] combined = aesCcmEncrypt(macKey, iv, tokenData, tokenData);
			byte[] mac = new byte[6];
			System.arraycopy(combined, combined.length - 6, mac, 0, 6);
			return mac;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	public byte[] createExtendedToken (byte[] localKey, long tokenId, long deviceSerial, long idAdmin,
								byte usersMax) {
		// prepare the token
		byte data[] = new byte[27];
		// A 27-byte record: type, tokenId 2, deviceSerial 4, ten zero bytes where
		// createDeviceToken puts its masks and offset, usersMax at 17, zeros at 18 to 23, 1 at 24,
		// idAdmin 2. With the MAC it is 33 bytes.
		data[0] = tokenType;
		data[1] = (byte) ((tokenId >>  0) & 0xff);
		data[2] = (byte) ((tokenId >>  8) & 0xff);
		data[3] = (byte) ((deviceSerial >>  0) & 0xff);
		data[4] = (byte) ((deviceSerial >>  8) & 0xff);
		data[5] = (byte) ((deviceSerial >> 16) & 0xff);
		data[6] = (byte) ((deviceSerial >> 24) & 0xff);
		data[7] = 0; // pad
		data[8] = 0; // pad
		data[9] = 0; // pad
		data[10] = 0; // pad
		data[11] = 0; // pad
		data[12] = 0; // pad
		data[13] = 0; // pad
		data[14] = 0; // pad
		data[15] = 0; // pad
		data[16] = 0; // pad
		data[17] = usersMax;
		data[18] = 0;
		data[19] = 0;
		data[20] = 0;
		data[21] = 0;
		data[22] = 0;
		data[23] = 0;
		// Byte 24 is 1 here, where createDeviceToken writes a zero pad byte.
		data[24] = 1;
		data[25] = (byte) ((idAdmin >> 0) & 0xff);
		data[26] = (byte) ((idAdmin >> 8) & 0xff);



		Logger.d(TAG, "tokenData: " + HexUtil.bytesToHex(data));


		byte[] macKey = deriveMacKey(localKey);
		byte[] mac = computeMac(data, macKey);
		Logger.d(TAG, "tokenMac: " + HexUtil.bytesToHex(mac));

		// allocate final token: data + mac
		byte[] result = new byte[data.length + mac.length];

		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(mac, 0, result, data.length, mac.length);
		return result;
	}


	/**
	 * Generate a share token: the layout AirShareToken.fromByteArray reads
	 *
	 * @param localKey the key the MAC key is derived from
	 * @param tokenId the token id
	 * @param deviceSerial the serial of the device the token is for
	 * @return the token data followed by its MAC
	 */
	public byte[] createDeviceToken(byte[] localKey, long tokenId, long deviceSerial, byte actionMask, byte dayMask,
							  int tzOffset, BigInteger timeMask, byte usersMax,
							  DateTime startDate, long durationHours, long idAdmin)
	{
		// prepare the token
		byte data[] = new byte[27];

		// Type, id, serial, usersMax and idAdmin sit at the same offsets as in
		// createExtendedToken.
		data[0] = tokenType;
		data[1] = (byte) ((tokenId >>  0) & 0xff);
		data[2] = (byte) ((tokenId >>  8) & 0xff);
		data[3] = (byte) ((deviceSerial >>  0) & 0xff);
		data[4] = (byte) ((deviceSerial >>  8) & 0xff);
		data[5] = (byte) ((deviceSerial >> 16) & 0xff);
		data[6] = (byte) ((deviceSerial >> 24) & 0xff);

		// action mask and day mask
		data[7] = actionMask;
		data[8] = dayMask;
		// time zone offset
		data[9] = (byte) ((tzOffset >> 0) & 0xFF);
		data[10] = (byte)((tzOffset >> 8) & 0xFF);

		// time mask
		byte[] timeMaskBytes = timeMask.toByteArray();
		// toByteArray is big-endian and may add a leading sign byte; reversing makes it
		// little-endian, so the first 6 bytes are the low 48 bits. Example: 0x0102 gives 02 01 00
		// 00 00 00, and bits above 48 are dropped.
		reverseInPlace(timeMaskBytes);
		byte trunc[] = new byte[6];
		System.arraycopy(timeMaskBytes, 0, trunc, 0, timeMaskBytes.length >= trunc.length ? trunc.length : timeMaskBytes.length);
		data[11] = trunc[0];
		data[12] = trunc[1];
		data[13] = trunc[2];
		data[14] = trunc[3];
		data[15] = trunc[4];
		data[16] = trunc[5];

		// max users
		data[17] = usersMax;

		// convert from millis to seconds
		long startSecs = startDate.withZone(DateTimeZone.UTC).getMillis() / 1000;
		// Start keeps the low 32 bits of Unix seconds, and durationHours its low 16 bits.
		data[18] = (byte) ((startSecs >> 0) & 0xff);
		data[19] = (byte) ((startSecs >> 8) & 0xff);
		data[20] = (byte) ((startSecs >> 16) & 0xff);
		data[21] = (byte) ((startSecs >> 24) & 0xff);

		data[22] = (byte) ((durationHours >> 0) & 0xff);
		data[23] = (byte) ((durationHours >> 8) & 0xff);
		data[24] = 0; // padding
		data[25] = (byte) ((idAdmin >> 0) & 0xff);
		data[26] = (byte) ((idAdmin >> 8) & 0xff);

		Logger.d(TAG, "tokenData: " + HexUtil.bytesToHex(data));

		byte[] macKey = deriveMacKey(localKey);
		byte[] mac = computeMac(data, macKey);
		Logger.d(TAG, "tokenMac: " + HexUtil.bytesToHex(mac));

		// allocate final token: data + mac
		byte[] result = new byte[data.length + mac.length];

		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(mac, 0, result, data.length, mac.length);
		return result;
	}

public PublicKey parsePublicKey (byte[] keyData) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
	// keyData is the 64-byte X||Y layout that encodePublicKey writes; the 0x04 prefix marks an
	// uncompressed point. The loop always reads 64 bytes, so shorter input throws.
	byte[] modified = new byte[keyData.length + 1];
	modified[0] = 4;
	int l = 0;
	for (int i=1; i< 65; ++i) {
		modified[i] = keyData[l++];
	}
	Logger.d(TAG, "devicePubKey converted: " + HexUtil.bytesToHex(modified));
	KeyFactory keyFactory = KeyFactory.getInstance("EC", "SC");
	// The curve must be the same one generateKeyPair uses.
	ECParameterSpec params = ECNamedCurveTable.getParameterSpec("secp256r1");
	ECPoint point = params.getCurve().decodePoint(modified);
	PublicKey externalPublicKey = keyFactory.generatePublic(new ECPublicKeySpec(point, params));
	return externalPublicKey;
}



	public  KeyPair generateKeyPair () {
		try {
			// secp256r1 from the SC provider; null on failure.
			ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec( "secp256r1");
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "SC");
			keyPairGenerator.initialize(ecGenParameterSpec);
			return keyPairGenerator.generateKeyPair();
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}


	public void reverseInPlace(byte[] array) {
		// Null is ignored. Example: [1,2,3] becomes [3,2,1], and the middle byte of an odd length
		// stays where it is.
		if (array == null) return;
		int i = 0;
		int j = array.length - 1;
		byte tmp;
		while (j > i) {
			tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
			j--;
			i++;
		}
	}

	public byte[] encodePublicKey (ECPublicKey external) {
		final BigInteger x = external.getW().getAffineX();
		final BigInteger y = external.getW().getAffineY();
		// Each coordinate is padded to 32 big-endian bytes, giving 64 bytes with X then Y.
		byte[] xBytes = BigIntegers.asUnsignedByteArray(32, x);
		byte[] yBytes = BigIntegers.asUnsignedByteArray(32, y);
		byte[] encoded = new byte[32 + 32];
		int l = 0;
		int offset = 0;
		// Drops one leading byte when the array is longer than 32.
		if (xBytes.length > 32) offset = 1;
		for (int i = 0; i < 32; ++i) {
			encoded[l++] = xBytes[i + offset];
		}
		offset = 0;
		if (yBytes.length > 32) offset = 1;
		for (int i = 0; i < 32; ++i) {
			encoded[l++] = yBytes[i + offset];
		}
		return encoded;
	}


	/**
	 * Check if the flag is set true or false by the server
	 *
	 * @param msgData data
	 *
	 * @return true if the flag is set true
	 */
	public boolean hasFlagSet (byte[] msgData) {
		// Throws if msgData has fewer than 25 bytes; only the exact value 0x01 counts as set.
		return  msgData[24] == 0x01;
	}

}
