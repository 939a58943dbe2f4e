package esa.neliota.external;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * RecordingProperties.java Contains the camera settings of a recording, read
 * from the properties file written next to its frames (.dat) file
 * 
 */
public class RecordingProperties {

	/**
	 * The size in bytes of one frame in the frames file, pixels and metadata
	 */
	public int ImageSizeBytes;
	/**
	 * The frame width in pixels
	 */
	public int AOIWidth;
	/**
	 * The frame height in pixels
	 */
	public int AOIHeight;
	/**
	 * The binning option index (see getBinningValue)
	 */
	public int binning_optionIndex;
	/**
	 * The pixel encoding option index
	 */
	public int PixelEncoding_optionIndex;
	/**
	 * The shutter mode option index
	 */
	public int shutter_optionIndex;
	/**
	 * The readout rate option index
	 */
	public int readoutRate_optionIndex;
	/**
	 * The frequency of the camera timestamp clock in Hz
	 */
	public double TimeStampClockFrequency;
	/**
	 * The exposure time in seconds
	 */
	public double ExposureTime;
	/**
	 * The frame rate in frames per second
	 */
	public double FrameRate;
	/**
	 * The sensor temperature
	 */
	public double temperature;
	/**
	 * The date and time of the timestamp zero point, "yyyy/MM/dd HH:mm:ss.sss"
	 */
	public String CameraZeroPoint;
	/**
	 * The filter of the camera
	 */
	public String filter;

	/** Binning values of the binning option indices */
	private static final int[] binningValues = {1, 2, 3, 4, 8};

	/**
	 * Reads the recording properties from file
	 * 
	 * @param propertyFilename
	 *            the file name
	 * @return the recording properties
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	public static RecordingProperties readRecordingProperties(String propertyFilename) throws IOException,
			NumberFormatException {

		Properties propsFromFile = new Properties();
		InputStream input = null;
		RecordingProperties recProps = null;

		input = new FileInputStream(propertyFilename);
		try {
			// load the properties file from the input stream.
			propsFromFile.load(input);
		} finally {
			input.close();
		}

		recProps = new RecordingProperties();

		recProps.ImageSizeBytes = Integer.parseInt(getValue(propsFromFile, "ImageSizeBytes"));
		recProps.AOIWidth = Integer.parseInt(getValue(propsFromFile, "AOIWidth"));
		recProps.AOIHeight = Integer.parseInt(getValue(propsFromFile, "AOIHeight"));
		recProps.binning_optionIndex = Integer.parseInt(getValue(propsFromFile, "binning_optionIndex"));
		recProps.PixelEncoding_optionIndex = Integer.parseInt(getValue(propsFromFile, "PixelEncoding_optionIndex"));
		recProps.shutter_optionIndex = Integer.parseInt(getValue(propsFromFile, "shutter_optionIndex"));
		recProps.readoutRate_optionIndex = Integer.parseInt(getValue(propsFromFile, "readoutRate_optionIndex"));
		recProps.TimeStampClockFrequency = Double.parseDouble(getValue(propsFromFile, "TimeStampClockFrequency"));
		recProps.ExposureTime = Double.parseDouble(getValue(propsFromFile, "ExposureTime"));
		recProps.FrameRate = Double.parseDouble(getValue(propsFromFile, "FrameRate"));
		recProps.temperature = Double.parseDouble(getValue(propsFromFile, "temperature"));
		recProps.CameraZeroPoint = getValue(propsFromFile, "CameraZeroPoint");
		recProps.filter = getValue(propsFromFile, "filter");

		return (recProps);
	}

	/**
	 * Returns the trimmed value of a key; a missing key is a format error
	 */
	private static String getValue(Properties props, String key) throws NumberFormatException {
		String value = props.getProperty(key);
		if (value == null) {
			throw new NumberFormatException("The property " + key + " is missing.");
		}
		return value.trim();
	}

	/**
	 * Returns the binning (pixels per side) of a binning option index:
	 * 0 to 4 for 1x1, 2x2, 3x3, 4x4, 8x8
	 * 
	 * @param optionIndex
	 *            the binning option index
	 * @return the binning value, or -1 for an unknown index
	 */
	public static int getBinningValue(int optionIndex) {
		if (optionIndex < 0 || optionIndex >= binningValues.length) {
			return -1;
		}
		return binningValues[optionIndex];
	}
}
