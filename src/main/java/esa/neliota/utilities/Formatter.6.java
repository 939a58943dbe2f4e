package esa.neliota.utilities;

import esa.neliota.dataModels.EventRecord;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.HeaderCardException;
import nom.tam.fits.ImageData;
import nom.tam.fits.ImageHDU;

/**
  *	This class contains methods for editing and converting FITS data.
  * 
  * It contains methods for : 
  * <ul>
  * <li> loading event files in FITS format
  * <li> checking the headers
  * <li> editing header data
  * </ul>
  * Header edits are written back to the files by rewriting the header.
  * 
 *
 */
public class Formatter {
	/**
	 * The message resulting from the last operation. Can be used in the GUI for displaying messages and errors to the user. 
	 */
	private String message;
	/** Info about the event. Initialised when the headers are checked. */
	private EventRecord event;
	/** FITS files to be edited.*/
	private Fits fitsR, fitsI;
	private Fits eventFitsR, eventFitsI;
	/** Structure of fits. Usually initialised after a file has been loaded. The file should be loaded on top of the structure. (don't load two files at the same time).*/
	private Fits fitsStruct; 
	/** Header of fits file. This header is the one used for changes.*/
	private Header headerStruct;
		
	public ArrayList<String[]> getAllKeys() {
		ArrayList<String[]> keys = new ArrayList<String[]>();
		int check = checkFileHeaderAccess();
		if (check != 0) { return keys; }
		
		int n = headerStruct.getNumberOfCards();
		HeaderCard card = null;
		String[] cardStr = null;
		Iterator<HeaderCard> it = headerStruct.iterator();
		while (it.hasNext()) {
			card = it.next();
			cardStr = new String[3];
			cardStr[0] = card.getKey();		//keyword name
			cardStr[1] = card.getValue();	//keyword value
			cardStr[2] = card.getComment();	//keyword comment
			
			keys.add(cardStr);
		}
		if (keys.size() != n) {
			this.message = "Not all cards have been retrieved ("+keys.size()+" of "+n+").";
		} else {
			this.message = "All "+n+" keys were retrieved.";
		}
		
		return keys;
	}
	
	public int deleteKeyword(String keyword) {
		int check = checkFileHeaderAccess();
		if (check != 0) { return check; }
		
		deleteFitsHeader(headerStruct, keyword);
		return 0;
	}
	
	public int updateFitsFile() {
		int check = checkFileHeaderAccess();
		if (check != 0) { return check; }
		
		int retCode = 1;
		
		// rewrite the header in place
		try {
			headerStruct.rewrite();
			retCode = 0;
		} catch (FitsException e1) {
			this.message = "Could not update FITS header.";
			e1.printStackTrace();
			retCode = -43;
		} catch (IOException e1) {
			this.message = "IO Exception while updating the FITS header.";
			e1.printStackTrace();
			retCode = -43;
		} catch (Exception e1) {
			this.message = "Unresolved exception while updating the FITS header. Stack trace :\n"+ ExceptionPrintWriter.printExceptionStackTrace(e1);
			e1.printStackTrace();
			retCode = -43;
		}
		
		return retCode;
	}
	
