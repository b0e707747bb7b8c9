/**
 * Two BigFloat bounds with one error flag each: errorMessage looks only at lower and bError,
 * rangeErrorMessage only at upper and bErrorTmp.
 */
public final class Interval {
	private BigFloat lower;
	private BigFloat upper;
	private boolean bError;
	private boolean bErrorTmp;

	/**
	 * Returns a roundUp copy; x is left unchanged.
	 */
	private static BigFloat reverseSign(BigFloat x) {
		BigFloat result = new BigFloat(x);
		result.roundUp();
		return result;
	}

	/**
	 * Copies through the accessors, so no BigFloat is shared with x.
	 */
	Interval(Interval x) {
		lower = new BigFloat(x.lower());
		upper = new BigFloat(x.upper());
		bError = x.bError;
		bErrorTmp = x.bErrorTmp;
	}

	Interval(BigFloat x) {
		lower = new BigFloat(x);
		upper = new BigFloat(reverseSign(x));
		bError = false;
		bErrorTmp = false;
	}

	/**
	 * A long gives equal bounds, with no roundUp.
	 */
	Interval(long x) {
		lower = new BigFloat(x);
		upper = new BigFloat(x);
		bError = false;
		bErrorTmp = false;
	}

	/**
	 * Both accessors return copies; callers may change them freely.
	 */
	public final BigFloat lower() {
		return new BigFloat(lower);
	}

	public final BigFloat upper() {
		return new BigFloat(upper);
	}

