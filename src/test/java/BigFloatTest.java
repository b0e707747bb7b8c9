/*
 * Checks BigFloat's arithmetic, special values, rounding and formatting, mostly through Interval.
 * Each case builds values with number or interval, applies operations in place, and compares
 * either the Real row text that real returns or the integer from upper().longValue(). Fractions
 * come from dividing two longs, so 1/3 already carries BigFloat's 40-digit rounding, which later
 * steps and the 30 digits of the default format must absorb. The last two tests pin exact texts
 * for the plain and exponent forms, then loop maxDigits from 29 down to 1 to check that the text
 * never grows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * BigFloat's rules, through Interval where Interval reaches them.
 */
public class BigFloatTest {
    /**
     * fixedPoint is turned off below, so integers also go through format's rounding path instead
     * of printing as plain digits.
     */
    private static final NumberDisplay.Format REAL = new NumberDisplay.Format();

    static {
        REAL.fixedPoint = false;
    }

    /**
     * The quotient is rounded to BigFloat's 40 digits, so number(1, 3) is 0.333... with 40 threes.
     */
    private static BigFloat number(long numerator, long denominator) {
        BigFloat x = new BigFloat(numerator);
        x.divide(new BigFloat(denominator));
        return x;
    }

    private static Interval interval(long numerator, long denominator) {
        return new Interval(number(numerator, denominator));
    }

    /** The Real row's text of x, or its error message. */
    private static String real(Interval x) {
        // An error message takes the place of the number, as it does in the Real row.
        String error = x.errorMessage();
        return (error != null) ? error : x.lower().format(REAL);
    }

    @Test
    public void arithmeticAndFunctions() {
        Interval x = interval(1, 3);
        x.multiply(new Interval(3));
        // 40 threes times 3 gives 40 nines, and format rounds that half up to 30 digits, which
        // makes 1.000..., and then drops the trailing zeros to leave "1".
        assertEquals("1", real(x));
        Interval difference = new Interval(5);
        difference.subtract(2);
        assertEquals("3", real(difference));

        // log10(1000) is exactly 3, so it can be an exponent
        Interval three = new Interval(1000);
        three.log10();
        Interval power = new Interval(2);
        power.power(three);
        assertEquals("8", real(power));

        // sin(rad(30)), deg(asin(1)), atand(1), 4 atan(1)
        Interval sine = new Interval(30);
        sine.degreesToRadians();
        // 30 degrees is about 0.5236 radians; a fraction by itself raises no range error.
        assertNull(sine.rangeErrorMessage());
        sine.sine(sine);
        assertEquals("0.5", real(sine));
        Interval angle = new Interval(1);
        angle.arcSine();
        angle.radiansToDegrees();
        assertEquals("90", real(angle));
        Interval degrees = new Interval(1);
        degrees.arcTangentDegrees();
        assertEquals("45", real(degrees));
        Interval pi = new Interval(1);
        pi.arcTangent();
        pi.multiply(new Interval(4));
        // Pi at the default 30 significant digits, where ...32795 rounds half up to ...328.
        assertEquals("3.14159265358979323846264338328", real(pi));

        // inverse pairs come back
        Interval hyperbolic = interval(1, 2);
        hyperbolic.tanh();
        hyperbolic.arctanh();
        hyperbolic.cosh();
        hyperbolic.arccosh();
        hyperbolic.sinh();
        hyperbolic.arcsinh();
        hyperbolic.exponential();
        hyperbolic.logarithm();
        // Four inverse pairs in a row still land on 0.5 within the 30 printed digits.
        assertEquals("0.5", real(hyperbolic));
        Interval ten = new Interval(2);
        ten.exp10();
        ten.square();
        ten.reciprocal();
        // 10^2 squared is 10^4, and its reciprocal 0.0001 needs only 5 digits, so it prints plain.
        assertEquals("0.0001", real(ten));

        // roots: odd of a negative, cube, and hypot of 2, the square root of 5
        Interval root = new Interval(-8);
        root.root(new Interval(3));
        assertEquals("-2", real(root));
        Interval cube = new Interval(-27);
        cube.cbrt();
        assertEquals("-3", real(cube));
        Interval hypot = new Interval(2);
        hypot.hypot();
        assertEquals("2.23606797749978969640917366873", real(hypot));

        Interval larger = new Interval(-3);
        larger.maximum(new Interval(-7));
        assertEquals("-3", real(larger));
    }