	private int checkFileHeaderAccess() {
		if (fitsStruct == null) {
			this.message = "No file is open.";
			return -1;
		}
		if (headerStruct == null) {
			this.message = "The header is not loaded.";
			return -2;
		}
		
		
		return 0;
	}
	
	
	/**
	 * Edits values of keywords in the FITS header. 
	 * 
	 * @param filename - The name of the fits file to edit.
	 * @param keywords - The set of FITS keywords to edit. The keywords array list should have the same size with values array list.
	 * @param values - The values to store in the keywords array list.
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editFitsHeader(String filename, ArrayList<String> keywords, ArrayList<Object> values) {
		Fits temp = null;
		int retCode = 1;
		
		if (keywords.size() != values.size()) {
			this.message = "The number of keywords and values are not equal.";
			return 1;
		}
		
		int n = keywords.size(); 	//number of fits keywords to be edited 
		int updOK = 1; 				//status of updating
		
		int loadOK = loadFitsFile(filename);
		if (loadOK != 0) {
			this.message = "Could not load fits file "+filename;
			return -1;
		}
		
		temp = fitsStruct;
		Header hdr = null;
		try {
			hdr = temp.getHDU(0).getHeader();	
			if (hdr == null) {
				this.message = "Could not load fits header from file "+filename;
				return -2;
			}
		// could not get header .. maybe issue with reading fits file.
		} catch (FitsException e1) {
			this.message = "Fits exception while trying to load header from fits file "+filename;
			e1.printStackTrace();
			return -2;
		} catch (IOException e1) {
			this.message = "IO exception while trying to load header from fits file "+filename;
			e1.printStackTrace();
			return -2;
		}
		
		//edit header
		for (int i = 0; i < n; i++) {  
			updOK = editHeaderValue(hdr, keywords.get(i), values.get(i));
			if (updOK != 0) {
				this.message = "Could not update header value for keyword "+keywords.get(i);
				return updOK;
			}
		}
		
		try {
			hdr.rewrite();	
			this.message = "Edited fits header.";
			retCode = 0;
		} catch (FitsException e) {
			this.message = "Fits exception while trying to rewrite header from fits file "+filename;
			e.printStackTrace();
			retCode = -24;
		} catch (IOException e) {
			this.message = "IO exception while trying to rewrite header from fits file "+filename;
			e.printStackTrace();
			retCode = -24;
		} catch (Exception e) {
			this.message = "Unresolved exception while trying to rewrite header from fits file "+filename;
			this.message += " Stack trace :\n"+ ExceptionPrintWriter.printExceptionStackTrace(e);
			e.printStackTrace();
			retCode = -24;
		}
		return retCode;
	}

	
	
	/**
	 * Edits values and comments of keywords in the FITS header. 
	 * 
	 * <p> The keywords must already exist in the header.
	 * 
	 * @param hdr
	 * @param keyword
	 * @param value
	 * @param comment
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editHeaderValue(Header hdr, String keyword, Object value, String comment) {
		int retCode = 1;
		
		try {
			HeaderCard card = hdr.findCard(keyword);
			
			if (value instanceof String) {
				card.setValue((String)value);
			} else if (value instanceof Boolean) {
				card.setValue(((Boolean)value).booleanValue());
			} else if (value instanceof Integer) {
				card.setValue(((Integer)value).intValue());
			} else if (value instanceof Long) {
				card.setValue(((Long)value).longValue());
			} else if (value instanceof Float) {
				card.setValue(((Float)value).floatValue());
			} else if (value instanceof Double) {
				card.setValue(((Double)value).doubleValue());
			} else {
				this.message = "Unsupported type of value for keyword "+keyword+". String representation of value = "+value.toString();
				return -42;
			}
			card.setComment(comment);
			retCode = 0;
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not update keyword "+keyword+" in FITS header. NullPointerException - probably card was not found.";
			retCode = -41;
		} catch (Exception e) {
			e.printStackTrace();
			this.message = "Could not update keyword "+keyword+" in FITS header. Exception stack trace:\n"+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return retCode;
	}
	
	
	/**
	 * Edits values of keywords in the FITS header. 
	 * 
	 * <p>The comment is unchanged.
	 * <p> The keywords must already exist in the header.
	 * 
	 * @param hdr
	 * @param keyword
	 * @param value
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editHeaderValue(Header hdr, String keyword, Object value) {
		int retCode = 1;
		
		try {
			HeaderCard card = hdr.findCard(keyword);
			
			if (value instanceof String) {
				card.setValue((String)value);
			} else if (value instanceof Boolean) {
				card.setValue(((Boolean)value).booleanValue());
			} else if (value instanceof Integer) {
				card.setValue(((Integer)value).intValue());
			} else if (value instanceof Long) {
				card.setValue(((Long)value).longValue());
			} else if (value instanceof Float) {
				card.setValue(((Float)value).floatValue());
			} else if (value instanceof Double) {
				card.setValue(((Double)value).doubleValue());
			} else {
				this.message = "Unsupported type of value for keyword "+keyword+". String representation of value = "+value.toString();
				return -42;
			}
			retCode = 0;
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not update keyword "+keyword+" in FITS header. NullPointerException - probably card was not found.";
			retCode = -41;
		} catch (Exception e) {
			e.printStackTrace();
			this.message = "Could not update keyword "+keyword+" in FITS header. Exception stack trace:\n"+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return retCode;
	}
	
	
	/**
	 * Edits comments of keywords in the FITS header. 
	 * 
	 * <p> The keywords must already exist in the header.
	 * 
	 * @param hdr
	 * @param keyword
	 * @param comment
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editHeaderComment(Header hdr, String keyword, String comment) {
		int retCode = 1;
		
		try {
			HeaderCard card = hdr.findCard(keyword);
			card.setComment(comment);
			retCode = 0;
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not update keyword "+keyword+" in FITS header. NullPointerException - probably card was not found.";
			retCode = -41;
		} catch (Exception e) {
			e.printStackTrace();
			this.message = "Could not update keyword "+keyword+" in FITS header. Exception stack trace:\n"+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return retCode;
	}
	
	public int addHeaderValue(Header hdr, String keyword, Object value, String comment) {
		int retCode = 1;
		
		try {
			if (value instanceof String) {
				hdr.addValue(keyword, (String)value, comment);
			} else if (value instanceof Boolean) {
				hdr.addValue(keyword, ((Boolean)value).booleanValue(), comment);
			} else if (value instanceof Integer) {
				hdr.addValue(keyword, ((Integer)value).intValue(), comment);
			} else if (value instanceof Long) {
				hdr.addValue(keyword, ((Long)value).longValue(), comment);
			} else if (value instanceof Float) {
				hdr.addValue(keyword, ((Float)value).floatValue(), comment);
			} else if (value instanceof Double) {
				hdr.addValue(keyword, ((Double)value).doubleValue(), comment);
			} else {
				this.message = "Unsupported type of value for keyword "+keyword+". String representation of value = "+value.toString();
				return -42;
			}
			retCode = 0;
		} catch (NullPointerException e) {
			this.message = "Could not add keyword "+keyword+" in FITS header. NullPointerException.";
		} catch (HeaderCardException e) {
			this.message = "Could not add keyword "+keyword+" in FITS header. HeaderCardException.";
		} catch (Exception e) {
			this.message = "Could not add keyword "+keyword+" in FITS header. "+ExceptionPrintWriter.printExceptionStackTrace(e); 
		}
		return retCode;
	}
	
	
	/**
	 * Deletes the keyword and its corresponding value from the header.
	 * @param hdr
	 * @param keyword
	 */
	public void deleteFitsHeader(Header hdr, String keyword){
		hdr.deleteKey(keyword);
		this.message = "Deleted keyword "+keyword;
	}
	
