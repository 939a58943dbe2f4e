/*
 * Orders standard stars by their approximate angular distance in degrees from a fixed target
 * RA/Dec, nearest first. The distance uses the shorter way around in RA, scaled by the cosine of
 * the target's declination, and combines it with the Dec difference by Pythagoras.
 */
package esa.neliota.utilities;

import java.util.Comparator;

public class RADecDistanceComparator implements Comparator<StandardStar> {
	private RightAscension RA;
	private Declination Dec;

	public RADecDistanceComparator(RightAscension targetRA,
			Declination targetDec) {
		RA = targetRA;
		Dec = targetDec;
	}

	public double angularDistance(RightAscension extRA, Declination extDec) {
		double maxRA = Math.max(extRA.convertToDecimalDegrees(),
				RA.convertToDecimalDegrees());
		double minRA = Math.min(extRA.convertToDecimalDegrees(),
				RA.convertToDecimalDegrees());

		// Calculate the 2 offsets, clockwise and counterclockwise and choose the shortest
		double distCW = maxRA - minRA;
		double distCCW = 360 - maxRA + minRA;
		double distRA = Math.min(distCW, distCCW);

		double distDec = extDec.convertToDecimalDegrees()
				- Dec.convertToDecimalDegrees();
		double dist = Math.sqrt(Math.pow(
				distRA * Math.cos(Math.toRadians(Dec.convertToDecimalDegrees())), 2)
				+ Math.pow(distDec, 2));
		return dist;
	}

	@Override
	public int compare(StandardStar star1, StandardStar star2) {
		double dist1 = angularDistance(star1.RA, star1.Dec);
		double dist2 = angularDistance(star2.RA, star2.Dec);
		// Taking the signum keeps differences smaller than 1 degree from truncating to 0, so the
		// result is -1, 0 or 1.
		return (int) Math.signum(dist1 - dist2);
	}
}
