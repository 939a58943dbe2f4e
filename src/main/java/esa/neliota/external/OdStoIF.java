/*
 * Reads raw recordings made of fixed-size frames, each holding 16-bit little-endian pixels
 * followed by a binary header, and buffers many frames per disk read. OpenFramesReader opens the
 * stream and fills the buffer, ReadFrame or ReadFrameNoMetadata then hand out one frame per call
 * until they return something other than SUCCESS, and CloseFramesReader releases the stream.
 * ReadFrame parses and validates each header into one shared header object that the timestamp
 * getters read, and stores an explanation in message. The class also lists data and FITS files by
 * filter suffix, deletes files and directories with dialog feedback, caches objects loaded from
 * property files, and turns status codes into text.
 */
package esa.neliota.external;

import esa.neliota.utilities.TimePoint;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class OdStoIF extends StoIF
{
	/**
	 * Status codes returned by the frame reader and the property loaders: SUCCESS is 0,
	 * FR_NOT_INITIALISED is 1, and the remaining codes in this group are negative, so a usable
	 * frame is recognised only by comparing with SUCCESS.
	 */
	public final static int FR_NOT_INITIALISED = 1;
	public final static int SUCCESS = 0;
	public final static int UNRESOLVED_ERROR = -1;
	public final static int IOEXCEPTION = -2;
	public final static int NOT_FOUND = -3;
	public final static int INVALID_PROPERTY_FORMAT = -4;
	public final static int OUT_OF_BOUNDS = -5;
    public final static int INVALID_FILTER_IDENTIFIER = -9;
	public final static int EOF_NOMINAL = -10;
	public final static int EOF_ABRUPT = -11;
	public static final int WRONG_INPUT_FORMAT = -12;
	
	
	/**
	 * Codes for the file and directory operations; they are positive and kept apart from the
	 * reader codes, and getCodeStr maps both groups.
	 */
	public final static int IS_NOT_EMPTY = 10;
	public final static int IS_EMPTY = 11;
	public final static int DELETE_ERROR = 12;
	public final static int NOT_A_FILE = 13;
	public final static int NOT_A_DIRECTORY = 14;
    public final static int FILE_ALREADY_EXISTS = 15;
        
    /**
     * Filter identifiers accepted by the listing and property methods; any other value makes them
     * return null or INVALID_FILTER_IDENTIFIER.
     */
    public final static int RED_FILTER = 200;
    public final static int NIR_FILTER = 201;

	public final static int defaultBufsize = 2764840;
    /* size in bytes of one raw frame, pixels and metadata */
    public int bufSize = defaultBufsize;
    
    public final static String telPositionFilename = "tel_position.properties";
    public final static String metInfoFilename = "met_info.properties";
    public final static String obsInfoFilename = "obs_info.properties";
    
    /* Variables for reading raw frame  */
    private String filename;
    /**
     * Open stream over the recording; set by OpenFramesReader and read in whole buffer-sized
     * blocks by loadFrames.
     */
    private FileInputStream fis = null;
    /**
     * Holds several consecutive raw frames from one read; its length is a whole multiple of
     * frameBufferSize.
     */
    byte[] sourceBuffer;
    int frameBufferSize;
    int totalPixels;
    /**
     * Reused for every ReadFrame call, so getLastHeader keeps returning the same object;
     * ReadFrameNoMetadata sets it to null.
     */
    private AndorFrameHeader header;
    /**
     * True only after the most recent ReadFrame call accepted its header.
     */
    private boolean validHeader;
    private boolean reverse;
    private int maxSizeB;
    /**
     * readOffset is where the next frame starts in sourceBuffer and endOffset is one past the last
     * complete frame; equal values mean the buffer is used up, and -1 for both means there is no
     * data (not opened, closed, or end of file).
     */
    private int readOffset = -1;
    private int endOffset = -1;
    /**
     * Result of the last loadFrames call; ReadFrame refills the buffer only when this is SUCCESS,
     * so any EOF code ends reading once the buffered frames run out.
     */
    private int loadStatus;
    private String message;
    /**
     * Number of frames parsed since opening, -1 while closed; here it appears only in the
     * out-of-bounds messages.
     */
    private int frameCounter = -1;
    private int[] revBuffer;

    /* Variables for reading recording properties*/
    private RecordingProperties recPropertiesR;
    private RecordingProperties recPropertiesI;
    private RecordingProperties recProperties;
    
    /* Variables for reading telescope coordinates*/
    private TelescopeCoords telCoords;
    
    /* Variables for reading meteo info*/
    private MetInfo metInfo;

    
    /**
     * Starts unopened: loadStatus is FR_NOT_INITIALISED and both offsets are -1, so a ReadFrame
     * before OpenFramesReader finds readOffset == endOffset, skips the refill and returns
     * FR_NOT_INITIALISED.
     */
    public OdStoIF()
    {
	this.loadStatus = FR_NOT_INITIALISED;
	this.sourceBuffer = null;
	this.recPropertiesR = null;
	this.recPropertiesI = null;
	message = "";
    }


    /**
     * Opens the recording and fills the first buffer at once. The buffer holds as many whole
     * frames as fit in maxMemoryUsageMB: with 10 MB (10485760 bytes) and bufferSize 1000000,
     * nBuffers is 10 and the buffer is 10000000 bytes. bufferSize must be positive, since the
     * division runs before the try, and maxMemoryUsageMB must stay below 2048 for the byte count
     * to fit an int. imageSize is the pixel count of one frame.
     */
    public int OpenFramesReader(String filename, int bufferSize, int imageSize, int maxMemoryUsageMB)
    {
	this.filename = new String(filename);
	File chunk = new File(filename);
	message = "";
	maxSizeB = maxMemoryUsageMB*1024*1024;
	frameBufferSize = bufferSize;
	int nBuffers = maxSizeB / frameBufferSize;
	try
	{
	    fis = new FileInputStream(chunk);
	    sourceBuffer = new byte[nBuffers*frameBufferSize];
		totalPixels = imageSize;
		revBuffer = new int[imageSize];
		header = new AndorFrameHeader();
		validHeader = false;
		readOffset = 0;
		endOffset = -1;
		frameCounter = 0;
	}
	catch (FileNotFoundException e)
	{
	    return NOT_FOUND;
	}
	// An end of file on the first fill still counts as success: the buffered frames, or none for
	// an empty file, are handed out by ReadFrame, which then reports the EOF code.
	loadFrames();
	if (loadStatus != SUCCESS && loadStatus != EOF_NOMINAL && loadStatus != EOF_ABRUPT)
	    return loadStatus;

	return SUCCESS;
    }

    /**
     * Set the input buffer size that will be used by this class.
     * @param s The size of the buffer, in bytes.
     */
    public void setImageBufferSize(int s) 
    {
    	// Zero or negative sizes are ignored. Within this class bufSize feeds only
    	// getNumberOfFrames; the frame reader uses the bufferSize passed to OpenFramesReader.
    	if (s>0) {
    		bufSize = s;
    	}
    }
    
    
    /**
     * Refills sourceBuffer from the stream in one read and sets the offsets to the whole frames
     * received. A full read gives SUCCESS; a short read gives EOF_NOMINAL if it ends on a frame
     * boundary and EOF_ABRUPT otherwise, dropping the trailing partial frame: with frameBufferSize
     * 1000000 and n 2500000, endOffset becomes 2000000. Read failures set IOEXCEPTION.
     */
    private void loadFrames()
    {
		try
		{
		    int n = fis.read(sourceBuffer);
		    if (n == sourceBuffer.length)
		    {
					readOffset = 0;
					endOffset = n;
					loadStatus = SUCCESS;
		    }
		    else if (0 < n && n < sourceBuffer.length)
		    {
				if (n % frameBufferSize == 0)
				{
					readOffset = 0;
					endOffset = n;
				    loadStatus = EOF_NOMINAL;
				}
				else
				{
					readOffset = 0;
					endOffset = n - n % frameBufferSize;
				    loadStatus = EOF_ABRUPT;
				}
		    }
		    else if (-1 == n)
		    {
				// Nothing left to read: both offsets at -1 mark the empty buffer, which ReadFrame
				// reports as EOF_NOMINAL.
				readOffset = -1;
				endOffset = -1;
				loadStatus = EOF_NOMINAL;
		    }
		    else
		    {
		    	// Any other count is stored as the status; a count of zero equals SUCCESS.
		    	loadStatus = n;
		    }
		}
		catch (IOException e)
		{
		    loadStatus = IOEXCEPTION;
		    e.printStackTrace();
		}
    }

    /**
     * Must follow OpenFramesReader, since fis is closed unconditionally. Resetting the offsets to
     * -1 and loadStatus to FR_NOT_INITIALISED makes later ReadFrame calls return
     * FR_NOT_INITIALISED.
     */
    public void CloseFramesReader()
    {
	sourceBuffer = null;
	readOffset = -1;
	endOffset = -1;
	frameCounter = -1;
	loadStatus = FR_NOT_INITIALISED;
	try
	{
	    fis.close();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	    fis = null;
	}
    }

    
    /**
     * When true, ReadFrame stores rows bottom-up; ReadFrameNoMetadata ignores this flag.
     */
    public void setReverseVerticalReadDirection(boolean rev)
    {
    	reverse = rev;
    }
    
    
    /**
     * Decodes the next frame into frame and parses the header that follows its pixels, returning
     * SUCCESS or an EOF or error code and setting message. When the buffer is used up it refills
     * only if the last load was SUCCESS; after an EOF load the buffered frames were the last ones,
     * so the EOF code is returned and the buffer dropped. frame must hold totalPixels entries, or
     * AOIWidth*AOIHeight in reverse mode.
     */
    public int ReadFrame(int[] frame)
    {
		int i = 0;
		if (this.readOffset == this.endOffset)
		{
			if (loadStatus == SUCCESS)
			    loadFrames();
			else
			{
			    sourceBuffer = null;
			    message = getCodeStr(loadStatus);
			    return loadStatus;
			}
			if (loadStatus != SUCCESS && loadStatus != EOF_NOMINAL && loadStatus != EOF_ABRUPT)
			{
			    message = getCodeStr(loadStatus);
			    return loadStatus; 
			}
			// A refill that returned -1, as happens when the file length is an exact multiple of
			// the buffer, leaves nothing to parse.
			if (loadStatus == EOF_NOMINAL && readOffset == -1 && endOffset == -1)
			{
			    message = getCodeStr(loadStatus);
			    return loadStatus;
			}
		}
		try
		{
	    	/* read pixels */
			if (!reverse)
			{
				for (i = 0; i < totalPixels; i++)
				{
				    // Pixels are 16-bit unsigned little-endian: bytes 0x34 then 0x12 give 0x1234 =
				    // 4660, and the & 0xFF stops negative bytes from sign-extending. In forward
				    // mode frame is written before the header is checked.
				    frame[i] = (sourceBuffer[readOffset+2*i] & 0xFF) | (sourceBuffer[readOffset+2*i+1] & 0xFF) << 8;
				}
			}
	    	/* read header */
		    i = readOffset+2*totalPixels;
	    	// The header follows the 2*totalPixels pixel bytes as little-endian fields: frame CID
	    	// and length (4+4), timestamp (8), timestamp CID (4), tick length (4), stride (2),
	    	// encoding (1 byte plus 1 skipped), width and height (2+2), file info CID and length
	    	// (4+4), 40 bytes in all.
	    	int CID_frame = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8 | (sourceBuffer[i+2] & 0xFF) << 16 | (sourceBuffer[i+3] & 0xFF) << 24;  
			i += 4;
			this.header.frameLength = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8 | (sourceBuffer[i+2] & 0xFF) << 16 | (sourceBuffer[i+3] & 0xFF) << 24; 
			i += 4;
			this.header.timestamp = 0;
			for (int j = 0; j < 8; j++)
			{
				// Each byte is widened to long before shifting, because an int shift by 32 or more
				// would wrap instead of reaching the high bytes.
				this.header.timestamp += ((long)(sourceBuffer[i+j] & 0xFF)) << (8*j);
			}
			i += 8;
	    	int CID_timestamp = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8 | (sourceBuffer[i+2] & 0xFF) << 16 | (sourceBuffer[i+3] & 0xFF) << 24;  
			i += 4;
			this.header.tickLength = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8 | (sourceBuffer[i+2] & 0xFF) << 16 | (sourceBuffer[i+3] & 0xFF) << 24;
			i += 4;
			this.header.AOIStride = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8;
			i += 2;
			// Read as a signed byte, so stored values from 128 to 255 become negative (0x80 gives
			// -128) and fail the PixelEncoding >= 0 check below.
			this.header.PixelEncoding = sourceBuffer[i];
			i += 2;
			this.header.AOIWidth = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8;
			i += 2;
			this.header.AOIHeight = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8;
			i += 2;
	    	int CID_fileinfo = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8 | (sourceBuffer[i+2] & 0xFF) << 16 | (sourceBuffer[i+3] & 0xFF) << 24;  
			i += 4;
			this.header.fileInfoLength = (sourceBuffer[i] & 0xFF) | (sourceBuffer[i+1] & 0xFF) << 8 | (sourceBuffer[i+2] & 0xFF) << 16 | (sourceBuffer[i+3] & 0xFF) << 24;
			i += 4;
			
			// tempOffset lies 40 bytes past the pixels and becomes the next frame's start, so
			// ReadFrame steps by 2*totalPixels+40 bytes, whereas ReadFrameNoMetadata steps by
			// frameBufferSize.
			int tempOffset = i;
			
			/* check parsed header fields */
			if (CID_frame == 0 &&
				CID_timestamp == 1 &&
				CID_fileinfo == 7)
			{
				// The geometry fields are checked only after all three CID values match; width,
				// height and stride must be positive and the encoding non-negative for the header
				// to be accepted.
				if (this.header.AOIStride > 0 &&
					this.header.AOIWidth > 0 &&
					this.header.AOIHeight > 0 &&
					this.header.PixelEncoding >= 0)
				{
					/* header is good now reverse frame */
					i = 0;
					int w = header.AOIWidth;
					int h = header.AOIHeight;
					if (reverse)
					{
						// Reverse mode fills rows from the bottom using the header's width and
						// height: with w=2, h=2 and source pixels p0..p3, frame[2] and frame[3]
						// get p0 and p1, and frame[0] and frame[1] get p2 and p3.
						for(int y = h-1; y >= 0; y--)
						{
							for(int x = 0; x < w; x++)
							{
								frame[x+y*w] = (sourceBuffer[readOffset+2*i] & 0xFF) | (sourceBuffer[readOffset+2*i+1] & 0xFF) << 8;
								i++;
							}
						}
					}
					this.validHeader = true;
					readOffset = tempOffset;
					frameCounter++;
				    message = getCodeStr(SUCCESS);
					return SUCCESS;
				}
				else
				{
					// message is rebuilt from empty with one line per failing field, and
					// validHeader drops to false so getLastTimestamp returns -1.
					message = "";
					if (this.header.AOIStride <= 0)
						message += "\n" + "Error while parsing frame." + " " + "The AOIStride field is " + this.header.AOIStride + ".";
					if (this.header.AOIWidth <= 0)
						message += "\n" + "Error while parsing frame." + " " + "The AOIWidth field is " + this.header.AOIWidth + ".";
					if (this.header.AOIHeight <= 0)
						message += "\n" + "Error while parsing frame." + " " + "The AOIHeight field is " + this.header.AOIHeight + ".";
					if (this.header.PixelEncoding < 0)
						message += "\n" + "Error while parsing frame." + " " + "The PixelEncoding_optionIndex field is " + this.header.PixelEncoding + ".";
					this.validHeader = false;
					return WRONG_INPUT_FORMAT;
				}
			}
			else
			{
				/* handle header parsing problems */
				message = "File : " + filename;
				// Only CID mismatches are reported here, since the geometry is not checked while
				// any CID is wrong.
				if (CID_frame != 0)
					message += "\n" + "Error while parsing frame." + " " + "The frame CID field is " + CID_frame + " instead of " + 0 + ".";
				if (CID_timestamp != 1)
					message += "\n" + "Error while parsing frame." + " " + "The timestamp CID field is " + CID_timestamp + " instead of " + 1 + ".";
				if (CID_fileinfo != 7)
					message += "\n" + "Error while parsing frame." + " " + "The file info CID field is " + CID_fileinfo + " instead of " + 7 + ".";
				this.validHeader = false;
				return WRONG_INPUT_FORMAT;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		    // Raised when a pixel or header index runs past sourceBuffer; the frame is reported as
		    // OUT_OF_BOUNDS, with the frame counter and buffer length both printed and kept in
		    // message.
		    e.printStackTrace();
		    System.out.println("Index out of bounds when loading frame " + frameCounter +
		    		". Access index is " + (readOffset+2*i) + " while length of buffer is " + sourceBuffer.length + ".\n");
		    message = "Index out of bounds when loading frame " + frameCounter +
		    		". Access index is " + (readOffset+2*i) + " while length of buffer is " + sourceBuffer.length;
		    return OUT_OF_BOUNDS;
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    message = getCodeStr(UNRESOLVED_ERROR);
		return UNRESOLVED_ERROR;
		}
    }
    
    
    public boolean hasValidHeader()
    {
    	return validHeader;
    }

    
    /**
     * Returns -1 unless the most recent ReadFrame accepted its header, so the timestamp of a
     * rejected frame is not reported.
     */
    public long getLastTimestamp()
    {
    	if (validHeader)
    	{
    		return header.timestamp;
    	}
    	else
    	{
    		return -1;
    	}
    }

    
    /**
     * Returns the shared header field itself; its contents change on the next ReadFrame, and it is
     * null after ReadFrameNoMetadata.
     */
    public AndorFrameHeader getLastHeader()
    {
    	return header;
    }
    
    
    /**
     * Uses the same refill logic as ReadFrame but decodes pixels only, with no header parsing and
     * no messages. It sets header to null, so GetTimestamp then returns -1 and
     * convertTimestampToDateTime returns null.
     */
    public int ReadFrameNoMetadata(int[] frame)
    {
		int i = 0;
		if (this.readOffset == this.endOffset)
		{
			if (loadStatus == SUCCESS)
			    loadFrames();
			else
			{
			    sourceBuffer = null;
			    return loadStatus;
			}
			if (loadStatus != SUCCESS && loadStatus != EOF_NOMINAL && loadStatus != EOF_ABRUPT)
			{
			    return loadStatus; 
			}
			if (loadStatus == EOF_NOMINAL && this.readOffset == -1 && this.endOffset == -1)
			{
			    return loadStatus;
			}
		}
		try
		{	    	    
	    	/* read pixels */
			for (i = 0; i < totalPixels; i++)
			{
			    frame[i] = (sourceBuffer[readOffset+2*i] & 0xFF) | (sourceBuffer[readOffset+2*i+1] & 0xFF) << 8;
			}
		    i = readOffset+2*totalPixels;
			this.header = null;
			// Stepping by a whole frameBufferSize keeps readOffset on frame boundaries, so it
			// meets endOffset exactly after the last whole buffered frame.
			readOffset += frameBufferSize;
			frameCounter++;
			return SUCCESS;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		    e.printStackTrace();
		    System.out.println("Index out of bounds when loading frame " + frameCounter +
		    		". Access index is " + (readOffset+2*i) + " while length of buffer is " + sourceBuffer.length + ".\n");
		    return OUT_OF_BOUNDS;
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		return UNRESOLVED_ERROR;
		}
    }
    
    
    /**
     * Checks only that header is non-null, so unlike getLastTimestamp it also returns the
     * timestamp of a header that failed validation.
     */
    public long GetTimestamp()
    {
    	if (header != null)
    	{
    		return header.timestamp;
    	}
    	else
    	{
    		return -1;
    	}
    }

    
    /**
     * The seconds since the zero point are (timestamp - timestampZero)/timestampFreq: timestamp
     * 1500000, zero 500000 and frequency 1000000 give 1.0 s, added to a new TimePoint built from
     * timestampZeroPoint. Returns null when no header is held.
     */
    public TimePoint convertTimestampToDateTime(double timestampFreq, TimePoint timestampZeroPoint, long timestampZero)
    {
    	if (header != null)
    	{
    		double seconds = (header.timestamp - timestampZero)/timestampFreq;
    		TimePoint tp = new TimePoint(timestampZeroPoint);
    		tp.addSeconds(seconds);
    		return tp;
    	}
    	else
    	{
    		return null;
    	}
    }

    
    // returns the contents filtered 
    public ArrayList<String> GetContentsByFilter(String directoryName, int filter)
    {
    	// Lists names, not paths, of entries ending in _RED.dat or _NIR.dat, and returns null for
    	// a missing path, a non-directory or an unknown filter. Matching is case-sensitive, and
    	// File.list gives no order.
    	ArrayList<String> contents = null;
    	File dir = new File(directoryName);
    	if (!dir.exists())
    	{
    		return null;
    	}
    	if (!dir.isDirectory())
    	{
    		return null;
    	}
    	
    	// extension is assigned once in each branch, which keeps it effectively final so the
    	// anonymous filter can capture it.
    	String extension;
    	if (filter == RED_FILTER)
    	{
        	extension = "_RED.dat";
	    }
    	else if (filter == NIR_FILTER)
    	{
        	extension = "_NIR.dat";
    	}
    	else
    	{
    		return null;
    	}
    	
    	FilenameFilter extensionFilter = new FilenameFilter() 
    	{
            @Override
        	public boolean accept(File dir, String name) 
        	{
                if(name.endsWith(extension)) 
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            }
        };
        contents = new ArrayList<String>(Arrays.asList(dir.list(extensionFilter)));
    	
    	return contents;
    }

    
    public ArrayList<String> getFitsFilesByFilter(String directoryName, int filter)
    {
    	// Same pattern as GetContentsByFilter with the _R.fits and _I.fits suffixes; a name such
    	// as x_R_back.fits does not end in _R.fits, so background and difference files are left
    	// out.
    	ArrayList<String> contents = null;
    	File dir = new File(directoryName);
    	if (!dir.exists())
    	{
    		return null;
    	}
    	if (!dir.isDirectory())
    	{
    		return null;
    	}
    	
    	String extension;
    	if (filter == RED_FILTER)
    	{
        	extension = "_R.fits";
	    }
    	else if (filter == NIR_FILTER)
    	{
        	extension = "_I.fits";
    	}
    	else
    	{
    		return null;
    	}
    	
    	FilenameFilter extensionFilter = new FilenameFilter() 
    	{
            @Override
        	public boolean accept(File dir, String name) 
        	{
                if(name.endsWith(extension)) 
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            }
        };
        contents = new ArrayList<String>(Arrays.asList(dir.list(extensionFilter)));
    	
    	return contents;
    }

    
    public ArrayList<String> getBackgroundFitsFilesByFilter(String directoryName, int filter)
    {
    	// Background files are matched by the _R_back.fits or _I_back.fits suffix, with the same
    	// null cases as the other listers.
    	ArrayList<String> contents = null;
    	File dir = new File(directoryName);
    	if (!dir.exists())
    	{
    		return null;
    	}
    	if (!dir.isDirectory())
    	{
    		return null;
    	}
    	
    	String extension;
    	if (filter == RED_FILTER)
    	{
        	extension = "_R_back.fits";
	    }
    	else if (filter == NIR_FILTER)
    	{
        	extension = "_I_back.fits";
    	}
    	else
    	{
    		return null;
    	}
    	
    	FilenameFilter extensionFilter = new FilenameFilter() 
    	{
            @Override
        	public boolean accept(File dir, String name) 
        	{
                if(name.endsWith(extension)) 
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            }
        };
        contents = new ArrayList<String>(Arrays.asList(dir.list(extensionFilter)));
    	
    	return contents;
    }

    
    public ArrayList<String> getDifferenceFitsFilesByFilter(String directoryName, int filter)
    {
    	// Difference files are matched by the _R_difference.fits or _I_difference.fits suffix,
    	// with the same null cases as the other listers.
    	ArrayList<String> contents = null;
    	File dir = new File(directoryName);
    	if (!dir.exists())
    	{
    		return null;
    	}
    	if (!dir.isDirectory())
    	{
    		return null;
    	}
    	
    	String extension;
    	if (filter == RED_FILTER)
    	{
        	extension = "_R_difference.fits";
	    }
    	else if (filter == NIR_FILTER)
    	{
        	extension = "_I_difference.fits";
    	}
    	else
    	{
    		return null;
    	}
    	
    	FilenameFilter extensionFilter = new FilenameFilter() 
    	{
            @Override
        	public boolean accept(File dir, String name) 
        	{
                if(name.endsWith(extension)) 
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            }
        };
        contents = new ArrayList<String>(Arrays.asList(dir.list(extensionFilter)));
    	
    	return contents;
    }

    
    /**
	 * Deletes a file
	 * @param filename The file to delete.
	 * @return Status code.
	 */
	@Override
	public int deleteFile(String filename) 
	{
		// Each failure shows a modal dialog, which blocks until it is dismissed and needs a
		// display. A directory path is refused with NOT_A_FILE rather than deleted.
		File f = new File(filename);
		if (!f.exists()) 
		{
			JOptionPane.showMessageDialog(null, "File " + filename + " was not found.");
			return NOT_FOUND;
		} 
		else 
		{
			if (f.isDirectory())
			{
				JOptionPane.showMessageDialog(null, filename + " is not a file.");
				return NOT_A_FILE;
			}
			if (f.delete()) 
			{
				return SUCCESS;
			} 
			else
			{
				JOptionPane.showMessageDialog(null, "File " + filename + " could not be deleted.");
				return DELETE_ERROR;
			}
		}
	}

	
	/**
	 * Deletes a directory.
	 * @param dirname The names of the directory to delete.
	 * @param deleteIfNotEmpty If true, the directory will be deleted if it is not empty. The contents of the directory will be 
	 * deleted in the process.
	 * @return A status code.
	 */
	@Override
	public int deleteDirectory(String dirname, boolean deleteIfNotEmpty) 
	{
		// Empty directories are deleted directly; others only when deleteIfNotEmpty is true, and
		// otherwise IS_NOT_EMPTY is returned without a dialog. The entry count comes from the
		// inherited GetContents.
		File f = new File(dirname);
		if (!f.exists()) 
		{
			JOptionPane.showMessageDialog(null, "Directory " + dirname + " does not exist.");
			return NOT_FOUND;
		} 
		else 
		{
			if (!f.isDirectory()) 
			{
				JOptionPane.showMessageDialog(null, dirname+" is not a directory.");
				return NOT_A_DIRECTORY;
			}
			int nContents = GetContents(dirname).size();
			if (nContents == 0) 
			{
				if (f.delete()) 
				{
					return SUCCESS;
				} 
				else 
				{
					JOptionPane.showMessageDialog(null, "Directory " + dirname + " could not be deleted.");
					return DELETE_ERROR;
				}
			} 
			else 
			{
				if (deleteIfNotEmpty) 
				{
				        // Subdirectories are removed recursively with the flag set, and files
				        // through deleteFile. Their return codes are not checked, so a leftover
				        // entry shows up only as the final delete failing with DELETE_ERROR.
				        for(String s: f.list())
					      {
						File file_dir = new File(f.getPath(),s);
						if (file_dir.isDirectory()){
						    deleteDirectory(file_dir.getPath(),true);
						}
						else {
						    deleteFile(file_dir.getPath());
						}
					      }
				        		
                    if (f.delete()) {
                        return SUCCESS;
                    }
                    else {
                        JOptionPane.showMessageDialog(null, "Directory " + dirname + " could not be deleted.");
                        return DELETE_ERROR;
                    }
				} 
				else 
				{
				    return IS_NOT_EMPTY;
				}
			}
		}
	}
	
	
	/**
	 * Loads the recording properties from a property file.
	 * @param propertyFilename The name of the property file.
	 * @return Status code.
	 */
    public int loadRecordingProperties(String propertyFilename)
    {
    	// Reads into recProperties, replacing the earlier value only when the read does not throw.
    	// A number that cannot be parsed gives INVALID_PROPERTY_FORMAT and an I/O failure gives
    	// IOEXCEPTION, each with a message.
    	int retCode = -1;
		if (!fileExists(propertyFilename))
		{
			message = "File " + propertyFilename + " not found.";
			return NOT_FOUND;
		}
		try
		{
			this.recProperties = RecordingProperties.readRecordingProperties(propertyFilename);
			retCode = SUCCESS;
		}
		catch (NumberFormatException e) 
		{
			message = "Could not convert numerical values.";
			e.printStackTrace();
			return INVALID_PROPERTY_FORMAT;
		} 
		catch (IOException e) 
		{
			message = "IO Exception";
			e.printStackTrace();
			retCode = IOEXCEPTION;
		}
		return retCode;
    }
    
    
    /**
     * Gets the recording properties.
     * @return A RecordingProperties object or null if not set yet.
     */
    public RecordingProperties getRecordingProperties()
    {
    	return this.recProperties;
    }
    
    
	/**
	 * Loads the telescope coordinates from a property file.
	 * @param propertyFilename The name of the property file.
	 * @return Status code.
	 */
    public int loadTelescopeCoords(String propertyFilename)
    {
    	// Follows the same flow as loadRecordingProperties, but message is left unchanged on every
    	// path.
    	int retCode = -1;
		if (!fileExists(propertyFilename))
		{
		    return NOT_FOUND;
		    }
		try
		{
			this.telCoords = TelescopeCoords.readTelescopeCoords(propertyFilename);
			retCode = SUCCESS;
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
			return INVALID_PROPERTY_FORMAT;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			retCode = IOEXCEPTION;
		}
		return retCode;
    }

    
    
    /**
     * Gets the telescope coordinates.
     * @return A TelescopeCoords object or null if not set yet.
     */
    public TelescopeCoords getTelescopeCoords()
    {
    	return this.telCoords;
    }
    
    
    public int loadMeteoInfo(String propertyFilename)
    {
		// Besides number and I/O errors, a NullPointerException from the reader counts as a
		// malformed file (INVALID_PROPERTY_FORMAT) and any other exception as UNRESOLVED_ERROR;
		// message is not set.
		int retCode = -1;
		if (!fileExists(propertyFilename))
		{
		    return NOT_FOUND;
		}
		try
		{
		    this.metInfo = MetInfo.readMeteoInfo(propertyFilename);
			retCode = SUCCESS;
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
			return INVALID_PROPERTY_FORMAT;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			retCode = IOEXCEPTION;
		}
		catch (NullPointerException e) 
		{
			e.printStackTrace();
			retCode = INVALID_PROPERTY_FORMAT;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			retCode = UNRESOLVED_ERROR;
		}
		return retCode;
    }

    
    /**
     * Gets the meteo info.
     * @return A MetInfo object or null if not set yet.
     */
    public MetInfo getMeteoInfo()
    {
    	return this.metInfo;
    }
    
    
    // returns the filename without .ext
    public String getFilenameNoExtension(String filename)
    {
    	// Removes the last dot and everything after it when at least one non-dot character
    	// follows: a.b.dat gives a.b, while README and name. stay unchanged.
    	String name = new String(filename);
    	name = name.replaceFirst("[.][^.]+$", ""); 
    	return name;
    }


	/**
	 * Loads the recording properties from the property file.
	 * @param directoryName The name of the directory that contains the property file.
	 * @param filter Specifies which filter the files belong to.
	 * @return Status code.
	 */
	public int loadRecordingPropertiesByFilter(String directoryName, int filter) 
	{
		// Requires exactly one matching _RED.properties or _NIR.properties file in the directory:
		// none, or a null listing, gives NOT_FOUND, and several give UNRESOLVED_ERROR. The path is
		// joined with '/' and the result stored in the slot for that filter.
		String recPropertiesFilename = null;
		int returnCode = -1;
		if (filter == RED_FILTER)
		{
			ArrayList<String> props = GetContentsByExtension(directoryName, "_RED.properties");
			if (props == null || props.size() == 0)
			   return NOT_FOUND;
			if (props.size() != 1)
			   return UNRESOLVED_ERROR;
			recPropertiesFilename = directoryName+"/"+props.get(0); 
			try
			{
		    	this.recPropertiesR = RecordingProperties.readRecordingProperties(recPropertiesFilename);
		    	returnCode = SUCCESS;
			}
			catch (NumberFormatException e) 
			{
				e.printStackTrace();
				returnCode = INVALID_PROPERTY_FORMAT;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				returnCode = IOEXCEPTION;
			}
		}
		else if (filter == NIR_FILTER)
		{
			ArrayList<String> props = GetContentsByExtension(directoryName, "_NIR.properties");
			if (props == null || props.size() == 0)
			   return NOT_FOUND;
			if (props.size() != 1)
			   return UNRESOLVED_ERROR;
			recPropertiesFilename = directoryName+"/"+props.get(0); 
			try
			{
		    	this.recPropertiesI = RecordingProperties.readRecordingProperties(recPropertiesFilename);
		    	returnCode = SUCCESS;
			}
			catch (NumberFormatException e) 
			{
				e.printStackTrace();
				returnCode = INVALID_PROPERTY_FORMAT;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				returnCode = IOEXCEPTION;
			}
		}
		else
		{
			returnCode = INVALID_FILTER_IDENTIFIER;
		}
		
		return returnCode;
	}

	
    /**
     * Gets the recording properties obtained for a certain image, by filter.
     * @param filter The wavelength filter, indicating which image's metadata is to be returned.
     * @return A RecordingProperties object or null if not set yet.
     */
    public RecordingProperties getRecordingPropertiesByFilter(int filter)
    {
    	// Returns the slot filled by loadRecordingPropertiesByFilter; unknown filters give null.
    	if (filter == RED_FILTER)
    	{
    		return this.recPropertiesR;
    	}
    	else if (filter == NIR_FILTER)
    	{
    		return this.recPropertiesI;
    	}
    	else
    	{
    		return null;
    	}
    }
	
    
    public int getNumberOfFrames(String path)
    {
    	// Counts whole raw frames of bufSize bytes in a .dat file: 10000000 bytes with bufSize
    	// 2000000 gives 5, and any trailing partial frame is dropped. A non-positive size returns
    	// -1, and other extensions return 0.
    	if (path.endsWith(".dat"))
    	{
    		double fileSize = getFileSize(path, 0);
    		if (fileSize > 0)
    		{
    			return (int)Math.floor(fileSize/bufSize);
    		}
    		else 
    		{
    			return -1;
    		}
    	}
    	else
    	{
    		return 0;
    	}
    }
    
    
    public BufferedImage loadImageFromFile(String filename)
    {
    	BufferedImage img = null;
    	try 
    	{
			// ImageIO.read returns null when no installed reader handles the format; I/O errors
			// are printed and also leave null.
			img = ImageIO.read(new File(filename));
		} 
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
		return img;
    }
    
    
    public String getMessage()
    {
    	// message starts as an empty string in the constructor, so this returns empty text until a
    	// reader or loader sets it.
    	return new String(message);
    }
    
    
    public String getCodeStr(int code)
    {
    	// Maps the codes of both groups to text; any value outside the constants gives "Code not
    	// recognised".
    	String str = "";
    	switch (code)
    	{
    		case FR_NOT_INITIALISED: 			str = "Frames reader not initialised"; break;
    		case SUCCESS:						str = "Success"; break;
    		case UNRESOLVED_ERROR:				str = "Unresolved error"; break;
    		case IOEXCEPTION:					str = "IO Exception"; break;
    		case NOT_FOUND:						str = "Not found"; break;
    		case INVALID_PROPERTY_FORMAT:		str = "Invalid property format"; break;
    		case OUT_OF_BOUNDS:					str = "Out of bounds"; break;
    		case INVALID_FILTER_IDENTIFIER:		str = "Invalid filter identifier"; break;
    		case EOF_NOMINAL:					str = "EOF nominal"; break;
    		case EOF_ABRUPT: 					str = "EOF Abrupt"; break;
            case WRONG_INPUT_FORMAT:                str = "Wrong input format"; break;
            case IS_NOT_EMPTY: 					str = "Not empty"; break;
            case IS_EMPTY: 						str = "Empty"; break; 
            case DELETE_ERROR: 					str = "Delete error"; break; 
            case NOT_A_FILE: 					str = "Not a file"; break; 
            case NOT_A_DIRECTORY: 				str = "Not a directory"; break;
            case FILE_ALREADY_EXISTS:           str = "File already exists"; break;
    		default: 							str = "Code not recognised";
    	}
    	return str;
    }

    
}