	/**
	 * Gets the value of the target keyword in the header.
	 * @param hdr
	 * @param keyword
	 * @return The string representation of the value.
	 */
	public String getHeaderValue(Header hdr, String keyword) {
		String val = null;
		HeaderCard card = null;
		
		try {
			card = hdr.findCard(keyword);
			val = card.getValue();
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not get the value of keyword "+keyword+". Probably keyword does not exist.";
		} catch (Exception e) {
			this.message = "Could not get the value of keyword "+keyword+". "+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return val;
	}
	
	
	
	
	/**
	 * Saves the R and I event FITS files. 
	 * 
	 * @param fitsFileR The destination file for the R filter data.
	 * @param fitsFileI The destination file for the I filter data.
	 * @return Zero for success, otherwise the error code of the failed save.
	 */
	public int saveUpdatedEventFiles(String fitsFileR, String fitsFileI) {
		this.message = "";
		
		int save = SaveFitsFile(fitsFileR, eventFitsR);
		if (save!=0) {
			return save;
		}
		save = SaveFitsFile(fitsFileI, eventFitsI);
		if (save!=0) {
			return save;
		}
		
		if (this.message.length() == 0) this.message = "Updated files successfully.";
		return save;
	}

	/**
	 * Creates the image data matrix from a frame.
	 * @param hdr
	 * @param frame
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createIntData(Header hdr, int[] frame, int sizeW, int sizeH) {
		ImageData data = null;
	    int[][] dataArray;
	    int index = 0;
	    dataArray = new int[sizeW][sizeH];
	    for (int w = 0; w < sizeW; w++) {
	    	for (int h = 0; h < sizeH; h++) {
		    	index = w + sizeW * h;
		        dataArray[sizeW - w - 1][sizeH - h - 1] = frame[index];
		    }
	    }
		data = new ImageData(dataArray);  
		return data;
	}
	
	/**
	 * Creates the image data matrix from a sequence of frames (can be a single frame, coming in as an array with the single frame as an element).
	 * @param hdr
	 * @param frameSequence
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createIntData(Header hdr, ArrayList<int[]> frameSequence, int sizeW, int sizeH) {
		ImageData data = null;
	    int[][][] dataArray;
	    int[] frame;
	    int index = 0;
	    
	    dataArray = new int[frameSequence.size()][sizeW][sizeH];
	    
	    for (int t = 0; t < frameSequence.size(); t++) {
		    frame = frameSequence.get(t);
		    for (int w = 0; w < sizeW; w++) {
		    	for (int h = 0; h < sizeH; h++) {
			    	index = w + sizeW * h;
			        dataArray[t][sizeW - w - 1][sizeH - h - 1] = frame[index];
			    }
		    }
	    }
	    
		data = new ImageData(dataArray);  
		return data;
	}
	

	/**
	 * Offset subtracted from the pixel values by the unsigned variants of the methods above. 
	 */
	private static int BZERO;
	/**
	 * Creates the image data matrix from a frame.
	 * @param hdr
	 * @param frame
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createUnsignedIntData(Header hdr, int[] frame, int sizeW, int sizeH) {
		ImageData data = null;
	    short[][] dataArray;
	    int index = 0;
	    dataArray = new short[sizeW][sizeH];
	    for (int w = 0; w < sizeW; w++){
	    	for (int h = 0; h < sizeH; h++){
		    	index = w + sizeW * h;
		        dataArray[sizeW - w - 1][sizeH - h - 1] = (short) (frame[index] - BZERO);
		    }
	    }
		data = new ImageData(dataArray);  
		return data;
	}
	/**
	 * Creates the image data matrix from a sequence of frames (can be a single frame, coming in as an array with the single frame as an element).
	 * @param hdr
	 * @param frameSequence
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createUnsignedIntData(Header hdr, ArrayList<int[]> frameSequence, int sizeW, int sizeH) {
		ImageData data = null;
	    short[][][] dataArray;
	    int[] frame;
	    int index = 0;
	    
	    dataArray = new short[frameSequence.size()][sizeW][sizeH];
	    
	    for (int t = 0; t < frameSequence.size(); t++) {
		    frame = frameSequence.get(t);
		    for (int w = 0; w < sizeW; w++){
		    	for (int h = 0; h < sizeH; h++){
			    	index = w + sizeW * h;
			        dataArray[t][sizeW - w - 1][sizeH - h - 1] = (short) (frame[index] - BZERO);
			    }
		    }
	    }
	    
		data = new ImageData(dataArray);  
		return data;
	}
	
	
	/**
	 * Loads both R and I files and sets the corresponding variables.
	 * 
	 * <p> Also sets the message to describe success or failure.
	 * 
	 * @param fitsFileR The R filter file.
	 * @param fitsFileI The I filter file.
	 * @return Error code. Zero for success, negative for failure.
	 */
	private int loadFitsFiles(String fitsFileR, String fitsFileI) {
		int status = 0;
		
		this.message = "";
		
		if (fitsFileR != null) {
			try {
				fitsR = new Fits(fitsFileR);
			} catch (FitsException e) {
				//fits file r exception	there was a problem reading the file
				e.printStackTrace();
				fitsR = null;
				status = -1;
				this.message += " Could not load fits file "+fitsFileR+".";
			}
		}
		
		if (fitsFileI != null) {
			try {
				fitsI = new Fits(fitsFileI);
			} catch (FitsException e) {
				//fits file i exception	there was a problem reading the file
				e.printStackTrace();
				fitsI = null;
				status = -1;
				this.message += " Could not load fits file "+fitsFileI+".";
			}
		}
		
		return status;
	}
	
	/**
	 * Checks if the loaded headers can combine for a common image header to be used.
	 * @return Status of the check submitted as a code.
	 * 1. If the headers are compatible, 0 is returned and the event is initialised.
	 * 2. If no file is loaded, 1 is returned.
	 * 3. If the two headers are not compatible, -3 is returned.
	 * 4. If a header cannot be loaded, -2 or -4 is returned.
	 */
	private int checkHeaders() {
		int status = 1;
		this.message = "";
		
		//boolean flags that hold information about the presence of fits files.
		boolean hasRframes = false, hasIframes = false;
		
		ImageHDU hduR = null, hduI = null;
		Header hdrR = null, hdrI = null;
		
		//check if loading is OK
		if (fitsR != null) {
			hasRframes = true;
			try {
				hduR = (ImageHDU) fitsR.getHDU(0);
				hdrR = hduR.getHeader();
			} catch (FitsException | IOException e) {
				//fits r exception : could not load headers from fits file
				e.printStackTrace();
				status = -2;
				this.message += "Could not load the header from R filter fits file.\n";
			}
		}
		
		if (fitsI != null) {
			hasIframes = true;
			try {
				hduI = (ImageHDU) fitsI.getHDU(0);
				hdrI = hduI.getHeader();
			} catch (FitsException | IOException e) {
				//fits I exception : could not load headers from fits file
				e.printStackTrace();
				status = -2;
				this.message += "Could not load the header from I filter fits file.\n";
			}
		}
		
		//checks if there was an error - an error can occur if the header cannot be loaded due to a fits error, or if it cannot be loaded at all
		if (hasRframes && hdrR == null) {
			//the header is null ..
			status = -4;
			this.message += "Loaded header for R filter frames but the structure is empty.\n";
		}
		
		if (hasIframes && hdrI == null) {
			//the header is null ..
			status = -4;
			this.message += "Loaded header for I filter frames but the structure is empty.\n";
		}
		
		/*
		 * Proceed to the rest of the checks only if -2 or -4 have not been set. 
		 * For these codes the message points out the reason.
		 */
		if (status == -2 || status == -4) { 
			return status;
		}

		if (hasRframes && hasIframes){
			//bits per pixel for R
			int bppR = hdrR.getIntValue("BITPIX");
			//bits per pixel for I
			int bppI = hdrI.getIntValue("BITPIX");
			if (bppR != bppI){
				status = -3;
				this.message += "Bits per pixel depth do not match.\n";
			}
			
			//number of dimensions for R
			int dimsR = hdrR.getIntValue("NAXIS");
			//number of dimensions for I
			int dimsI = hdrI.getIntValue("NAXIS");
			if (dimsR != dimsI){
				status = -3;
				this.message += "Number of dimensions do not match.\n";
			}
			
			//size w for R
			int widthR = hdrR.getIntValue(Formatter.createAxisKeyword(2));
			//size w for I
			int widthI = hdrI.getIntValue(Formatter.createAxisKeyword(2));
			if (widthR != widthI){
				status = -3;
				this.message += "Image width do not match.\n";
			}
			
			//size h for R
			int heightR= hdrR.getIntValue(Formatter.createAxisKeyword(1));
			//size h for I
			int heightI= hdrI.getIntValue(Formatter.createAxisKeyword(1));
			if (heightR != heightI){
				status = -3;
				this.message += "Image height do not match.\n";
			}
			
			//number of frames for R
			int nFramesR = hdrR.getIntValue(Formatter.createAxisKeyword(3));
			//number of frames for I
			int nFramesI = hdrI.getIntValue(Formatter.createAxisKeyword(3));
			if (nFramesR != nFramesI){
				status = -3;
				this.message += "Number of frames do not match.\n";
			}
			
			if (status == 1){
				//we convert from bits to bytes here
				event = new EventRecord(bppR/8, widthR, heightR, nFramesR);
				status = 0;
			}
			
		} else if (hasRframes) {
			//if there is data only for R
			
			//bits per pixel for R
			int bppR = hdrR.getIntValue("BITPIX");
			
			//size w for R
			int widthR = hdrR.getIntValue(Formatter.createAxisKeyword(2));
			
			//size h for R
			int heightR= hdrR.getIntValue(Formatter.createAxisKeyword(1));
			
			//number of frames for R
			int nFramesR = hdrR.getIntValue(Formatter.createAxisKeyword(3));
			
			event = new EventRecord(bppR/8, widthR, heightR, nFramesR);
			status = 0;
			
		} else if (hasIframes) {
			//if there is data only for I
			
			//bits per pixel for I
			int bppI = hdrI.getIntValue("BITPIX");
			
			//size w for I
			int widthI = hdrI.getIntValue(Formatter.createAxisKeyword(2));
			
			//size h for I
			int heightI= hdrI.getIntValue(Formatter.createAxisKeyword(1));
			
			//number of frames for I
			int nFramesI = hdrI.getIntValue(Formatter.createAxisKeyword(3));
			
			event = new EventRecord(bppI/8, widthI, heightI, nFramesI);
			status = 0;
		}
		
		return status;
	}
}
