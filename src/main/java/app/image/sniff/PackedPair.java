package app.image.sniff;

/**
 * Holds two 16-bit values packed into one int, low half in bits 0-15 and high half in bits 16-31.
 */
public class PackedPair {
    private int mIntValue;

    public PackedPair(int packedIntegerPair) {

        mIntValue = packedIntegerPair;
    }

    /**
     * Get the lower 16 bits of the packed integer pair
     *
     * @return The low 16 bits
     */
    public int getLow() {
        return mIntValue & 0xFFFF;
    }

    /**
     * Get the higher 16 bits of the packed integer pair
     *
     * @return The high 16 bits
     */
    public int getHigh() {
        // Arithmetic shift keeps the sign, so a packed value with bit 31 set yields a negative
        // high half.
        return mIntValue >> 16;
    }
}
