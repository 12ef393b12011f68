/*
 * Writes a TLV as a header byte with type in the high and sequence in the low nibble, a length
 * byte, then the value bytes, the layout FragmentBuffer.read decodes.
 */
package app.lormetro.request;

import it.cybenex.controldevicelibrary.lormetro.Tlv;

public class TlvSerializer implements TlvEncoder {
    @Override
    public byte[] encode(Tlv tlv) {
        // Example: type 2, sequence 1, length 3 and value a, b, c give 0x21, 0x03, a, b, c; a null
        // value gives only the two header bytes.
        byte[] ret = new byte[tlv.getValue() != null ? tlv.getValue().length + 2 : 2];
        int i = 1;
        // type in the high nibble, sequence in the low nibble
        ret[0] = (byte) ((tlv.getTypeCode() << 4) | tlv.getSequence());
        int pos = i + 1;
        // The length byte comes from the TLV, not from the value array's size.
        ret[i] = tlv.getLength();
        if (tlv.getValue() != null) {
            int j = 0;
            while (j < tlv.getValue().length) {
                ret[pos] = tlv.getValue()[j];
                j++;
                pos++;
            }
        }
        return ret;
    }
}
