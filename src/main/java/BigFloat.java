import java.math.RoundingMode;

import org.apfloat.Apfloat;
import org.apfloat.ApfloatMath;
import org.apfloat.ApfloatRuntimeException;

/**
 * A decimal number of PRECISION significant digits, or NaN or an infinity. Every operation changes
 * this number in place; org.apfloat computes it with WORKING digits and the result is rounded back
 * to PRECISION. NaN and the infinities are held as a double and follow IEEE arithmetic.
 */
public final class BigFloat {
	private static final long PRECISION = 40;
	private static final long WORKING = PRECISION + 10;

	private static final int ADD = 0, SUBTRACT = 1, MULTIPLY = 2, DIVIDE = 3, POWER = 4, ROOT = 5,
		SQUARE = 6, RECIPROCAL = 7, SIN = 8, COS = 9, TAN = 10, ASIN = 11, ACOS = 12, ATAN = 13,
		ATAN_DEGREES = 14, SINH = 15, COSH = 16, TANH = 17, ASINH = 18, ACOSH = 19, ATANH = 20,
		LOG = 21, LOG10 = 22, EXP = 23, EXP10 = 24, CBRT = 25, HYPOT = 26, FLOOR = 27, CEIL = 28,
		ROUND = 29, TRUNCATE = 30, ABS = 31;

	/**
	 * 2 pi: a full turn in radians.
	 */
	public static final BigFloat FULL_TURN =
		new BigFloat(ApfloatMath.pi(WORKING).multiply(new Apfloat(2)));

	private Apfloat value;
	/**
	 * 0 while the number is finite and held in value, else NaN or an infinity.
	 */
	private double special;

	BigFloat(long x) {
		value = new Apfloat(x, PRECISION);
	}

	BigFloat(BigFloat x) {
		assign(x);
	}

	private BigFloat(Apfloat x) {
		value = rounded(x);
	}

	private static Apfloat rounded(Apfloat x) {
		return ApfloatMath.roundToPrecision(x, PRECISION, RoundingMode.HALF_EVEN);
	}

	private void assign(BigFloat x) {
		value = x.value;
		special = x.special;
	}

	private double doubleValue() {
		return (special != 0) ? special : value.doubleValue();
	}

	/**
	 * Takes a result of double arithmetic, which is only used where NaN or an infinity is involved.
	 */
	private void set(double x) {
		if (Double.isNaN(x) || Double.isInfinite(x)) {
			special = x;
		} else {
			special = 0;
			value = new Apfloat(x, PRECISION);
		}
	}

	/**
	 * Sets this to operation applied to this and x; unary operations pass this as x. Where Apfloat
	 * finds no finite result, the infinity that double arithmetic gives there is kept, and any
	 * other answer (a complete loss of precision, for one) becomes NaN.
	 */
	private void compute(int operation, BigFloat x, int n) {
		if (special == 0 && x.special == 0) {
			try {
				value = rounded(exact(operation, value.precision(WORKING), x.value.precision(WORKING), n));
				return;
			} catch (ArithmeticException e) {
			} catch (ApfloatRuntimeException e) {
			}
			double result = approximate(operation, doubleValue(), x.doubleValue(), n);
			special = Double.isInfinite(result) ? result : Double.NaN;
		} else {
			set(approximate(operation, doubleValue(), x.doubleValue(), n));
		}
	}

	private void apply(int function) {
		compute(function, this, 0);
	}

	private static Apfloat exact(int operation, Apfloat a, Apfloat b, int n) {
		switch (operation) {
			case ADD: return a.add(b);
			case SUBTRACT: return a.subtract(b);
			case MULTIPLY: return a.multiply(b);
			case DIVIDE: return a.divide(b);
			case POWER: return (n == 0) ? new Apfloat(1) : ApfloatMath.pow(a, n);
			case ROOT: return ApfloatMath.root(a, n);
			case SQUARE: return a.multiply(a);
			case RECIPROCAL: return new Apfloat(1).divide(a);
			case SIN: return ApfloatMath.sin(a);
			case COS: return ApfloatMath.cos(a);
			case TAN: return ApfloatMath.tan(a);
			case ASIN: return ApfloatMath.asin(a);
			case ACOS: return ApfloatMath.acos(a);
			case ATAN: return ApfloatMath.atan(a);
			case ATAN_DEGREES: return ApfloatMath.toDegrees(ApfloatMath.atan(a));
			case SINH: return ApfloatMath.sinh(a);
			case COSH: return ApfloatMath.cosh(a);
			case TANH: return ApfloatMath.tanh(a);
			case ASINH: return ApfloatMath.asinh(a);
			case ACOSH: return ApfloatMath.acosh(a);
			case ATANH: return ApfloatMath.atanh(a);
			case LOG: return ApfloatMath.log(a);
			case LOG10: return ApfloatMath.log(a, new Apfloat(10, WORKING));
			case EXP: return ApfloatMath.exp(a);
			case EXP10: return ApfloatMath.pow(new Apfloat(10, WORKING), a);
			case CBRT: return ApfloatMath.cbrt(a);
			case HYPOT: return ApfloatMath.sqrt(a.multiply(a).add(new Apfloat(1)));
			case FLOOR: return a.floor();
			case CEIL: return a.ceil();
			case ROUND: return ApfloatMath.roundToPlaces(a, 0, RoundingMode.HALF_UP);
			case TRUNCATE: return a.truncate();
			default: return ApfloatMath.abs(a);
		}
	}