    @Test
    public void specialValues() {
        // Each text matches the operation at the same index below: 1/0, -1/0, 0/0, ln 0, ln -1,
        // asin 2, atanh 1 and the square root of -8. Where double arithmetic yields an infinity,
        // that infinity is kept; every other failure becomes NaN, which prints as Number Error.
        String[] expected = {"Infinite", "-Infinite", "Number Error", "-Infinite", "Number Error",
            "Number Error", "Infinite", "Number Error"};
        Interval[] x = {new Interval(1), new Interval(-1), new Interval(0), new Interval(0),
            new Interval(-1), new Interval(2), new Interval(1), new Interval(-8)};
        x[0].divide(new Interval(0));
        x[1].divide(new Interval(0));
        x[2].divide(new Interval(0));
        x[3].logarithm();
        x[4].logarithm();
        x[5].arcSine();
        x[6].arctanh();
        x[7].root(new Interval(2));
        for (int i = 0; i < x.length; i++) {
            assertEquals("case " + i, expected[i], real(x[i]));
        }

        // they go through later operations
        Interval infinite = new Interval(1);
        infinite.divide(new Interval(0));
        Interval nothing = new Interval(1);
        nothing.divide(infinite);
        // 1 / infinity is worked out in double arithmetic, and the finite 0 it gives becomes an
        // ordinary number again.
        assertEquals("0", real(nothing));
        Interval negative = new Interval(0);
        negative.subtract(infinite);
        negative.exponential();
        assertEquals("0", real(negative));
        // The copy keeps the subtrahend apart from the target; infinity minus infinity is NaN.
        infinite.subtract(new Interval(infinite));
        assertEquals("Number Error", real(infinite));
        Interval sine = new Interval(0);
        // sine sets this Interval to the sine of its argument, here +infinity, which gives NaN.
        sine.sine(x[0]);
        assertEquals("Number Error", real(sine));
        assertEquals("Infinite", x[0].rangeErrorMessage());
    }

    @Test
    public void roundingFamily() {
        // Inputs -2.5, 2.5, -2.5, 2.5, -2.7, -2.7 and -5: round takes halves away from zero, and
        // truncate and int both go toward zero.
        String[] expected = {"-3", "3", "-3", "3", "-2", "-2", "5"};
        Interval[] x = {interval(-5, 2), interval(5, 2), interval(-5, 2), interval(5, 2),
            interval(-27, 10), interval(-27, 10), new Interval(-5)};
        x[0].floor();
        x[1].ceiling();
        x[2].round();
        x[3].round();
        x[4].truncate();
        x[5].integerPart();
        x[6].absoluteValue();
        for (int i = 0; i < x.length; i++) {
            assertEquals("case " + i, expected[i], real(x[i]));
            // The integer twin must agree with the printed result in each case.
            assertEquals("case " + i, Long.parseLong(expected[i]), x[i].upper().longValue());
        }
        // the integer twin is taken toward zero
        assertEquals(-2, interval(-27, 10).upper().longValue());
        // 2/5 is 0.4, which becomes 0.
        assertEquals(0, interval(2, 5).upper().longValue());
    }

    @Test
    public void formatsFixedAndFree() {
        NumberDisplay.Format dec = new NumberDisplay.Format();
        assertEquals("-42", new BigFloat(-42).format(dec));
        // 2^32 does not fit in an int but still prints with all its digits.
        assertEquals("4294967296", new BigFloat(4294967296L).format(dec));

        assertEquals("0.333333333333333333333333333333", number(1, 3).format(REAL));
        assertEquals("1000", new BigFloat(1000).format(REAL));
        assertEquals("2.5", number(5, 2).format(REAL));
        BigFloat big = new BigFloat(2);
        big.power(133);
        // 2^133 has 41 integer digits, more than 30, and the plain form would also be longer than
        // the exponent form, so the exponent form is used.
        assertEquals("1.08890357414700308308279874378e40", big.format(REAL));
        BigFloat small = number(3, 2);
        small.multiply(number(1, 1000000000000L));
        // Exponent -12 with the two digits 15 needs 2 + 12 = 14 plain digits, which fits in 30, so
        // it prints as 0. followed by 11 zeros and then 15.
        assertEquals("0.0000000000015", small.format(REAL));

        NumberDisplay.Format comma = new NumberDisplay.Format();
        comma.fixedPoint = false;
        comma.decimalSeparator = ',';
        comma.maxDigits = 3;
        // With 3 digits, the 14 plain digits plus the point are longer than the 7 characters of
        // 1,5e-12.
        assertEquals("1,5e-12", small.format(comma));
        // 0,667 needs 4 digits, more than 3, but 5 characters are no longer than the 7 of 6,67e-1,
        // so it stays plain.
        assertEquals("-0,667", number(-2, 3).format(comma));
        // Rounded to 3 digits this is 123000: 6 digits, no longer than 1,23e5, so it prints plain.
        assertEquals("123000", new BigFloat(123456).format(comma));
    }

    @Test
    public void fewerDigitsNeverGiveALongerText() {
        BigFloat big = new BigFloat(2);
        big.power(100);
        BigFloat tiny = new BigFloat(2);
        tiny.power(-50);
        // Large, tiny, negative, fractional and integer values, so that both the plain and the
        // exponent branches are crossed as maxDigits falls.
        BigFloat[] values = {number(1, 3), number(-2, 3), big, tiny, number(1234567891, 10000),
            number(-123456, 1000000000), number(99999, 1000), new BigFloat(123456789)};
        for (int v = 0; v < values.length; v++) {
            NumberDisplay.Format f = new NumberDisplay.Format();
            f.fixedPoint = false;
            // The starting text uses the format's own maxDigits; each lower setting is then
            // compared with the one before it.
            String longer = values[v].format(f);
            for (f.maxDigits = 29; f.maxDigits >= 1; f.maxDigits--) {
                String text = values[v].format(f);
                assertTrue(v + ": " + text + " after " + longer, text.length() <= longer.length());
                longer = text;
            }
        }
    }
}
