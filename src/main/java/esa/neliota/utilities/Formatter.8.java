package esa.neliota.utilities;

import esa.neliota.external.MetInfo;
import esa.neliota.external.TelescopeCoords;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Locale;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;

public class Formatter {

	/** The last status or error message. */
	private String message;

	/** The current FITS structure. */
	private Fits fitsStruct;
	/** The current HDU. */
	private ImageHDU hduStruct;
	/** The current header. */
	private Header headerStruct;

	/**
	 * Loads a raw image as contained in the FITS file in the current array.
	 * 
	 * @param f      the FITS file access object
	 * @param width  the image width
	 * @param height the image height
	 * 
	 * @return the current image as an array of integers
	 */
	public int[] loadUnsignedIntImage(Fits f, int width, int height, int bzero, int bscale) {
		short[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			dataArray = (short[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					image[x + width * y] = dataArray[width - x - 1][height - y - 1] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			image = new int[0];
		}

		return image;
	}

	public int[] loadUnsignedIntImage_NoRotation(Fits f, int height, int width, int bzero, int bscale) {
		short[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			dataArray = (short[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					image[x + width * y] = dataArray[x][y] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";
			image = new int[0];
		}

		return image;
	}

	/**
	 * Loads a raw image sequence as contained in the FITS file in the current array.
	 * 
	 * @param f       the FITS file access object
	 * @param width   the image width
	 * @param height  the image height
	 * @param nFrames the number of frames to retrieve
	 * 
	 * @return the frames as a list of integer arrays
	 */
	public ArrayList<int[]> loadUnsignedIntImageSequence(Fits f, int width, int height, int nFrames, int bzero,
			int bscale) {
		short[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			dataArray = (short[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						image[x + width * y] = dataArray[t][width - x - 1][height - y - 1] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}
		return images;
	}

	public ArrayList<int[]> loadUnsignedIntImageSequence_NoRotation(Fits f, int height, int width, int nFrames,
			int bzero, int bscale) {
		short[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			dataArray = (short[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int y = 0; y < height; ++y) {
					for (int x = 0; x < width; ++x) {
						image[x + width * y] = dataArray[t][x][y] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}

		return images;
	}

	/**
	 * Loads a raw image as contained in the FITS file in the current array.
	 * 
	 * @param f      the FITS file access object
	 * @param width  the image width
	 * @param height the image height
	 * 
	 * @return the current image as an array of integers
	 */
	public int[] loadSignedIntImage(Fits f, int width, int height, int bzero, int bscale) {
		int[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			dataArray = (int[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					image[x + width * y] = dataArray[width - x - 1][height - y - 1] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			image = new int[0];
		}

		return image;
	}

	public int[] loadSignedIntImage_NoRotation(Fits f, int height, int width, int bzero, int bscale) {
		int[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			dataArray = (int[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					image[x + width * y] = dataArray[x][y] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			image = new int[0];
		}

		return image;
	}

	/**
	 * Loads a raw image as contained in the FITS file in an array of integers.
	 * 
	 * @param f       the FITS file access object
	 * @param width   the image width
	 * @param height  the image height
	 * @param nFrames the number of frames to retrieve
	 * 
	 * @return the frames as a list of integer arrays
	 */
	public ArrayList<int[]> loadSignedIntImages(Fits f, int width, int height, int nFrames, int bzero, int bscale) {
		int[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			dataArray = (int[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						image[x + width * y] = dataArray[t][width - x - 1][height - y - 1] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}

		return images;
	}

	public ArrayList<int[]> loadSignedIntImages_NoRotation(Fits f, int width, int height, int nFrames, int bzero,
			int bscale) {
		int[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			dataArray = (int[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int y = 0; y < height; ++y) {
					for (int x = 0; x < width; ++x) {
						image[x + width * y] = dataArray[t][x][y] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}
		return images;
	}

	/**
	 * Loads a FITS file to the current structure.
	 * 
	 * @param fitsFilename the name of the FITS file
	 */
	public int loadFitsFile(String fitsFilename) {
		int retCode = 1; // 0 on success, -1 on FITS or I/O errors, 1 on any other error

		try {
			fitsStruct = new Fits(fitsFilename);
			hduStruct = (ImageHDU) fitsStruct.getHDU(0);
			headerStruct = hduStruct.getHeader();
			retCode = 0;
		} catch (FitsException e) {
			message = "Could not load the FITS file " + fitsFilename + " Stack trace :\n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
			retCode = -1;
		} catch (IOException e) {
			message = "Could not load the FITS data from the file " + fitsFilename + " Stack trace :\n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
			retCode = -1;
		} catch (Exception e) {
			message = "Unresolved error while loading the FITS file " + fitsFilename + " Stack trace : \n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
		}

		return retCode;
	}

	/**
	 * Reads the coordinates of the telescope at the time of the exposure.
	 * 
	 * @return the telescope position values read from the header, or a
	 *         single-element array if no header is loaded
	 */
	public double[] getTelescopePosition() {
		if (headerStruct != null) {
			return getTelescopePosition(headerStruct);
		}

		return new double[1];
	}

	private double[] getTelescopePosition(Header hdr) {
		double[] pos = new double[9];
		int i = 0;

		pos[i++] = hdr.getDoubleValue("RA");
		pos[i++] = hdr.getDoubleValue("DEC");
		pos[i++] = hdr.getDoubleValue("EQUINOX");
		pos[i++] = hdr.getDoubleValue("AZIMUTH");
		pos[i++] = hdr.getDoubleValue("ALTITUDE");
		pos[i++] = hdr.getDoubleValue("AIRMASS");
		pos[i++] = hdr.getDoubleValue("CRVAL1");
		pos[i++] = hdr.getDoubleValue("CRVAL2");

		return pos;
	}

	/**
	 * Reads the meteo information from the image metadata.
	 *
	 * @return the array containing the temperature, humidity, average wind speed,
	 *         wind direction and air pressure values, or an array containing a
	 *         single '0' if meteo info is missing
	 */

	public double[] getMeteoInfo() {
		if (headerStruct != null) {
			return getMeteoInfo(headerStruct);
		}

		return new double[1];
	}

	public double[] getMeteoInfo(Header hdr) {
		double[] info = new double[5];
		int i = 0;

		// Meteo data
		info[i++] = hdr.getDoubleValue("AIRTEMP");
		info[i++] = hdr.getDoubleValue("HUMIDITY");
		info[i++] = hdr.getDoubleValue("WINDSPD");
		info[i++] = hdr.getDoubleValue("WINDDIR");
		info[i++] = hdr.getDoubleValue("PRESSURE");

		return info;
	}

	public static String getDoubleStr(double d) {
		return getDoubleStr(d, 1);
	}

	public static String getDoubleStr(double d, int precision) {
		String formatStr = "%." + precision + "f";
		return String.format(Locale.ENGLISH, formatStr, d);
	}

	public static String getSignedDoubleStr(double d, int precision) {
		String sign = "+";

		if (d < 0.) {
			sign = "-";
		}

		return sign + getDoubleStr(Math.abs(d), precision);
	}

	/**
	 * Rounds a real number to the desired precision.
	 * 
	 * @param d         the value to round
	 * @param precision the desired number of decimals
	 * @return the rounded value
	 */
	public static double roundDouble(double d, int precision) {
		return new BigDecimal(d).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * @return the current UTC date and time, null if it cannot be built
	 */
	public static TimePoint getCurrentDateTime() {
		String dateAndTimeStr = LocalDateTime.now(ZoneId.of("UTC")).toString();

		dateAndTimeStr = dateAndTimeStr.replace("T", " ");

		FullDate date;
		FullTime time;
		TimePoint now = null;

		String[] fields = dateAndTimeStr.split(" ");

		if (fields.length != 2) {
			return null;
		}
		try {
			date = new FullDate(fields[0], "-");
			time = new FullTime(fields[1], ":");
			now = new TimePoint(date, time);
		} catch (Exception e) {
			now = null;
		}

		return now;
	}

	/**
	 * Builds the NAXISn keyword for the given axis.
	 * 
	 * @param axis is the axis identifier
	 * @return the axis keyword
	 */
	public static String createAxisKeyword(int axis) {
		return ("NAXIS" + Integer.toString(axis));
	}

	public String getMessage() {
		return new String(message);
	}

	/**
	 * Returns an array containing the real-valued meteo parameters corresponding to
	 * the information available in the meteoInfo object.
	 *
	 * @param meteoInfo the information data structure
	 * @param noValue   the reference to the dummy value
	 * @return the array containing the temperature, humidity, average wind speed,
	 *         wind direction and air pressure values, or an array filled with
	 *         'noValue' if data is missing
	 */
	private double[] getMeteoInfo(final MetInfo meteoInfo, final double noValue) {
		double[] metInfo = new double[5];

		if (meteoInfo == null) {
			for (int i = 0; i < metInfo.length; ++i) {
				metInfo[i] = noValue;
			}
			return metInfo;
		}

		int i = 0;
		metInfo[i++] = meteoInfo.temperature;
		metInfo[i++] = meteoInfo.humidity;
		metInfo[i++] = meteoInfo.windAvgSpeed;
		metInfo[i++] = meteoInfo.windDirection;
		metInfo[i++] = meteoInfo.airPressure;

		return metInfo;
	}

	/**
	 * Returns an array containing the real-valued telescope position parameters
	 * corresponding to the information available in the coords object.
	 *
	 * @param coords  the coordinate data structure
	 * @param noValue the reference to the dummy value
	 * @param addRate a boolean flag indicating whether the velocities must be added
	 * @return the array containing the following values: RA, DEC, equinox, AZ, ALT,
	 *         air mass and, optionally, right ascension and declination rates, or
	 *         an array filled with 'noValue' if data is missing
	 */
	private double[] getTelescopeInfo(final TelescopeCoords coords, final double noValue, final boolean addRate) {
		int nSize = 6;
		if (addRate) { // +2 RA and DEC rates
			nSize += 2;
		}
		double[] telPos = new double[nSize];
		int i = 0;

		if (coords == null) {
			for (i = 0; i < nSize; ++i) {
				telPos[i] = noValue;
			}
			return telPos;
		}

		// RA, Dec and equinox
		telPos[i++] = new RightAscension(coords.RA).convertToDecimalDegrees();
		telPos[i++] = coords.DEC;
		telPos[i++] = coords.epoch;

		final double[] azalt = TelescopeCoords.HADec2AzAlt(coords.HA, coords.DEC, 37.9719);
		telPos[i++] = azalt[0];
		telPos[i++] = azalt[1];
		telPos[i++] = coords.airmass;

		if (addRate) {
			telPos[6] = coords.raRate;
			telPos[7] = coords.decRate;
		}

		return telPos;
	}

}
