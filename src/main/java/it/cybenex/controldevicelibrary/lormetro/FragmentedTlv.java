/*
 * Reads a fragmented TLV's value as a two-byte header plus payload: byte 0 is the fragment count,
 * byte 1 is this fragment's index, and the remaining bytes are copied into fragmentedValue. Both
 * constructors first build the plain Tlv, then call parseFragment, so a fragment is never created
 * without its header parsed.
 */
package it.cybenex.controldevicelibrary.lormetro;

import it.cybenex.controldevicelibrary.lormetro.exception.NotFragmentedException;
import it.cybenex.controldevicelibrary.lormetro.exception.ParseFragmentedException;
import it.cybenex.controldevicelibrary.lormetro.exception.TypeUnknownException;

import java.util.Arrays;

public class FragmentedTlv extends Tlv {
	protected byte count;
	protected byte index;
	protected byte[] fragmentedValue;

	public FragmentedTlv(Tlv tlv) throws TypeUnknownException, NotFragmentedException,
			ParseFragmentedException {
		// The length byte is taken as given and is not compared with value.length.
		super(tlv.getType(), tlv.getSequence(), tlv.getLength(), tlv.getValue());

		this.parseFragment();
	}

	/**
	 * Throws NotFragmentedException unless the type is one of the four fragmented kinds; any
	 * failure while reading, such as a null value or one shorter than two bytes, becomes
	 * ParseFragmentedException.
	 */
	protected void parseFragment() throws NotFragmentedException, ParseFragmentedException {
		if(!this.isFragmented()) {
			throw new NotFragmentedException();
		}

		try {
			this.count = this.value[0];
			this.index = this.value[1];

			// Example: the value {3, 0, a, b, c} gives count 3, index 0 and the payload {a, b, c};
			// a value of exactly two bytes leaves an empty payload.
			this.fragmentedValue = new byte[this.value.length - 2];

			for(int i = 0; i < this.value.length - 2; ++i) {
				this.fragmentedValue[i] = this.value[i + 2];
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParseFragmentedException();
		}
	}

    @Override
    public String toString() {
        return "FragmentedTlv{" +
                "mType=" + typeCode +
                ", mSequence=" + sequence +
                ", mLength=" + length +
                ", mValue=" + Arrays.toString(value) +
                ", mCount=" + count +
                ", mIndex=" + index +
                ", mFragmentedValue=" + Arrays.toString(fragmentedValue) +
                '}';
    }

    public FragmentedTlv(TlvType type, byte sequence, byte length, byte[] value)
			throws TypeUnknownException, NotFragmentedException, ParseFragmentedException {
		super(type, sequence, length, value);

		this.parseFragment();
	}

	/**
	 * @return the count
	 */
	public byte getCount() {
		return this.count;
	}

	/**
	 * @return the fragmentedValue
	 */
	public byte[] getFragmentedValue() {
		return this.fragmentedValue;
	}

	/**
	 * @return the index
	 */
	public byte getIndex() {
		return this.index;
	}
}
