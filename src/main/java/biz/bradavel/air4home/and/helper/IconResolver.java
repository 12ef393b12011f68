/*
 * Maps action icon numbers to drawable resource ids with a switch. Number 1 has no case of its own
 * because the default already returns icon_1.
 */
package biz.bradavel.air4home.and.helper;

import biz.bradavel.air4home.and.R;

/**
 * Action icon number (1-8, as in the action_icons array) to its drawable; any other number gives
 * icon_1.
 */
public class IconResolver {
    public static int getIconResource(int number) {
        switch (number) {
            case 2: return R.drawable.icon_2;
            case 3: return R.drawable.icon_3;
            case 4: return R.drawable.icon_4;
            case 5: return R.drawable.icon_5;
            case 6: return R.drawable.icon_6;
            case 7: return R.drawable.icon_7;
            case 8: return R.drawable.icon_8;
            // So 0, 9 or a negative number also shows icon_1 rather than failing.
            default: return R.drawable.icon_1;
        }
    }
}
