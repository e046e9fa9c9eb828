/*
 * Pins the conversions between decimal amounts and unsigned base-unit longs at a given number of
 * decimals: truncation, the unsigned upper half, and the inputs each direction rejects.
 */
package dev.sellario.craftwallet.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CraftNumbersTest {

    @Test
    void toUnsignedLongTruncatesExtraDecimalsAndKeepsTheUpperU64Half() {
        // 0.025 times 10^6 is 25_000.
        assertEquals(25_000, CraftNumbers.toUnsignedLongTruncate(0.025, 6));
        // 1.9 base units are cut to 1, not rounded to 2.
        assertEquals(1, CraftNumbers.toUnsignedLongTruncate(0.0000019, 6));
        // Values from 2^63 up to 2^64 - 1 come back as negative longs holding the same bits.
        assertEquals("10000000000000000000", Long.toUnsignedString(CraftNumbers.toUnsignedLongTruncate(1e19, 0)));
    }

    @Test
    void toUnsignedLongRejectsNaNInfiniteNegativeAndTooLarge() {
        assertThrows(IllegalArgumentException.class, () -> CraftNumbers.toUnsignedLongTruncate(Double.NaN, 6));
        assertThrows(IllegalArgumentException.class, () -> CraftNumbers.toUnsignedLongTruncate(Double.POSITIVE_INFINITY, 6));
        // A negative amount is rejected rather than clamped to zero.
        assertThrows(IllegalArgumentException.class, () -> CraftNumbers.toUnsignedLongTruncate(-0.5, 6));
        // 18.45 * 10^18 is past 2^64 - 1 (about 1.8447 * 10^19).
        assertThrows(IllegalArgumentException.class, () -> CraftNumbers.toUnsignedLongTruncate(18.45, 18));
    }

    @Test
    void fromUnsignedLongScalesBackAndRejectsNegatives() {
        // 25_000 divided by 10^6 gives 0.025 back.
        assertEquals(0.025, CraftNumbers.fromUnsignedLong(25_000, 6));
        // Unlike the values toUnsignedLongTruncate returns, a negative long is rejected here
        // instead of being read as the upper half, so -1 is not taken as 2^64 - 1.
        assertThrows(IllegalArgumentException.class, () -> CraftNumbers.fromUnsignedLong(-1, 6));
    }
}
