/*
 * Packs a field number and a 3-bit type into one tag; for example, 1 << 3 | 3 gives 11.
 */
package unnamed;

public final class BitPacking {
    static final int TAG_FIELD1_TYPE3 = 11;
    static final int TAG_FIELD1_TYPE4 = 12;
    static final int TAG_FIELD2_TYPE0 = 16;
    static final int TAG_FIELD3_TYPE2 = 26;

    /**
     * b must fit in 3 bits, or it overlaps the low bits of a.
     */
    public static int pack(int a, int b) {
        return a << 3 | b;
    }
}
