package dev.sellario.craftwallet.util;

import dev.sellario.craftwallet.CraftWallet;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class CraftNumbers {
    /**
     * Converts a UI figure to a u64 virtual balance.
     * <p>
     * This function centralizes "truncation" logic: if the user specifies more
     * decimals than the token supports, the extra (unrepresentable) fraction is
     * truncated (not rounded). If the scaled value is too large or negative
     * it throws an error.
     *
     * @param amount   Human readable amount (example: 0.025).
     * @param decimals Number of decimals supported by the token.
     * @return The corresponding u64.
     * @throws IllegalArgumentException If the value is invalid, negative,
     *                                  or exceeds 18446744073709551615.
     */
    public static long toUnsignedLongTruncate(double amount, int decimals) {
        // Validate the input
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            var str = "Invalid amount: NaN or infinite";
            CraftWallet.LOGGER.error(str);
            throw new IllegalArgumentException(str);
        }
        if (amount < 0.0) {
            var str = "Negative amounts are not allowed";
            CraftWallet.LOGGER.error(str);
            throw new IllegalArgumentException(str);
        }

        // Use BigDecimal for exact decimal math
        var as = BigDecimal.valueOf(amount);
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays exactly 0.1 here rather
        // than its binary expansion.
        var scale = BigDecimal.TEN.pow(decimals);
        // Example: 0.025 with 6 decimals scales to 25000.000, which truncates to 25000.
        var scaled = as.multiply(scale);

        // Truncate any remaining digits after the scaled fractional part.
        var truncated = scaled.setScale(0, RoundingMode.DOWN).toBigInteger();

        // prepare the maximum 64-bit unsigned value: 2^64 - 1.
        var maxU64 = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

        // Ensure the computed BigInteger fits within unsigned 64-bit range.
        if (truncated.compareTo(maxU64) > 0) {
            // Only values above 2^64 - 1 get here. Values from 2^63 to 2^64 - 1 pass, and
            // longValue returns them as negative longs with the same 64 bits.
            var str = "Amount too large for unsigned 64-bit";
            CraftWallet.LOGGER.error(str);
            throw new IllegalArgumentException(str);
        }

        // Return the 64-bit representation.
        return truncated.longValue();
    }

    /**
     * Convert a u64 virtual balance to a UI figure.
     *
     * @param amount   The amount of the token in his smallest decimal granularity.
     * @param decimals The number of decimals used by the mint.
     * @return The human-readable amount of the token in a UI-friendly format.
     * @throws IllegalArgumentException If the value is negative.
     */
    public static double fromUnsignedLong(long amount, int decimals) {
        // Negative longs are rejected, so the upper half of the u64 range, which
        // toUnsignedLongTruncate returns as negatives, can't be converted back.
        if (amount < 0) {
            throw new IllegalArgumentException("Value must be non-negative for unsigned long");
        }

        var decimalValue = new BigDecimal(BigInteger.valueOf(amount));
        var scaleFactor = BigDecimal.TEN.pow(decimals);

        // Dividing by 10^decimals at that same scale is exact, so HALF_DOWN never applies; 25000
        // with 6 decimals gives 0.025000. Precision is lost only in doubleValue.
        var result = decimalValue.divide(scaleFactor, decimals, RoundingMode.HALF_DOWN);
        return result.doubleValue();
    }
}