	/**
	 * The same operations in double arithmetic, for NaN and the infinities.
	 */
	private static double approximate(int operation, double a, double b, int n) {
		switch (operation) {
			case ADD: return a + b;
			case SUBTRACT: return a - b;
			case MULTIPLY: return a * b;
			case DIVIDE: return a / b;
			case POWER: return Math.pow(a, n);
			case ROOT: return (a < 0 && n % 2 != 0) ? -Math.pow(-a, 1.0 / n) : Math.pow(a, 1.0 / n);
			case SQUARE: return a * a;
			case RECIPROCAL: return 1 / a;
			case SIN: return Math.sin(a);
			case COS: return Math.cos(a);
			case TAN: return Math.tan(a);
			case ASIN: return Math.asin(a);
			case ACOS: return Math.acos(a);
			case ATAN: return Math.atan(a);
			case ATAN_DEGREES: return Math.toDegrees(Math.atan(a));
			case SINH: return Math.sinh(a);
			case COSH: return Math.cosh(a);
			case TANH: return Math.tanh(a);
			case ASINH: return Math.signum(a) * Math.log(Math.abs(a) + Math.sqrt(a * a + 1));
			case ACOSH: return Math.log(a + Math.sqrt(a * a - 1));
			case ATANH: return 0.5 * Math.log((1 + a) / (1 - a));
			case LOG: return Math.log(a);
			case LOG10: return Math.log10(a);
			case EXP: return Math.exp(a);
			case EXP10: return Math.pow(10, a);
			case CBRT: return Math.cbrt(a);
			case HYPOT: return Math.hypot(a, 1);
			case ABS: return Math.abs(a);
			default: return a;  // floor, ceil, round and truncate leave NaN and the infinities
		}
	}

	public final void add(BigFloat x) {
		compute(ADD, x, 0);
	}

	public final void subtract(BigFloat x) {
		compute(SUBTRACT, x, 0);
	}

	public final void multiply(BigFloat x) {
		compute(MULTIPLY, x, 0);
	}

	/**
	 * A non-zero divided by zero is an infinity of its sign; 0 / 0 is NaN.
	 */
	public final void divide(BigFloat x) {
		compute(DIVIDE, x, 0);
	}

	public final void addInt(int x) {
		add(new BigFloat(x));
	}

	public final void multiplyInt(int x) {
		multiply(new BigFloat(x));
	}

	public final void divideInt(int x) {
		divide(new BigFloat(x));
	}

	/**
	 * This to the n-th; a negative n gives the reciprocal power, and n = 0 gives 1.
	 */
	public final void power(int n) {
		compute(POWER, this, n);
	}

	/**
	 * The n-th root: an odd root of a negative is negative, an even one NaN.
	 */
	public final void root(int n) {
		compute(ROOT, this, n);
	}

	public final void square() {
		apply(SQUARE);
	}

	public final void reciprocal() {
		apply(RECIPROCAL);
	}

	/**
	 * Sets this to the sine of x, in radians; cos and tan likewise.
	 */
	public final void sin(BigFloat x) {
		assign(x);
		apply(SIN);
	}

	public final void cos(BigFloat x) {
		assign(x);
		apply(COS);
	}

	public final void tan(BigFloat x) {
		assign(x);
		apply(TAN);
	}

	public final void asin() {
		apply(ASIN);
	}

	public final void acos() {
		apply(ACOS);
	}

	public final void atan() {
		apply(ATAN);
	}

	public final void atanDegrees() {
		apply(ATAN_DEGREES);
	}