	/**
	 * Rebuilds upper from lower and sets bErrorTmp to bError, dropping any separate upper-side
	 * state.
	 */
	public final void refreshUpper() {
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	/**
	 * Checked in order: flag, NaN, infinity. Null means lower can be shown.
	 */
	public final String errorMessage() {
		if (bError) {
			return new String("Error");
		} else if (lower.isNaN()) {
			return new String("Number Error");
		} else if (lower.isInfinite()) {
			return new String((lower.isNegative()) ? "-Infinite" : "Infinite");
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
		BigFloat minValue = new BigFloat(new BigFloat(maxValue));
		minValue.multiplyInt(-1);
		if (bErrorTmp) {
			return new String("Error");
		} else if (upper.isNaN()) {
			return new String("Number Error");
		} else if (upper.isInfinite()) {
			return new String((upper.isNegative()) ? "-Infinite" : "Infinite");
		} else if (upper.lessThan(minValue)) {
			return new String("Underflow");
		} else if (upper.greaterThan(maxValue)) {
			return new String("Overflow");
		}
		return null;
	}

	/**
	 * Binary operations pair lower with lower and upper with upper, then OR in the operand's
	 * flags, so an error never clears.
	 */
	public final void add(Interval x) {
		lower.add(x.lower());
		upper.add(x.upper());
		upper.roundUp();
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	/**
	 * This overload leaves both error flags as they are.
	 */
	public final void add(BigFloat x) {
		lower.add(x);
		upper.add(x);
		upper.roundUp();
	}

	public final void add(long x) {
		BigFloat btmp = new BigFloat(x);
		lower.add(btmp);
		upper.add(btmp);
	}

	public final void subtract(Interval x) {
		lower.subtract(x.lower());
		upper.subtract(x.upper());
		upper.roundUp();
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	public final void subtract(long x) {
		BigFloat btmp = new BigFloat(x);
		lower.subtract(btmp);
		upper.subtract(btmp);
	}

	public final void multiply(Interval x) {
		lower.multiply(x.lower());
		upper.multiply(x.upper());
		upper.roundUp();
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	public final void divide(Interval x) {
		lower.divide(x.lower());
		upper.divide(x.upper());
		upper.roundUp();
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	/**
	 * The exponent is x's lower bound cast to int, which keeps only its low 32 bits. A non-integer
	 * sets both flags and leaves the bounds unchanged.
	 */
	public final void power(Interval x) {
		BigFloat btmp = x.lower();
		if (btmp.isInteger()) {
			int ltmp = (int)btmp.longValue();
			lower.power(ltmp);
			upper.power(ltmp);
			upper.roundUp();
		} else {
			bError = true;
			bErrorTmp = true;
		}
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	public final void root(Interval x) {
		BigFloat btmp = x.lower();
		if (btmp.isInteger()) {
			int ltmp = (int)btmp.longValue();
			lower.root(ltmp);
			upper.root(ltmp);
			upper.roundUp();
		} else {
			bError = true;
			bErrorTmp = true;
		}
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	public final void square() {
		lower.square();
		upper.square();
	}

	/**
	 * Both bounds come from x's lower bound; upper uses a roundUp copy of it.
	 */
	public final void sine(Interval x) {
		BigFloat btmp = new BigFloat(x.lower());
		lower.sin(btmp);
		btmp.roundUp();
		upper.sin(btmp);
		upper.roundUp();
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	public final void cosine(Interval x) {
		BigFloat btmp = new BigFloat(x.lower());
		lower.cos(btmp);
		btmp.roundUp();
		upper.cos(btmp);
		upper.roundUp();
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	public final void tangent(Interval x) {
		BigFloat btmp = new BigFloat(x.lower());
		lower.tan(btmp);
		btmp.roundUp();
		upper.tan(btmp);
		upper.roundUp();
		if (x.bError) {
			bError = true;
		}
		if (x.bErrorTmp) {
			bErrorTmp = true;
		}
	}

	public final void reciprocal() {
		lower.reciprocal();
		upper.reciprocal();
		upper.roundUp();
	}

	public final void logarithm() {
		lower.log();
		upper.log();
		upper.roundUp();
	}

	/**
	 * Unary functions from here on compute lower only, rebuild upper from it and set bErrorTmp to
	 * bError.
	 */
	public final void floor() {
		lower.floor();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void exponential() {
		lower.exp();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void truncate() {
		lower.truncate();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void arcSine() {
		lower.asin();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void arcCosine() {
		lower.acos();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	/**
	 * The operand's bError is folded in before bErrorTmp is copied from it.
	 */
	public final void maximum(Interval x) {
		lower.max(x.lower());
		upper = reverseSign(lower);
		if (x.bError) {
			bError = true;
		}
		bErrorTmp = bError;
	}

	public final void absoluteValue() {
		lower.abs();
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
		lower.roundUp();
		refreshUpper();
	}

	/**
	 * Sets only the upper-side flag; bError is left as it is.
	 */
	public final void markInvalid() {
		lower.invalidate();
		bErrorTmp = true;
	}

	public final void sinh() {
		lower.sinh();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void cosh() {
		lower.cosh();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void tanh() {
		lower.tanh();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void arcsinh() {
		lower.asinh();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void arccosh() {
		lower.acosh();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void arctanh() {
		lower.atanh();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void log10() {
		lower.log10();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void exp10() {
		lower.exp10();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void cbrt() {
		lower.cbrt();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void hypot() {
		lower.hypot();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void arcTangent() {
		lower.atan();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	public final void arcTangentDegrees() {
		lower.atanDegrees();
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}

	/**
	 * Degrees to radians, reduced to one turn.
	 */
	public final void modulo360() {
		BigFloat btmp = new BigFloat(lower);
		btmp.divideInt(360);
		btmp.roundUp();
		btmp.multiplyInt(360);
		lower.subtract(btmp);
		if (lower.isNegative()) {
			lower.addInt(360);
		}
		lower.multiply(BigFloat.FULL_TURN);
		lower.divideInt(360);
		refreshUpper();
	}

	/**
	 * Reduces by multiples of FULL_TURN and scales by 360 / FULL_TURN.
	 */
	public final void normalizeAngle() {
		BigFloat btmp = new BigFloat(lower);
		btmp.divide(BigFloat.FULL_TURN);
		btmp.roundUp();
		btmp.multiply(BigFloat.FULL_TURN);
		lower.subtract(btmp);
		if (lower.isNegative()) {
			lower.add(BigFloat.FULL_TURN);
		}
		lower.multiplyInt(360);
		lower.divide(BigFloat.FULL_TURN);
		upper = reverseSign(lower);
		bErrorTmp = bError;
	}
}
