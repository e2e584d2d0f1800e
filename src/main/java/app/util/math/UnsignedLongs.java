package app.util.math;

import checks.Preconditions;

public abstract class UnsignedLongs {

  /** Flips the sign bit so that signed comparison gives the unsigned order. */
  private static long flipSignBit(long a) {
    // Maps 0 to Long.MIN_VALUE and -1 (2^64-1) to Long.MAX_VALUE, preserving unsigned order.
    return a ^ 0x8000000000000000L;
  }

  public static int compare(long a, long b) {
    return Longs.compare(flipSignBit(a), flipSignBit(b));
  }

  /**
   * Divides two unsigned {@code long} values and returns only the quotient.
   *
   * @param a the dividend
   * @param b the divisor
   * @return the result of division
   */
  public static long divide(long a, long b) {
    // A zero divisor throws ArithmeticException from the division below.
    if (b < 0) {
      // The divisor is at least 2^63 as unsigned, so the quotient is 0 or 1.
      if (compare(a, b) < 0) {
        return 0;
      } else {
        return 1;
      }
    }

    if (a >= 0) {
      return a / b;
    } else {
      // Halve the dividend as unsigned, divide, then correct the lowest bit.
      long q = (a >>>1) / b << 1;
      // Example: a = -1 (2^64-1), b = 10 gives q = 1844674407370955160, remainder 15 >= 10, so
      // 1844674407370955161.
      return q + (compare(a - (q * b), b) < 0 ? 0 : 1);
    }
  }

  /** Returns {@code x} as an unsigned decimal string. */
  public static String toString(long x) {
    return toString(x, 10);
  }

  /** Returns {@code x} as an unsigned string in the given radix. */
  public static String toString(long x, int radix) {
    Preconditions.checkArgumentFormat(
        radix >= Character.MIN_RADIX && radix <= Character.MAX_RADIX,
        "radix (%s) must be between Character.MIN_RADIX and Character.MAX_RADIX",
        radix);
    if (x == 0) {
      return "0";
    } else if (x > 0) {
      return Long.toString(x, radix);
    } else {
      // 64 chars fit the longest case: radix 2 with the top bit set.
      char[] buffer = new char[64];
      int i = buffer.length;
      if ((radix & (radix - 1)) == 0) {
        // Power-of-two radix: emit digits by masking and shifting.
        int shift = Integer.numberOfTrailingZeros(radix);
        int mask = radix - 1; // i.e., all the bits corresponding to a digit.
        do {
          buffer[--i] = Character.forDigit(((int) x & mask), radix);
          x >>>= shift;
        } while (x != 0);
      } else {
        // Take the first unsigned division step, after which the quotient is non-negative.
        long quotient;
        if ((radix & 1) == 0) { // i.e., radix is even
          // For even radix, floor(floor(x/2) / (radix/2)) equals the unsigned floor(x/radix).
          quotient = (x >>> 1) / (radix >>> 1);
        } else {
          quotient = divide(x, radix);
        }
        // rem lies in [0, radix), a valid digit.
        long rem = x - quotient * radix;
        buffer[--i] = Character.forDigit((int) rem, radix);
        x = quotient;
        // The quotient now fits as non-negative signed, so plain % and / are correct.
        while (x > 0) {
          buffer[--i] = Character.forDigit((int) (x % radix), radix);
          x /= radix;
        }
      }
      return new String(buffer, i, (buffer.length - i));
    }
  }
}
