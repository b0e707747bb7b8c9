/**
 * Two BigFloat bounds with one error flag each: errorMessage looks only at lower and lowerError,
 * rangeErrorMessage only at upper and upperError.
 */
public final class Interval {
	/**
	 * Holds the full result of each operation; errorMessage reads only this bound.
	 */
	private BigFloat lower;
	/**
	 * Truncated after most operations and read by rangeErrorMessage; add(long), subtract(long) and
	 * square leave it untruncated.
	 */
	private BigFloat upper;
	/**
	 * The arithmetic methods only ever set these flags to true; refreshUpper and the unary methods
	 * copy lowerError into upperError, which can clear upperError.
	 */
	private boolean lowerError;
	private boolean upperError;

	/**
	 * Returns a truncated copy; x is left unchanged.
	 */
	private static BigFloat truncated(BigFloat x) {
		BigFloat result = new BigFloat(x);
		result.truncate();
		return result;
	}

	/**
	 * Bounds are taken through lower() and upper(), each of which builds a new BigFloat from the
	 * field; both flags carry over unchanged.
	 */
	Interval(Interval x) {
		lower = x.lower();
		upper = x.upper();
		lowerError = x.lowerError;
		upperError = x.upperError;
	}

	/**
	 * lower starts at the full value and upper at its truncation, with both flags clear.
	 */
	Interval(BigFloat x) {
		lower = new BigFloat(x);
		upper = truncated(x);
		lowerError = false;
		upperError = false;
	}

	/**
	 * A long gives equal bounds, with no truncation.
	 */
	Interval(long x) {
		lower = new BigFloat(x);
		upper = new BigFloat(x);
		lowerError = false;
		upperError = false;
	}

	public final BigFloat lower() {
		return new BigFloat(lower);
	}

	public final BigFloat upper() {
		return new BigFloat(upper);
	}

	/**
	 * Rebuilds upper from lower and sets upperError to lowerError, dropping any separate upper-side
	 * state.
	 */
	public final void refreshUpper() {
		upper = truncated(lower);
		upperError = lowerError;
	}

	/**
	 * Null means no error. The flag is checked first, then NaN, then infinity, so a flagged
	 * infinite value reports Error.
	 */
	public final String errorMessage() {
		if (lowerError) {
			return "Error";
		} else if (lower.isNaN()) {
			return "Number Error";
		} else if (lower.isInfinite()) {
			return (lower.isNegative()) ? "-Infinite" : "Infinite";
		}
		return null;
	}

	/**
	 * Limits are 65536 * 65536 = 4294967296 and its negative. Error, NaN and infinity are
	 * checked first, so an infinite value never reports Overflow.
	 */
	public final String rangeErrorMessage() {
		BigFloat maxValue = new BigFloat(65536);
		maxValue.multiplyInt(65536);
		BigFloat minValue = new BigFloat(maxValue);
		minValue.multiplyInt(-1);
		if (upperError) {
			return "Error";
		} else if (upper.isNaN()) {
			return "Number Error";
		} else if (upper.isInfinite()) {
			return (upper.isNegative()) ? "-Infinite" : "Infinite";
		} else if (upper.lessThan(minValue)) {
			return "Underflow";
		} else if (upper.greaterThan(maxValue)) {
			return "Overflow";
		}
		return null;
	}

