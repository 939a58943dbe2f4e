package esa.neliota.external;

/**
 * Holds values read from frame chunks. The CID_ constants identify which chunk each group comes
 * from.
 */
public class AndorFrameHeader {

	// Chunk IDs
	public final static int CID_frame = 0;       // Frame
	public final static int CID_timestamp = 1;   // Timestamp
	public final static int CID_fileInfo = 7;   // File info
	
	// Timestamp
	public long timestamp;
	
	// Frame
	public int AOIStride;       // Stride of each line of pixels in bytes
	public int PixelEncoding;
	public int AOIWidth; 
	public int AOIHeight;
	public int frameLength;
	
	// File info
	public int tickLength;
	public int fileInfoLength;

}
