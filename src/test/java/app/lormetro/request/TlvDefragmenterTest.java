/*
 * Tests Fragmenter and TlvDefragmenter together: a 45-byte value is cut, rebuilt from its chunks
 * in reverse order, and a duplicate chunk is rejected. A second test checks that FragmentBuffer
 * reads no TLV before two bytes are in.
 */
package app.lormetro.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.cybenex.controldevicelibrary.lormetro.FragmentedTlv;
import it.cybenex.controldevicelibrary.lormetro.Fragmenter;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlvDefragmenterTest {

    @Test
    public void longValueIsCutIntoChunksAndPutBackInAnyOrder() {
        byte[] value = new byte[45];
        for (int i = 0; i < value.length; i++) {
            // Each position gets a distinct byte, so chunks put back in the wrong order fail the
            // array compare.
            value[i] = (byte) (i * 7);
        }
        // With 20 as the second argument, the first chunk's value is 20 bytes and the last chunk's
        // is 11; the third argument, 5, comes back as the rebuilt TLV's sequence.
        List<FragmentedTlv> parts = new Fragmenter().fragment(value, (byte) 20, (byte) 5);
        assertEquals(3, parts.size());
        assertEquals(20, parts.get(0).getValue().length);
        assertEquals(11, parts.get(2).getValue().length);

        Collections.reverse(parts);
        TlvDefragmenter defragmenter = new TlvDefragmenter();
        for (FragmentedTlv part : parts) {
            assertFalse(defragmenter.isComplete());
            assertTrue(defragmenter.addFragment(part));
        }
        // After the reverse, parts.get(0) is the last chunk. Adding it again returns false, and
        // the defragmenter stays complete.
        assertFalse(defragmenter.addFragment(parts.get(0)));
        assertTrue(defragmenter.isComplete());
        assertEquals(5, defragmenter.reassemble().getSequence());
        // reassemble can be called again and returns the same value.
        assertArrayEquals(value, defragmenter.reassemble().getValue());
    }

    @Test
    public void bufferReadsNoTlvBeforeItsHeaderIsIn() {
        FragmentBuffer buffer = new FragmentBuffer();
        assertNull(buffer.read());
        buffer.write((byte) 0);
        assertNull(buffer.read());
        buffer.write((byte) 0);
        // Two zero bytes already make a whole TLV: its length is 0, so no value bytes are awaited.
        assertEquals(0, buffer.read().getLength());
    }
}