	/**
	 * Each bound combines with the matching bound of x, and x's flags are OR'd into this one's, so
	 * an error in either operand stays set.
	 */
	public final void add(Interval x) {
		lower.add(x.lower());
		upper.add(x.upper());
		upper.truncate();
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	/**
	 * Neither flag changes, since a plain BigFloat carries no flags.
	 */
	public final void add(BigFloat x) {
		lower.add(x);
		upper.add(x);
		upper.truncate();
	}

	/**
	 * Unlike add(BigFloat), upper is not truncated afterwards.
	 */
	public final void add(long x) {
		BigFloat value = new BigFloat(x);
		lower.add(value);
		upper.add(value);
	}

	public final void subtract(Interval x) {
		lower.subtract(x.lower());
		upper.subtract(x.upper());
		upper.truncate();
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	public final void subtract(long x) {
		BigFloat value = new BigFloat(x);
		lower.subtract(value);
		upper.subtract(value);
	}

	public final void multiply(Interval x) {
		lower.multiply(x.lower());
		upper.multiply(x.upper());
		upper.truncate();
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	public final void divide(Interval x) {
		lower.divide(x.lower());
		upper.divide(x.upper());
		upper.truncate();
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	/**
	 * The exponent comes from x's lower bound alone and is used for both bounds. A non-integer
	 * exponent such as 0.5 leaves both bounds unchanged and sets both flags; x's flags are then
	 * OR'd in as well.
	 */
	public final void power(Interval x) {
		BigFloat exponent = x.lower();
		if (exponent.isInteger()) {
			int n = (int)exponent.longValue();
			lower.power(n);
			upper.power(n);
			upper.truncate();
		} else {
			lowerError = true;
			upperError = true;
		}
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	/**
	 * Same pattern as power: the degree is x's lower bound, and a non-integer degree sets both
	 * flags instead of computing.
	 */
	public final void root(Interval x) {
		BigFloat degree = x.lower();
		if (degree.isInteger()) {
			int n = (int)degree.longValue();
			lower.root(n);
			upper.root(n);
			upper.truncate();
		} else {
			lowerError = true;
			upperError = true;
		}
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	/**
	 * Neither truncates upper nor changes a flag.
	 */
	public final void square() {
		lower.square();
		upper.square();
	}

	/**
	 * Both bounds come from x's lower bound; upper uses a truncated copy of it.
	 */
	public final void sine(Interval x) {
		BigFloat angle = x.lower();
		lower.sin(angle);
		// upper is computed from the truncated angle, not from x's upper bound, so x.upper has no
		// effect here.
		angle.truncate();
		upper.sin(angle);
		upper.truncate();
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	public final void cosine(Interval x) {
		BigFloat angle = x.lower();
		lower.cos(angle);
		angle.truncate();
		upper.cos(angle);
		upper.truncate();
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	public final void tangent(Interval x) {
		BigFloat angle = x.lower();
		lower.tan(angle);
		angle.truncate();
		upper.tan(angle);
		upper.truncate();
		if (x.lowerError) {
			lowerError = true;
		}
		if (x.upperError) {
			upperError = true;
		}
	}

	/**
	 * No flag changes here; an error shows only as lower being NaN or infinite in errorMessage.
	 */
	public final void reciprocal() {
		lower.reciprocal();
		upper.reciprocal();
		upper.truncate();
	}

	public final void logarithm() {
		lower.log();
		upper.log();
		upper.truncate();
	}

	/**
	 * Unary functions from here on compute lower only, rebuild upper from it and set upperError to
	 * lowerError.
	 */
	public final void floor() {
		lower.floor();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void exponential() {
		lower.exp();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void truncate() {
		lower.truncate();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void arcSine() {
		lower.asin();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void arcCosine() {
		lower.acos();
		upper = truncated(lower);
		upperError = lowerError;
	}

	/**
	 * The operand's lowerError is folded in before upperError is copied from it.
	 */
	public final void maximum(Interval x) {
		lower.max(x.lower());
		upper = truncated(lower);
		if (x.lowerError) {
			lowerError = true;
		}
		upperError = lowerError;
	}

	public final void absoluteValue() {
		lower.abs();
		// refreshUpper performs the same two steps that floor writes out inline.
		refreshUpper();
	}

	public final void ceiling() {
		lower.ceil();
		refreshUpper();
	}

	public final void round() {
		lower.round();
		refreshUpper();
	}

	public final void integerPart() {
		lower.truncate();
		refreshUpper();
	}

	/**
	 * Sets only the upper-side flag; lowerError is left as it is.
	 */
	public final void markInvalid() {
		// rangeErrorMessage will report Error from upperError, while errorMessage depends on
		// lowerError and on whatever invalidate leaves in lower.
		lower.invalidate();
		upperError = true;
	}

	public final void sinh() {
		lower.sinh();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void cosh() {
		lower.cosh();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void tanh() {
		lower.tanh();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void arcsinh() {
		lower.asinh();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void arccosh() {
		lower.acosh();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void arctanh() {
		lower.atanh();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void log10() {
		lower.log10();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void exp10() {
		lower.exp10();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void cbrt() {
		lower.cbrt();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void hypot() {
		lower.hypot();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void arcTangent() {
		lower.atan();
		upper = truncated(lower);
		upperError = lowerError;
	}

	public final void arcTangentDegrees() {
		lower.atanDegrees();
		upper = truncated(lower);
		upperError = lowerError;
	}

	/**
	 * Degrees to radians, reduced to one turn.
	 */
	public final void degreesToRadians() {
		BigFloat wholeTurns = new BigFloat(lower);
		wholeTurns.divideInt(360);
		wholeTurns.truncate();
		wholeTurns.multiplyInt(360);
		lower.subtract(wholeTurns);
		// A negative remainder is shifted up by one full turn of 360 before scaling.
		if (lower.isNegative()) {
			lower.addInt(360);
		}
		// The scaled value is lower × FULL_TURN / 360; refreshUpper then rebuilds upper and copies
		// the flag.
		lower.multiply(BigFloat.FULL_TURN);
		lower.divideInt(360);
		refreshUpper();
	}

	/**
	 * Reduces by multiples of FULL_TURN and scales by 360 / FULL_TURN.
	 */
	public final void radiansToDegrees() {
		BigFloat wholeTurns = new BigFloat(lower);
		wholeTurns.divide(BigFloat.FULL_TURN);
		wholeTurns.truncate();
		wholeTurns.multiply(BigFloat.FULL_TURN);
		lower.subtract(wholeTurns);
		// Mirrors degreesToRadians with FULL_TURN as the turn size: a negative remainder is
		// shifted up by FULL_TURN before the scale of 360 / FULL_TURN is applied.
		if (lower.isNegative()) {
			lower.add(BigFloat.FULL_TURN);
		}
		lower.multiplyInt(360);
		lower.divide(BigFloat.FULL_TURN);
		// Writes out the same two steps as refreshUpper.
		upper = truncated(lower);
		upperError = lowerError;
	}
}
