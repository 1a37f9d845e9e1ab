package math.doubles;

import com.facebook.appevents.g_2;

import java.math.RoundingMode;

import util.Checks;

public abstract class DoubleMath {
  public static final int ZERO;

  static {
    ZERO = 0;
    Math.log(2.0);
  }

  /**
   * Returns {@code true} if {@code x} represents a mathematical integer.
   *
   * <p>This is equivalent to, but not necessarily implemented as, the expression {@code
   * !Double.isNaN(x) && !Double.isInfinite(x) && x == Math.rint(x)}.
   */
  public static boolean isMathematicalInteger(double x) {
    // Zero is tested on its own because Math.getExponent(0.0) is Double.MIN_EXPONENT - 1, below
    // any normal exponent.
    return g_2.v(x) && (x == 0.0 || 52
         - Long.numberOfTrailingZeros(g_2.p(x)) <= Math.getExponent(x));
  }

  /**
   * Returns {@code true} if {@code x} is an exact power of two.
   */
  public static boolean isPowerOfTwo(double x) {
    if (x > 0.0 && g_2.v(x)) {
      long significand = g_2.p(x);
      // Subtraction binds before &, so this is s & (s - 1), zero only when one bit is set: 8 & 7 =
      // 0, while 6 & 5 = 4.
      return (significand & significand - 1L) == 0L;
    }
    return false;
  }

  /**
   * Returns the base-2 logarithm of {@code x}, rounded according to the specified rounding mode.
   *
   * @throws IllegalArgumentException if {@code x <= 0.0}, {@code x} is NaN, or {@code x} is
   *     infinite
   */
  @SuppressWarnings("fallthrough")
  public static int log2(double x, RoundingMode mode) {
    Checks.checkArgument(x > 0.0 && g_2.v(x), "x must be positive and finite");
    int exponent = Math.getExponent(x);
    // Subnormals report exponent Double.MIN_EXPONENT - 1, so they skip to the scaling at the end.
    if (Math.getExponent(x) >= Double.MIN_EXPONENT) {
      // Normalized case, so x == 1.bbb * 2^exponent
      switch (mode) {
        case UNNECESSARY:
          if (!isPowerOfTwo(x)) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
          }
          // fall through
        case FLOOR:
          return exponent;
        case CEILING:
          return isPowerOfTwo(x) ? exponent : exponent + 1;
        case DOWN:
          // DOWN rounds toward zero, so below 1 the floor is raised: x = 0.75 has exponent -1 and
          // gives 0.
          return ((exponent < 0) & !isPowerOfTwo(x)) ? exponent + 1 : exponent;
        case UP:
          // UP rounds away from zero: x = 3 has exponent 1 and gives 2.
          return ((exponent >= 0) & !isPowerOfTwo(x)) ? exponent + 1 : exponent;
        case HALF_DOWN:
        case HALF_UP:
        case HALF_EVEN:
          // Since sqrt(2) is irrational, log2(x) - logFloor cannot be exactly 0.5
          double xScaled = Double.longBitsToDouble(
              (Double.doubleToRawLongBits(x) & 0xfffffffffffffL) | 0x3ff0000000000000L);
          return (xScaled * xScaled > 2.0) ? exponent + 1 : exponent;
        default:
          throw new AssertionError();
      }
    }
    // Subnormal case; Double.MIN_NORMAL == 2^-1022 == smallest exponent in the normalized case
    return log2(x * 0x1.0p52, mode) - 52;
  }
}
