/*
 * Applies a linear transformation with six parameters to 2D pixel coordinates: an x/y shift, a
 * magnification per axis and a rotation per axis in degrees. setOffsetCoefficients turns the raw
 * parameters into a 2x2 matrix and an offset, held in fields. applyOffsets maps points with those
 * fields. calculateI2R wraps that mapping between two frames of a 1280x1080 raster that are
 * swapped and mirrored relative to each other. The constructor starts from the identity
 * parameters, so applyOffsets already returns its input unchanged before any other coefficients
 * are set.
 */
package esa.neliota.utilities;

public class ImageShifter {

	protected double[] iraf_coeff; // Raw coefficients as passed to
									// setOffsetCoefficients()
	protected double xxCoeff; // Coefficients of the parametric form
								// of linear transformation between
								// 2 coordinate systems
	protected double xyCoeff, yxCoeff, yyCoeff;
	protected double xOffset;
	protected double yOffset;
	protected boolean coefficientsSet;

	public ImageShifter() {
		iraf_coeff = new double[6];
		resetCoefficients();
	}

	public void resetCoefficients() {
		double coeff[] = new double[6];
		coefficientsSet = false;
		coeff[0] = 0;
		coeff[1] = 0;
		coeff[2] = 1;
		coeff[3] = 1;
		coeff[4] = 0;
		coeff[5] = 0;
		setOffsetCoefficients(coeff);
	}

	/**
	 * A wrong-length array falls back to resetCoefficients, which passes back a 6-element array,
	 * so the fallback cannot recurse again.
	 */
	public void setOffsetCoefficients(double[] coeff) {
		if (coeff.length != 6)
			resetCoefficients();
		else {
			// The raw values are copied element by element, so later writes to the caller's array
			// leave iraf_coeff as it was.
			for (int i = 0; i < 6; i++)
				iraf_coeff[i] = coeff[i];
			double xshift = coeff[0];
			double yshift = coeff[1];
			double xmag = coeff[2];
			double ymag = coeff[3];
			// The angles arrive in degrees; Math.sin and Math.cos need radians.
			double xrotation = coeff[4] * Math.PI / 180.0;
			double yrotation = coeff[5] * Math.PI / 180.0;
			// With the reset values {0, 0, 1, 1, 0, 0} the matrix becomes xx=1, xy=0, yx=0, yy=1
			// and the offsets become 0, so applyOffsets returns its input.
			xxCoeff = xmag * Math.cos(xrotation);
			xyCoeff = ymag * Math.sin(yrotation);
			yxCoeff = -xmag * Math.sin(xrotation);
			yyCoeff = ymag * Math.cos(yrotation);
			xOffset = xshift;
			yOffset = yshift;
			coefficientsSet = true;
		}
	}

	public void setDefaultOffsetCoefficients() {
		double coeff[] = new double[6];
		coeff[0] = 8.22094;
		coeff[1] = 22.31317;
		coeff[2] = 0.9867405;
		coeff[3] = 0.9871443;
		coeff[4] = 0.3621685;
		coeff[5] = 0.3935927;
		setOffsetCoefficients(coeff);
	}

	public double[] applyOffsets(double[] xyin) {
		// Only indices 0 and 1 are read; an array shorter than 2 throws
		// ArrayIndexOutOfBoundsException.
		return applyOffsets(xyin[0], xyin[1]);
	}

	public double[] applyOffsets(double xin, double yin) {
		double[] xyout = new double[2];
		xyout[0] = xOffset + xxCoeff * xin + xyCoeff * yin;
		xyout[1] = yOffset + yxCoeff * xin + yyCoeff * yin;
		return xyout;
	}

	public boolean hasSetCoefficients() {
		return coefficientsSet;
	}
	
	public double[] calculateI2R(double xfi, double yfi) {
		// The image axes are swapped and mirrored relative to the
		// 1280*1080 raster: xi = 1280 - yfi - 1, yi = 1080 - xfi - 1
		double xi = 1280 - yfi - 1;
		double yi = 1080 - xfi - 1;
		
		double[] r = applyOffsets(xi,yi);
		
		double[] fr = new double[2];
		// The swap is undone in the same way. With identity coefficients, (0,0) goes to
		// (1279,1079), then back to (1080-1079-1, 1280-1279-1) = (0,0).
		fr[0] = 1080 - r[1] -1;
		fr[1] = 1280 - r[0] -1;
		
		return fr;
	}
}
