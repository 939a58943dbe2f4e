package esa.neliota.utilities;
import esa.neliota.external.MetInfo;
import esa.neliota.external.TelescopeCoords;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCardException;
import nom.tam.fits.ImageData;
import nom.tam.fits.ImageHDU;

/** 
 * Provide methods to prepare FITS structures for standard observations or calibrations with 
 * additional information about the acquisition and processing parameters.
 */
public class Formatter {
  
  /** The observer name written to the FITS headers. */
  public static String observer_name;
  /** The operator name written to the FITS headers, if set. */
  public static String operator_name;
  
  /** The FITS structure containing the frames. */ 
  private Fits fitsStruct;
  /** The FITS image data associated with the actual image to be saved. */ 
  private ImageData imgData;
  /** The FITS image header associated to the actual image to be saved. */ 
  private Header headerStruct;
  /** The feedback message after a call to some method. */
  private String message;
  
  
  /**
   * Create a FITS structure with a sequence of frames for the star shot.
   * @param star The data of standard shot.
   * @param filter The filter band from the set {('R'|'I')}; case insensitive.
   * @return 0 if it succeeded, negative code otherwise
   */
  private int createStarFrameSequenceFile(StandardStar star, String filter) {
    int retCode = 1;
    
    // create the data structure - a multi-extension FITS structure
    fitsStruct = new Fits();
    
    // get the current timestamp
    TimePoint createdOn = getCurrentDateTime();
    
    // create a header for the file main (image)
    Header hdr = new Header();
    
    // add image data information to header
    int addHdrOK;
    if (filter.compareToIgnoreCase("R") == 0) // 'r_filter'
      addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight, star.framesR.size());
    else if (filter.compareToIgnoreCase("I") == 0) // 'i_filter'
      addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight, star.framesI.size());
    else {
      message = "Could not convert data : Incorrect filter " + filter;
      return -51;
    }
    if (addHdrOK != 0) return -21;

    // add observation time and file creation information to header
    addHdrOK = addObservationTimeInfo(hdr, star.timeAcq);
    if (addHdrOK != 0) return -21;
    addHdrOK = addDateCreation(hdr, createdOn);
    if (addHdrOK != 0) return -21;
    
    // add camera info fields to header
    addHdrOK = addCameraInfo(hdr, star.exposureTime, star.frameRate, filter);
    if (addHdrOK != 0) return -21;

    // add object information to header
    addHdrOK = addObjectName(hdr, star.name);
    if (addHdrOK != 0) return -21;
  
    // add telescope info fields to header
    addHdrOK = addTelescopeInfo(hdr, filter);
    if (addHdrOK != 0) return -21;
    
    // add telescope position/tracking fields to header
    double[] telPos = getTelescopeInfo(star.coords, 9999.0, false);
    addHdrOK = addTelescopePosition(hdr, telPos);
    if (addHdrOK != 0) return -21;
    // tracking rates
    double[] rates = new double[2];
    if (star.coords != null) {
      rates[0] = star.coords.raRate;
      rates[1] = star.coords.decRate;
    }
    addHdrOK = addTelescopeTracking(hdr, rates);
    if (addHdrOK != 0) return -21;
    
    // add meteo information to header
    double[] metInfo = getMeteoInfo(star.meteoInfo, 9999.0);
    addHdrOK = addMeteoInfo(hdr, metInfo);
    if (addHdrOK != 0) return -21;
    
    // add purpose of frames acquisition to header
    addHdrOK = addStarAcquisitionPurpose(hdr);
    if (addHdrOK != 0) return -21;
    
    // add observer, operator and NELIOTA references to header
    addHdrOK = addObserverInfo(hdr, observer_name);
    if (addHdrOK != 0) return -21;
    if (operator_name!=null && operator_name.length()>0) {
      addHdrOK = addOperatorInfo(hdr, operator_name);
      if (addHdrOK != 0) return -21;
    }
    addHdrOK = addNeliotaReference(hdr);
    if (addHdrOK != 0) return -21;
    
    // add processing history record (calibration) to header
    addHdrOK = addFlatProcessingHistory(hdr, true, true, false);
    if (addHdrOK != 0) return -21;
    
    // add processing history record (flip) to header
    if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
      addHdrOK = addFlipProcessingHistory(hdr, 1);
      if (addHdrOK != 0) return -21;
    }
    
    // create the FITS image data from the frames
    ImageData data;
    try {
      if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
        data = createUnsignedIntData(hdr, star.framesR, star.imgWidth, star.imgHeight);
      }
      else {
        data = createUnsignedIntData(hdr, star.framesI, star.imgWidth, star.imgHeight);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add the record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(hdr, data);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Star cube image : Error while creating a fits file for the "+filter+" filter.";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Star cube image : Error while creating a fits structure for the ";
      message += filter+" filter. Null structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure for the "+filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    message = "Created fits structure for star.";
    
    return retCode;
  } // createStarFrameSequenceFile
  
  
  /**
   * Create a FITS structure with a median image for the star shot.
   * @param star The data of standard shot including the median and bw images.
   * @param filter The filter band from the set {('R'|'I')}; case insensitive.
   * @return 0 if it succeeded, negative code otherwise
   */
  private int createStarMedianFile(StandardStar star, String filter) {
    int retCode = 1;
    
    // create the data structure - a multi-extension FITS structure
    fitsStruct = new Fits();
    
    // get the current timestamp
    TimePoint createdOn = getCurrentDateTime();
    
    // create a header for the file main (image)
    Header hdr = new Header();
    
    // add image data information to header
    int addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight);
    if (addHdrOK != 0) return -21;

    // add observation time and file creation information to header
    addHdrOK = addObservationTimeInfo(hdr, star.timeAcq);
    if (addHdrOK != 0) return -21;
    addHdrOK = addDateCreation(hdr, createdOn);
    if (addHdrOK != 0) return -21;
    
    // add camera info fields to header
    addHdrOK = addCameraInfo(hdr, star.exposureTime, star.frameRate, filter);
    if (addHdrOK != 0) return -21;

    // add object information to header
    addHdrOK = addObjectName(hdr, star.name);
    if (addHdrOK != 0) return -21;
    
    // add NELIOTA reference to header
    addHdrOK = addNeliotaReference(hdr);
    if (addHdrOK != 0) return -21;
    
    // add processing history record to header
    addHdrOK = addProcessingHistory(hdr, "Median image from a stack of frames");
    if (addHdrOK != 0) return -21;
    
    // create the FITS image data from the median image
    ImageData data;
    try {
      if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
        data = createUnsignedIntData(hdr, star.medianR, star.imgWidth, star.imgHeight);
      }
      else {
        data = createUnsignedIntData(hdr, star.medianI, star.imgWidth, star.imgHeight);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add the record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(hdr, data);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Star median image : Error while creating a fits structure for the ";
      message += filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Star median image : Error while creating a fits structure for the ";
      message += filter+" filter. Null structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure for the "+filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    
    return retCode;
  } // createStarMedianFile

  
  /**
   * Create a FITS structure with a bw mask image for the star shot.
   * @param star The data of standard shot including the median and bw images.
   * @param filter The filter band from the set {('R'|'I')}; case insensitive.
   * @return 0 if it succeeded, negative code otherwise
   */
  private int createStarMaskFile(StandardStar star, String filter) {
    int retCode = 1;
    
    // create the data structure - a multi-extension FITS structure
    fitsStruct = new Fits();
    
    // get the current timestamp
    TimePoint createdOn = getCurrentDateTime();
    
    // create a header for the file main (image)
    Header hdr = new Header();
    
    // add image data information to header
    int addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight);
    if (addHdrOK != 0) return -21;

    // add observation time information to header
    addHdrOK = addObservationTimeInfo(hdr, star.timeAcq);
    if (addHdrOK != 0) return -21;
    
    // add camera info fields to header
    addHdrOK = addCameraInfo(hdr, star.exposureTime, star.frameRate, filter);
    if (addHdrOK != 0) return -21;

    // add object information to header
    addHdrOK = addObjectName(hdr, star.name);
    if (addHdrOK != 0) return -21;
    
    // add NELIOTA reference to header
    addHdrOK = addNeliotaReference(hdr);
    if (addHdrOK != 0) return -21;
    
    // add processing history record to header
    addHdrOK = addProcessingHistory(hdr, "Intensity thresholded image");
    if (addHdrOK != 0) return -21;
    
    // create the FITS image data from the mask image
    ImageData data;
    try {
      if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
        data = createUnsignedIntData(hdr, star.bwR, star.imgWidth, star.imgHeight);
      }
      else {
        data = createUnsignedIntData(hdr, star.bwI, star.imgWidth, star.imgHeight);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add the record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(hdr, data);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Star mask image : Error while creating a fits structure for the ";
      message += filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Star mask image : Error while creating a fits structure for the ";
      message += filter+" filter. Null structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure for the "+filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    
    return retCode;
  } // createStarMaskFile

  
  /**
   * Create a FITS structure with the provided 1D image frame in the integer array 
   * {@code img} of dimensions {@code width} x {@code height}.
   * The internal FITS structure will hold data when this method returns 0.
   * @param isUnsigned True if the image data is unsigned, false otherwise.
   * @param width The image data width.
   * @param height The image data height.
   * @param img The image data as integer array.
   * @return 0 if it succeeded, negative code otherwise
   */
  public int createNewFitsStructure(boolean isUnsigned, int width, int height, int [] img) {
    int retCode = 1;
    fitsStruct = new Fits();
    
    headerStruct = new Header();
    imgData = null;
    int addHdrOK;
    
    // process the data
    try {
      // create the header
      if (isUnsigned) {
        addHdrOK = addUnsignedIntImageInfo(headerStruct, width, height);
        if (addHdrOK != 0) return -21;
        imgData = createUnsignedIntData(headerStruct, img, width, height);
      }
      else {
        addHdrOK = addSignedIntImageInfo(headerStruct, width, height);
        if (addHdrOK != 0) return -21;
        imgData = createIntData(headerStruct, img, width, height);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add a new record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(headerStruct, imgData);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Error while creating a fits structure.";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Error while creating a fits structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure.";
      fitsStruct = null;
      return -23;
    }
    retCode = 0;
    message = "Created fits structure.";
    
    return retCode;
  } // createNewFitsStructure

  
  // support methods to add the set of standard header fields
  
  /**
   * Add the observation timestamp to the FITS header loaded in memory
   * (before saving it to the file).<br>
   * @param timeAcq The acquisition start timestamp.
   * @return 0 if it succeeded, negative code otherwise
   */
  public int addObervationTimestamp(TimePoint timeAcq) {
    return addObservationTimeInfo(headerStruct, timeAcq);
  } // addObervationTimestamp
  
  public int addFileCreationTimestamp() {
    TimePoint createdOn = getCurrentDateTime();
    return addDateCreation(headerStruct, createdOn);
  }

  
  /* The fields added here are only compatible with the Andor Zyla 5.5 sCMOS camera!
   * 
   * pixelEncoding = the camera pixel encoding index (0, 1 or 2)
   * readoutRate = 
   *   --> 1 for 100 MHz
   *   --> 3 for 280 MHz
   * shutter = 
   *   --> 0 for global
   *   --> 1 for rolling
   * temperature in degrees celcius, rounded to 0.1 deg C
   *
   */
  public int addCameraFields(double exposureTime, double frameRate, int binning, 
      int pixelEncoding, int shutter, int readoutRate, double temperature, String filter) {
    if (headerStruct == null) {
      message = "Header not loaded.";
      return -2;
    }
    Header hdr = headerStruct;
    int retCode = -1;
    
    try {
      // default values
      double g = 0.4, rd = 5.1;
      
      // set the gain and read noise values according to the pixel encoding, readout rate and shutter
      if (readoutRate == 3) {
        if (pixelEncoding == 1) {
          if (shutter == 0) { g = 7.53; rd = 6.62; }
          else if (shutter == 1) { g = 7.59; rd = 7.06; }
        }
        else if (pixelEncoding == 0) {
          if (shutter == 0) { g = 0.30; rd = 1.39; }
          else if (shutter == 1) { g = 0.42; rd = 2.58; }
        }
        else if (pixelEncoding == 2) {
          if (shutter == 0) { g = 0.47; rd = 1.41; }
          else if (shutter == 1) { g = 0.47; rd = 2.62; }
        }
      }
      else if (readoutRate == 1) {
        if (pixelEncoding == 1) {
          if (shutter == 0) { g = 7.40; rd = 6.93; }
          else if (shutter == 1) { g = 7.73; rd = 6.59; }
        }
        else if (pixelEncoding == 0) {
          if (shutter == 0) { g = 0.30; rd = 1.19; }
          else if (shutter == 1) { g = 0.42; rd = 2.45; }
        }
        else if (pixelEncoding == 2) {
          if (shutter == 0) { g = 0.45; rd = 1.15; }
          else if (shutter == 1) { g = 0.46; rd = 2.51; }
        }
      }

      // add camera info fields to header
      hdr.addValue("INSTRUME", "Andor Zyla 5.5 sCMOS camera", "camera name");
      hdr.addValue("XBINNING", binning, "binning_optionIndex in axis 1");
      hdr.addValue("YBINNING", binning, "binning_optionIndex in axis 2");
      hdr.addValue("GAIN", g, "gain in electrons per DN");
      hdr.addValue("RDNOISE", rd, "read noise in electrons");
      hdr.addValue("SCALE", 0.4, "The scale of an unbinned pixel in arcsec");
      hdr.addValue("FILTER", filter, "filter band");
      hdr.addValue("EXPTIME", roundDouble(exposureTime, 4), "exposure time in s");
      hdr.addValue("FPS", roundDouble(frameRate, 2), "frame rate in frames per second");
      hdr.addValue("SENSTEMP", roundDouble(temperature, 1), "sensor temperature in deg C");
      retCode = 0;
    }
    catch (HeaderCardException e) {
      e.printStackTrace();
      message = "Could not add camera info fields to FITS header.";
    }
    
    return retCode;
  } // addCameraFields(double, double, int, int, int, int, double, String)

  /**
   * Add the camera fields to the FITS header before it is fully transferred 
   * to a file.
   * @param exposureTime The current exposure time setting.
   * @param frameRate The current frame rate setting.
   * @param filter The actual filter band.
   * @return 0 if it succeeded, negative code otherwise
   * @see #addCameraInfo(nom.tam.fits.Header, double, double, String)
   */
  public int addCameraFields(double exposureTime, double frameRate, String filter) {
    return addCameraInfo(headerStruct, exposureTime, frameRate, filter);
  }

  /**
   * Add "default" camera fields to the FITS header before it is fully transferred 
   * to a file.
   * @param exposureTime The current exposure time setting.
   * @param frameRate The current frame rate setting.
   * @return 0 if it succeeded, negative code otherwise
   * @see #addCameraInfo(nom.tam.fits.Header, double, double)
   */
  public int addCameraFields(double exposureTime, double frameRate) {
    return addCameraInfo(headerStruct, exposureTime, frameRate);
  }
  
  /**
   * Add the telescope fields to the FITS header before it is fully transferred 
   * to a file.
   * @param nReflections The number of reflections.
   * @return 0 if it succeeded, negative code otherwise
   * @see #addTelescopeInfo(nom.tam.fits.Header, int)
   */
  public int addTelescopeFields(int nReflections) {
    return addTelescopeInfo(headerStruct, nReflections);
  }
  
  /**
   * Add the information on the telescope coordinates to the FITS header before
   * it is fully transferred to a file.
   * @param coords The coordinates of the telescope.
   * @return 0 if it succeeded, negative code otherwise
   * @see TelescopeCoords
   * @see #addTelescopePositionTracking(nom.tam.fits.Header, double[])
   */
  public int addTelescopePositionFields(TelescopeCoords coords) {
    double[] telPos = getTelescopeInfo(coords, -99.99, true);
    return addTelescopePositionTracking(headerStruct, telPos);
  }
  
  /**
   * Add the meteo information to the FITS header before
   * it is fully transferred to a file.
   * @param info The meteo information.
   * @return 0 if it succeeded, negative code otherwise
   * @see MetInfo
   * @see #addMeteoInfo(nom.tam.fits.Header, double[])
   */
  public int addMeteoInfo(MetInfo info) {
    double[] metInfo = new double[5];
    if (info == null) {
      // initialize with default values
      for (int i = 0; i < metInfo.length; i++) {
        metInfo[i] = -99.99;
      }
    }
    else {
      int i = 0;
      metInfo[i++] = info.temperature;
      metInfo[i++] = info.humidity;
      metInfo[i++] = info.windAvgSpeed;
      metInfo[i++] = info.windDirection;
      metInfo[i++] = info.airPressure;
    }
    return addMeteoInfo(headerStruct, metInfo); 
  }
    
}