	public final void sinh() {
		apply(SINH);
	}

	public final void cosh() {
		apply(COSH);
	}

	public final void tanh() {
		apply(TANH);
	}

	public final void asinh() {
		apply(ASINH);
	}

	public final void acosh() {
		apply(ACOSH);
	}

	public final void atanh() {
		apply(ATANH);
	}

	public final void log() {
		apply(LOG);
	}

	public final void log10() {
		apply(LOG10);
	}

	public final void exp() {
		apply(EXP);
	}

	/**
	 * 10 to the x.
	 */
	public final void exp10() {
		apply(EXP10);
	}

	public final void cbrt() {
		apply(CBRT);
	}

	/**
	 * The square root of x * x + 1.
	 */
	public final void hypot() {
		apply(HYPOT);
	}

	public final void floor() {
		apply(FLOOR);
	}

	public final void ceil() {
		apply(CEIL);
	}

	/**
	 * To the nearest integer, halves away from zero.
	 */
	public final void round() {
		apply(ROUND);
	}

	/**
	 * Toward zero.
	 */
	public final void truncate() {
		apply(TRUNCATE);
	}

	public final void abs() {
		apply(ABS);
	}

	/**
	 * The larger of this and x; NaN if either is.
	 */
	public final void max(BigFloat x) {
		if (x.isNaN() || x.greaterThan(this)) {
			assign(x);
		}
	}

	public final void invalidate() {
		special = Double.NaN;
	}

	public final boolean isNaN() {
		return Double.isNaN(special);
	}

	public final boolean isInfinite() {
		return Double.isInfinite(special);
	}

	public final boolean isNegative() {
		return (special != 0) ? special < 0 : value.signum() < 0;
	}

	/**
	 * Finite, with no fraction.
	 */
	public final boolean isInteger() {
		return special == 0 && value.isInteger();
	}

	/**
	 * False where either is NaN.
	 */
	public final boolean lessThan(BigFloat x) {
		if (special != 0 || x.special != 0) {
			return doubleValue() < x.doubleValue();
		}
		return value.compareTo(x.value) < 0;
	}

	public final boolean greaterThan(BigFloat x) {
		return x.lessThan(this);
	}

	/**
	 * Toward zero; out of range it gives the nearest long, and NaN gives 0.
	 */
	public final long longValue() {
		return (special != 0) ? (long)special : value.longValue();
	}

	/**
	 * Base 10. With f.fixedPoint an integer prints as its plain digits. Otherwise the number is
	 * rounded to f.maxDigits significant digits and the fraction's trailing zeros dropped; it
	 * prints plain while that needs at most f.maxDigits digits or is no longer than the exponent
	 * form (such as 1.25e40), else in that form. So a lower maxDigits never gives a longer text.
	 */
	public final String format(NumberDisplay.Format f) {
		if (special != 0) {
			return String.valueOf(special);
		}
		if (value.signum() == 0 || (f.fixedPoint && value.isInteger())) {
			return value.toString(true);
		}
		Apfloat rounded = ApfloatMath.roundToPrecision(ApfloatMath.abs(value), f.maxDigits,
			RoundingMode.HALF_UP);
		long exponent = rounded.scale() - 1;
		String digits = ApfloatMath.scale(rounded, f.maxDigits - rounded.scale()).toString(true);
		int count = digits.length();
		while (digits.charAt(count - 1) == '0') {
			count--;
		}
		digits = digits.substring(0, count);
		String sign = (value.signum() < 0) ? "-" : "";
		String scientific = digits.substring(0, 1)
			+ ((count > 1) ? f.decimalSeparator + digits.substring(1) : "") + "e" + exponent;
		long plainDigits = (exponent < 0) ? count - exponent : Math.max(count, exponent + 1);
		boolean point = exponent < 0 || count > exponent + 1;
		if (plainDigits > f.maxDigits && plainDigits + (point ? 1 : 0) > scientific.length()) {
			return sign + scientific;
		}
		StringBuffer plain = new StringBuffer(sign);
		if (exponent < 0) {
			plain.append('0').append(f.decimalSeparator);
			for (long i = exponent + 1; i < 0; i++) {
				plain.append('0');
			}
			plain.append(digits);
		} else {
			plain.append(digits.substring(0, (int)Math.min(count, exponent + 1)));
			for (long i = count; i <= exponent; i++) {
				plain.append('0');
			}
			if (point) {
				plain.append(f.decimalSeparator).append(digits.substring((int)exponent + 1));
			}
		}
		return plain.toString();
	}
}
