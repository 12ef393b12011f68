/*
 * Splits a byte array into FragmentedPacket TLVs that share one sequence byte, each value prefixed
 * with the fragment count and its zero-based index; an empty input yields an empty list.
 */
package it.cybenex.controldevicelibrary.lormetro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragmenter {
	public List<FragmentedTlv> fragment(byte[] input, byte packetSize, byte sequence) {
		// Two bytes of each packet carry count and index, so a packetSize of 10 holds 8 payload
		// bytes; a 20-byte input then gives two full chunks plus a 4-byte rest, three fragments in
		// all.
		int chunkSize = packetSize - 2;

		int times = input.length / chunkSize;
		int rest = input.length % chunkSize;

		List<byte[]> fragmented = new ArrayList<byte[]>();

		int srcPos = 0;
		int destPos = 0;

		for(int i = 0; i < times; ++i) {
			destPos += chunkSize;

			byte[] fragment = Arrays.copyOfRange(input, srcPos, destPos);
			fragmented.add(fragment);

			srcPos = destPos;
		}

		if(rest > 0) {
			byte[] fragment = Arrays.copyOfRange(input, srcPos, srcPos + rest);
			fragmented.add(fragment);
		}

		List<FragmentedTlv> result = new ArrayList<FragmentedTlv>();
		byte count = (byte) fragmented.size();
		byte index = 0x00;

		for(byte[] data : fragmented) {
			try {
				byte[] value = new byte[data.length + 2];

				value[0] = count;
				value[1] = index;
				System.arraycopy(data, 0, value, 2, data.length);
				FragmentedTlv tlv = new FragmentedTlv(Tlv.TlvType.FragmentedPacket, sequence,
						(byte) value.length, value);
				result.add(tlv);
				index++;
			} catch (Exception e) {
				e.printStackTrace();
				// If any fragment fails to build, the caller gets null instead of a partial list.
				result = null;
				break;
			}
		}

		return result;
	}
}
