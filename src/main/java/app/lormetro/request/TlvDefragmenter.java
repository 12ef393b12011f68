/*
 * Gathers the fragments of one incoming sequence and rebuilds a single type-0 TLV once as many
 * distinct fragments as the first one's count have arrived. Fragments are matched by sequence and
 * told apart by index. A fragment from another sequence discards what was held, and a repeated
 * index is refused. RequestQueue adds each received fragment, checks isComplete, reassembles and
 * then resets.
 */
package app.lormetro.request;

import android.util.Log;

import it.cybenex.controldevicelibrary.lormetro.FragmentedTlv;
import it.cybenex.controldevicelibrary.lormetro.Tlv;
import it.cybenex.controldevicelibrary.lormetro.exception.TypeUnknownException;

import util.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class TlvDefragmenter {
    protected List<FragmentedTlv> fragments = new ArrayList<>();

    /**
     * Returns false for a non-fragmented TLV or a repeated index, and true once the fragment is
     * stored.
     */
    public boolean addFragment(FragmentedTlv fragmentedTlv) {
        if (!fragmentedTlv.isFragmented()) {
            return false;
        }
        if (!fragments.isEmpty()) {
            if (fragments.get(0).getSequence() == fragmentedTlv.getSequence()) {
                int found = -1;
                int j = 0;
                while (true) {
                    if (j >= fragments.size()) {
                        break;
                    }
                    if (fragments.get(j).getIndex() == fragmentedTlv.getIndex()) {
                        found = j;
                        break;
                    }
                    j++;
                }
                // duplicate fragment
                if (found != -1) {
                    return false;
                }
            } else {
                // a new sequence discards the incomplete one
                reset();
            }
        }
        fragments.add(fragmentedTlv);
        return true;
    }

    /**
     * Joins the fragment values in index order 0 to count - 1. Example: count 3, with indices 0, 1
     * and 2 holding a b, c and d e, gives the value a b c d e and length 5. A missing index
     * returns null, as does an unknown type.
     */
    public Tlv reassemble() {
        if (!isComplete()) {
            return null;
        }
        FragmentedTlv fragment = getFragment(0);
        byte count = fragment.getCount();
        List<Byte> bytes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FragmentedTlv part = getFragment(i);
            if (part == null) {
                return null;
            }
            for (int j = 0; j < part.getFragmentedValue().length; j++) {
                bytes.add(part.getFragmentedValue()[j]);
            }
        }
        byte[] value = new byte[bytes.size()];
        int index = 0;
        for (Byte b : bytes) {
            value[index] = b.byteValue();
            index++;
        }
        Log.d("TlvDefragmenter", "complete value: " + HexUtil.toHex(value));
        try {
            // The rebuilt TLV keeps the fragments' sequence, and its type is 0.
            return new Tlv((byte) 0, fragment.getSequence(), (byte) value.length, value);
        } catch (TypeUnknownException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected FragmentedTlv getFragment(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getIndex() == index) {
                return fragments.get(i);
            }
        }
        return null;
    }

    public boolean isComplete() {
        // Counts stored fragments, distinct in index because duplicates are refused, against the
        // count carried by the first one.
        return !fragments.isEmpty() && fragments.get(0).getCount() == fragments.size();
    }

    public void reset() {
        fragments.clear();
    }
}
