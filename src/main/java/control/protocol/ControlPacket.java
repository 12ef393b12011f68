/*
 * Splits a raw control frame into a one-byte message id and the remaining bytes as its value, and
 * formats a packet for logging.
 */
package control.protocol;

import it.cybenex.controldevicelibrary.controlProtocol.exception.ParsePacketException;

import java.util.Arrays;

public class ControlPacket {
	
	public byte mMessageId;
	public byte[] mValue;
	
	public ControlPacket(byte messageId, byte[] value) {
		mMessageId = messageId;
		mValue = value;
	}

	/**
	 * Any failure, such as an empty or null array, becomes ParsePacketException. Example: {5, 1,
	 * 2} gives id 5 and value {1, 2}, while {5} alone gives a null value.
	 */
	public static ControlPacket parse(byte[] data) throws ParsePacketException {
		try {
			byte messageId = data[0];
			
			int resultValueSize = data.length - 1;
			if (resultValueSize > 0) {
				byte[] value = new byte[resultValueSize];
				System.arraycopy(data, 1, value, 0, value.length);
				return new ControlPacket(messageId, value);
			} else {
				return new ControlPacket(messageId, null);
			}
		} catch (Exception e) {
			throw new ParsePacketException();
		}
	}

	@Override
	public String toString() {
		return "ControlPacket{" +
				"mId=" + (int) mMessageId +
				", mValue=" + Arrays.toString(mValue) +
				'}';
	}

	public byte getMessageId() {
		return mMessageId;
	}

	public byte[] getValue() {
		return mValue;
	}
}
