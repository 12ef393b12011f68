/*
 * Holds one protocol TLV: a type, a sequence byte, a declared length byte and a value array. The
 * two constructors translate between the raw type codes 0x00 to 0x09 and the TlvType enum in
 * opposite directions, so each constructed Tlv has both typeCode and type set. isFragmented groups
 * the four fragmented kinds, which FragmentedTlv checks before parsing its header.
 */
package it.cybenex.controldevicelibrary.lormetro;

import it.cybenex.controldevicelibrary.lormetro.exception.TypeUnknownException;
import util.HexUtil;

public class Tlv {
	/**
	 * Declaration order differs from the codes: SimplePacketWithAck is declared second but maps to
	 * 0x02, so ordinal() is not the type code.
	 */
	public enum TlvType {
		SimplePacket,
		SimplePacketWithAck,
		SimplePacketAddressed,
		SimplePacketAddressedWithAck,
		FragmentedPacket,
		FragmentedPacketWithAck,
		FragmentedPacketAddressed,
		FragmentedPacketAddressedWithAck,
		AckPacket,
		AckPacketAddressed,
	}

	protected byte typeCode;
	protected byte sequence;
	protected byte length;
	protected byte[] value;
	protected TlvType type;

	/**
	 * A null value is stored with length 0; otherwise the length byte is value.length narrowed to
	 * a byte.
	 */
	public static Tlv createSimple(byte sequence, byte[] value) throws TypeUnknownException {
		if(value != null)
			return new Tlv(TlvType.SimplePacket, sequence, (byte) value.length, value);
		return new Tlv(TlvType.SimplePacket, sequence, (byte) 0, value);
	}

	/**
	 * Shows the numeric type code, and the value through HexUtil.
	 */
	@Override
    public String toString() {
        return "Tlv{" +
                "mType=" + typeCode +
                ", mSequence=" + sequence +
                ", mLength=" + length +
                ", mValue=" + HexUtil.bytesToString(value) +
                '}';
    }

    /**
     * Decodes a raw type byte, for example 0x06 to FragmentedPacketWithAck; any code outside 0x00
     * to 0x09 throws TypeUnknownException before any field is stored.
     */
    public Tlv(byte type, byte sequence, byte length, byte[] value) throws TypeUnknownException {
		switch(type) {
		case 0x00:
			this.type = TlvType.SimplePacket;
			break;
		case 0x01:
			this.type = TlvType.SimplePacketAddressed;
			break;
		case 0x02:
			this.type = TlvType.SimplePacketWithAck;
			break;
		case 0x03:
			this.type = TlvType.SimplePacketAddressedWithAck;
			break;
		case 0x04:
			this.type = TlvType.FragmentedPacket;
			break;
		case 0x05:
			this.type = TlvType.FragmentedPacketAddressed;
			break;
		case 0x06:
			this.type = TlvType.FragmentedPacketWithAck;
			break;
		case 0x07:
			this.type = TlvType.FragmentedPacketAddressedWithAck;
			break;
		case 0x08:
			this.type = TlvType.AckPacket;
			break;
		case 0x09:
			this.type = TlvType.AckPacketAddressed;
			break;

		default:
			throw new TypeUnknownException();
		}
		this.typeCode = type;
		this.sequence = sequence;
		this.length = length;
		this.value = value;
	}

	/**
	 * Encodes with the same table as the byte constructor; a null type makes the switch throw
	 * NullPointerException rather than TypeUnknownException.
	 */
	public Tlv(TlvType type, byte sequence, byte length, byte[] value) throws TypeUnknownException {
		switch(type) {
		case SimplePacket:
			this.typeCode = 0x00;
			break;
		case SimplePacketAddressed:
			this.typeCode = 0x01;
			break;
		case SimplePacketWithAck:
			this.typeCode = 0x02;
			break;
		case SimplePacketAddressedWithAck:
			this.typeCode = 0x03;
			break;
		case FragmentedPacket:
			this.typeCode = 0x04;
			break;
		case FragmentedPacketAddressed:
			this.typeCode = 0x05;
			break;
		case FragmentedPacketWithAck:
			this.typeCode = 0x06;
			break;
		case FragmentedPacketAddressedWithAck:
			this.typeCode = 0x07;
			break;
		case AckPacket:
			this.typeCode = 0x08;
			break;
		case AckPacketAddressed:
			this.typeCode = 0x09;
			break;

		default:
			throw new TypeUnknownException();
		}
		this.type = type;
		this.sequence = sequence;
		this.length = length;
		this.value = value;
	}

	/**
	 * @return the length
	 */
	public byte getLength() {
		return this.length;
	}

	/**
	 * @return the sequence
	 */
	public byte getSequence() {
		return this.sequence;
	}

	/**
	 * @return the type
	 */
	public TlvType getType() {
		return this.type;
	}

	public byte getTypeCode() {
		return this.typeCode;
	}

	/**
	 * @return the value
	 */
	public byte[] getValue() {
		return this.value;
	}

	/**
	 * True exactly for codes 0x04 to 0x07.
	 */
	public boolean isFragmented() {
		return TlvType.FragmentedPacket == type || TlvType.FragmentedPacketAddressed == type
				|| TlvType.FragmentedPacketWithAck == type
				|| TlvType.FragmentedPacketAddressedWithAck == type;
	}
}
