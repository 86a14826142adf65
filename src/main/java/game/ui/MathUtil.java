package game.ui;

/**
 * Fixed-point numbers with 16 fraction bits, the numbers a round's motion runs on.
 */
public final class MathUtil {
    public static final int SHIFT = 16;

    public static int fixed(int n) {
        return n << SHIFT;
    }

    public static int toInt(int a) {
        return a >> SHIFT;
    }

    public static int fixedMul(int a, int b) {
        // The product is taken as a long so it cannot overflow before the shift; fixed(3) times
        // fixed(2) gives fixed(6).
        return (int) (((long) a * b) >> SHIFT);
    }

    public static int fixedDiv(int a, int b) {
        // A b of 0 throws ArithmeticException.
        return (int) (((long) a << SHIFT) / b);
    }
}
