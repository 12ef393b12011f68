/*
 * Holds the attribute id arrays passed to obtainStyledAttributes and the int positions within
 * them, so callers such as ConstraintBarrier.init can match TypedArray.getIndex results against a
 * named constant instead of a literal. allAttrIds pairs with the attrIndex constants plus
 * allowsGoneWidgetIndex and typeIndex, while attrIdsExtended pairs with the extendedAttrIndex
 * constants. The two arrays hold many of the same ids, but at different positions. Every value
 * here is a literal, so a change to an array has to be mirrored by hand in each constant that
 * points into it.
 */
package app.ui.barrier;

/**
 *  Styleable attribute arrays and the indices of attributes within them.
 */
public final class ConstraintAttrs {
    /**
     * Each attrIndex constant equals its position in allAttrIds, which has 60 entries, so the
     * valid values are 0 to 59. For example, attrIndex1 selects allAttrIds[1], which is 16843039.
     */
    public static final int attrIndex0 = 0;
    public static final int attrIndex1 = 1;
    public static final int attrIndex2 = 2;
    public static final int attrIndex3 = 3;
    public static final int attrIndex4 = 4;
    /**
     * Position 5 of allAttrIds. ConstraintBarrier.init compares TypedArray.getIndex against this
     * and reads the value with getBoolean, defaulting to true.
     */
    public static final int allowsGoneWidgetIndex = 5;
    /**
     * Position 6 of allAttrIds. ConstraintBarrier.init reads it with getInt, defaulting to 0, and
     * passes the result to setType.
     */
    public static final int typeIndex = 6;
    /**
     * Position 7 of allAttrIds has no constant, so the id stored there is never matched by name
     * through this class.
     */
    public static final int attrIndex8 = 8;
    public static final int attrIndex9 = 9;
    public static final int attrIndex10 = 10;
    /**
     * The extended constants run from 0 to 79, the same range as the 80 entries of
     * attrIdsExtended. Several share a number with an attrIndex constant, yet they can name a
     * different id in a different array.
     */
    public static final int extendedAttrIndex0 = 0;
    /**
     * The extended constants are declared interleaved with the attrIndex ones rather than in
     * numeric order, so look one up by name, not by where it sits in the file.
     */
    public static final int extendedAttrIndex58 = 58;
    public static final int attrIndex11 = 11;
    public static final int extendedAttrIndex1 = 1;
    public static final int extendedAttrIndex59 = 59;
    /**
     * Equal numbers can name different ids. attrIndex12 selects allAttrIds[12], which is
     * 2130903210, while that same id sits at attrIdsExtended[33] and is named by
     * extendedAttrIndex33.
     */
    public static final int attrIndex12 = 12;
    public static final int extendedAttrIndex2 = 2;
    public static final int extendedAttrIndex60 = 60;
    public static final int attrIndex13 = 13;
    public static final int extendedAttrIndex3 = 3;
    public static final int extendedAttrIndex61 = 61;
    public static final int attrIndex14 = 14;
    public static final int extendedAttrIndex4 = 4;
    public static final int extendedAttrIndex62 = 62;
    public static final int attrIndex15 = 15;
    public static final int extendedAttrIndex5 = 5;
    public static final int extendedAttrIndex63 = 63;
    public static final int attrIndex16 = 16;
    public static final int extendedAttrIndex6 = 6;
    public static final int extendedAttrIndex64 = 64;
    public static final int attrIndex17 = 17;
    public static final int extendedAttrIndex7 = 7;
    public static final int extendedAttrIndex65 = 65;
    public static final int attrIndex18 = 18;
    public static final int extendedAttrIndex8 = 8;
    public static final int extendedAttrIndex66 = 66;
    public static final int attrIndex19 = 19;
    /**
     * extendedAttrIndex9 through extendedAttrIndex12 are not declared, so those positions of
     * attrIdsExtended have no constant here.
     */
    public static final int extendedAttrIndex13 = 13;
    public static final int extendedAttrIndex67 = 67;
    public static final int attrIndex20 = 20;
    public static final int extendedAttrIndex14 = 14;
    public static final int extendedAttrIndex68 = 68;
    public static final int attrIndex21 = 21;
    public static final int extendedAttrIndex15 = 15;
    public static final int extendedAttrIndex69 = 69;
    public static final int attrIndex22 = 22;
    public static final int extendedAttrIndex16 = 16;
    public static final int extendedAttrIndex70 = 70;
    public static final int attrIndex23 = 23;
    public static final int extendedAttrIndex17 = 17;
    public static final int extendedAttrIndex71 = 71;
    public static final int attrIndex24 = 24;
    public static final int extendedAttrIndex18 = 18;
    public static final int extendedAttrIndex72 = 72;
    public static final int attrIndex25 = 25;
    public static final int extendedAttrIndex19 = 19;
    public static final int extendedAttrIndex73 = 73;
    /**
     * The attrIndex values jump from 25 to 52 here and resume at 26 further down. Every position
     * from 0 to 59 is declared somewhere in the class, except 5, 6 and 7.
     */
    public static final int attrIndex52 = 52;
    public static final int extendedAttrIndex48 = 48;
    public static final int attrIndex53 = 53;
    public static final int extendedAttrIndex49 = 49;
    public static final int attrIndex54 = 54;
    public static final int extendedAttrIndex50 = 50;
    public static final int attrIndex55 = 55;
    public static final int extendedAttrIndex51 = 51;
    public static final int attrIndex56 = 56;
    public static final int extendedAttrIndex52 = 52;
    public static final int attrIndex57 = 57;
    public static final int extendedAttrIndex53 = 53;
    public static final int attrIndex58 = 58;
    public static final int extendedAttrIndex54 = 54;
    /**
     * attrIndex59 is the last valid position in allAttrIds. Any index of 60 or more would fall
     * outside that array.
     */
    public static final int attrIndex59 = 59;
    public static final int extendedAttrIndex55 = 55;
    public static final int extendedAttrIndex56 = 56;
    public static final int extendedAttrIndex57 = 57;
    public static final int attrIndex26 = 26;
    public static final int extendedAttrIndex20 = 20;
    public static final int extendedAttrIndex74 = 74;
    public static final int attrIndex27 = 27;
    public static final int extendedAttrIndex21 = 21;
    public static final int extendedAttrIndex75 = 75;
    public static final int attrIndex28 = 28;
    public static final int extendedAttrIndex22 = 22;
    public static final int extendedAttrIndex76 = 76;
    public static final int attrIndex29 = 29;
    public static final int extendedAttrIndex23 = 23;
    public static final int extendedAttrIndex77 = 77;
    public static final int attrIndex30 = 30;
    public static final int extendedAttrIndex24 = 24;
    public static final int extendedAttrIndex78 = 78;
    public static final int attrIndex31 = 31;
    public static final int extendedAttrIndex25 = 25;
    public static final int extendedAttrIndex79 = 79;
    public static final int attrIndex32 = 32;
    public static final int extendedAttrIndex26 = 26;
    public static final int attrIndex33 = 33;
    public static final int extendedAttrIndex27 = 27;
    public static final int attrIndex34 = 34;
    public static final int extendedAttrIndex28 = 28;
    public static final int attrIndex35 = 35;
    public static final int extendedAttrIndex29 = 29;
    public static final int attrIndex36 = 36;
    public static final int extendedAttrIndex30 = 30;
    public static final int attrIndex37 = 37;
    /**
     * extendedAttrIndex31 and extendedAttrIndex32 are not declared, so the ids at those positions
     * of attrIdsExtended are unnamed here.
     */
    public static final int extendedAttrIndex33 = 33;
    public static final int attrIndex38 = 38;
    public static final int extendedAttrIndex34 = 34;
    public static final int attrIndex39 = 39;
    public static final int extendedAttrIndex35 = 35;
    public static final int attrIndex40 = 40;
    public static final int extendedAttrIndex36 = 36;
    public static final int attrIndex41 = 41;
    public static final int extendedAttrIndex37 = 37;
    public static final int attrIndex42 = 42;
    public static final int extendedAttrIndex38 = 38;
    public static final int attrIndex43 = 43;
    public static final int extendedAttrIndex39 = 39;
    public static final int attrIndex44 = 44;
    public static final int extendedAttrIndex40 = 40;
    public static final int attrIndex45 = 45;
    public static final int extendedAttrIndex41 = 41;
    public static final int attrIndex46 = 46;
    public static final int extendedAttrIndex42 = 42;
    public static final int attrIndex47 = 47;
    public static final int extendedAttrIndex43 = 43;
    public static final int attrIndex48 = 48;
    public static final int extendedAttrIndex44 = 44;
    public static final int attrIndex49 = 49;
    public static final int extendedAttrIndex45 = 45;
    public static final int attrIndex50 = 50;
    public static final int extendedAttrIndex46 = 46;
    public static final int attrIndex51 = 51;
    public static final int extendedAttrIndex47 = 47;

    /**
     * Keep this array in ascending order, which obtainStyledAttributes expects. Inserting an id
     * shifts every later position, so each attrIndex constant from that point on would have to
     * grow by one. Some entries, such as 2130903133 at position 8 and 2130903260 at position 59,
     * do not occur in attrIdsExtended.
     */
    public static final int[] allAttrIds = new int[]{16842948, 16843039, 16843040, 16843071, 16843072, 2130903095, 2130903096, 2130903112, 2130903133, 2130903134, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255, 2130903256, 2130903257, 2130903260};
    /**
     * Holds two ids in ascending order. No position constants for this array appear in the class.
     */
    public static final int[] attrIdsSecondary = new int[]{2130903135, 2130903171};
    /**
     * Follows the same ascending rule as allAttrIds. It shares many ids with that array at shifted
     * positions; for example, 2130903208 is at position 31 here but at position 10 there.
     */
    public static final int[] attrIdsExtended = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903095, 2130903096, 2130903112, 2130903134, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255, 2130903256, 2130903257};
    /**
     * Holds a single id, the same one found at position 0 of both allAttrIds and attrIdsExtended,
     * so its only valid index is 0.
     */
    public static final int[] attrIdsBase = new int[]{16842948};
}
