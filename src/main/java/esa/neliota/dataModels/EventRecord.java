package esa.neliota.dataModels;

import esa.neliota.external.MetInfo;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.utilities.ConnCompProperties;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.ROI;
import esa.neliota.utilities.TimePoint;

import java.util.ArrayList;
import java.util.Locale;

/**Event record data model: contains all the parameters related to a detected event
 * 
 *
 */
public class EventRecord extends EventDataModel {
	
	/**
	 * Status values used by setUpdated and updateCounter; the default 0 is neither.
	 */
	private static final int ON_EVENT = 1;
	private static final int POST_EVENT = 2;
	
	public static final String _hdrEventName = "Name";
	public static final String _hdrEventDate = "Date";
	public static final String _hdrEventTime = "Time";
	public static final String _hdrFiltersDetected = "Filter";
	public static final String _hdrDuration = "Duration";
	public static final String _hdrPosR = "PosR";
	public static final String _hdrPosI = "PosI";
	public static final String _hdrVelR = "VelR";
	public static final String _hdrVelI = "VelI";
	public static final String _hdrMinEcc = "MinEcc";
	public static final String _hdrMaxEcc = "MaxEcc";
	public static final String _hdrMinAxisRatio = "MinAxisRatio";
	public static final String _hdrMaxAxisRatio = "MaxAxisRatio";
	public static final String _hdrSoftwareFlag = "Flag SW";
	public static final String _hdrRmagnitude = "MagR";
	public static final String _hdrIMagnitude = "MagI";
	public static final String _hdrLunarLongitude = "Lunar Long";
	public static final String _hdrLunarLatitude = "Lunar Lat";
	
	/**
	 * Any other filter value is treated as NIR by setImageSequenceStart and getAcquisitionTime.
	 */
	public static final int _FILTER_RED = 0; 
	public static final int _FILTER_NIR = 1;
	
	
	//InfoTab fields	
	public String name;											//event name as from NELIOTA ROP
	public int width;											//R,I Image width							
	public int height;											//R,I Image height
	public int bytesPP;											//bytes per pixel
	public int eventID;											//field used internally to link information with previous/future database
	public String obsPlanID;									//observation plan ID
	public String chunkID;										//current chunk ID
	public String standardStarName;								//standard star name
	public int frameRILag;										//lag in frame occurrence for the two filters during the first iteration
	public int frameIDR;										//ID of the current R frame
	public int frameIDI;										//ID of the current I frame
	public boolean flatProcessedR;									//if Flat Frames are available
	public boolean darkProcessedR;									//if Dark Frames and Bias Frames are available (Dark and Bias processing)
	public boolean biasProcessedR;									//if Bias Frames are available
	public boolean flatProcessedI;									//if Flat Frames are available
	public boolean darkProcessedI;									//if Dark Frames and Bias Frames are available (Dark and Bias processing)
	public boolean biasProcessedI;									//if Bias Frames are available
	public TimePoint sequenceStartR;							//Time point in which the event images have been acquired (R - GPS time)
	public TimePoint sequenceStartI;							//Time point in which the event images have been acquired (I - GPS time)
	public FullDate eventDate;									//detected event Date
	public FullTime eventTime;									//detected event Time
	public double eventDuration;								//duration of the event
	private int nFramesR;										//number of frames of the event
	private int nFramesI;										//number of frames of the event
	public double Rmagnitude;									//Magnitude of the R-filtered event
	public double Rmagnitude_err;
	public double Imagnitude;									//Magnitude of the I-filtered event
	public double Imagnitude_err;
	public double lunarLong;									//Lunar longitude during the event 
	public double lunarLong_err;
	public double lunarLat;										//Lunar latitude during the event
	public double lunarLat_err;
	public double minEcc;										//Minimum value of the connected-component eccentricity
	public double maxEcc;										//Maximum value of the connected-component eccentricity
	public double minAxisRatio;									//Minimum value of the connected-component axis ratio
	public double maxAxisRatio;									//Maximum value of the connected-component axis ratio
	public TelescopeCoords coords;								//telescope coordinates during the observation
	public MetInfo meteoInfo;									//meteo information
	public double exposureTime;									//exposure time of the detection
	public double frameRate;									//detected frame rate
	public double temperatureR;									//R CCD temperature
	public double temperatureI;									//I CCD temperature
	public boolean hasTemperature;								//true if temperature is set
	
	//Camera frame fields
	public ArrayList<int[]> eventFramesR;						//array of the R frames
	public ArrayList<int[]> eventFramesI;						//array of the I frames
	public ArrayList<int[]> rawFramesR;							//array of the R raw frames
	public ArrayList<int[]> rawFramesI;							//array of the I raw frames
	
	public double[] mean_eventPosR;								//average position of the connected component in the first frame of the sequence
	public double[] mean_eventPosI;								//average position of the connected component in the first frame of the sequence
	public double[] mean_d_eventPosR;							//average shift of the connected component in the first frame of the sequence
	public double[] mean_d_eventPosI;							//average shift of the connected component in the first frame of the sequence
	public ArrayList<double[]> positionsR_zero;					//list of connected component positions in x_0
	public ArrayList<double[]> positionsI_zero;					//list of connected component positions in x_0
	public ArrayList<double[]> positionsR_first;				//list of extracted connected component positions  
	public ArrayList<double[]> positionsI_first;				//list of extracted connected component positions  
	public int nHeadFrames;										//number of head frames
	public int nTailFrames;										//number of tail frames
	/**
	 * Set on the first R component and never cleared here.
	 */
	public boolean flagR;										//actual detection in R
	public boolean flagI;										//actual detection in I
	
	public boolean operator_flag;								//set by the operator to discard the event
	public String validatedBy;									//name of the validator
	public boolean software_flag;								//set by the software to discard the event
	
	
	public String operator_class;								//guess given by the operator to the event class
	public String software_class;								//guess given by the software to the event class
	public String comment;										//optional string describing the discarded detection and the software/operator guess
	
	
	public int[] firstFrameR;									//stores first frame of the sequence processed by the operator
	public int[] firstFrameI;									//stores first frame of the sequence processed by the operator
	public int[] backgroundR;									//stores mean background of the sequence processed by the operator
	public int[] backgroundI;									//stores mean background of the sequence processed by the operator
	
	public ArrayList<int[]> differenceR;						//stores difference frame of the sequence processed by the operator
	public ArrayList<int[]> differenceI;						//stores difference frame of the sequence processed by the operator
	
	
	public int status;											//event status
	public int countdown;										//countdown used to keep the current record as event if no other detection is detected
	public boolean updated;										//true if current detection actualized the event record

	public double meanPixelVelocityR;							//average velocity estimated from the event image sequence - R filter
	public double meanPixelVelocityI;							//average velocity estimated from the event image sequence - I filter
	
	public String chunkFilenameR;								//Name of the corresponding chunk file - R
	public int frameCounterR;									//Frame counter corresponding to the detection - R
	public String chunkFilenameI;								//Name of the corresponding chunk file - I
	public int frameCounterI;									//Frame counter corresponding to the detection - I
	public ROI roiR;											//ROI cropped in the first frame of R sequence
	public ROI roiI;											//ROI cropped in the first frame of I sequence
	
	/**Constructor with date, time and window information
	 * @param date
	 * @param time
	 * @param head
	 * @param tail
	 */
	public EventRecord(FullDate date, FullTime time, int head, int tail) {
		
		// Must run first, since it resets nHeadFrames, nTailFrames and countdown to 0.
		initInfo();
		
		eventDate = date;
		eventTime = time;
		
		nHeadFrames = head;
		nTailFrames = tail;
		
		// The record survives tail calls of updateCounter without a new detection before the
		// countdown reaches zero.
		countdown = tail;
		
	}

	/**Constructor with image dimension and bytes per pixel information
	 * @param bytesPerPixel
	 * @param w
	 * @param h
	 */
	public EventRecord(int bytesPerPixel, int w, int h, int nframes) {

		initInfo();
		
		bytesPP = bytesPerPixel;
		width = w;
		height = h;
		// Set after initInfo, which zeroes both counts.
		nFramesR = nframes;
		nFramesI = nframes;
	
	}
	
	/**Default constructor
	 * 
	 */
	public EventRecord() {
		
		initInfo();
		
	}
	
	
	/**Initialisation of the event info
	 * 
	 */
	private void initInfo() {
		
		name = "";
		
		eventFramesR = new ArrayList<int[]>();
		eventFramesI = new ArrayList<int[]>();
		
		rawFramesR = new ArrayList<int[]>();
		rawFramesI = new ArrayList<int[]>();
		
		positionsR_zero = new ArrayList<double[]>();
		positionsI_zero = new ArrayList<double[]>();
		
		positionsR_first = new ArrayList<double[]>();
		positionsI_first = new ArrayList<double[]>();
		
		differenceR  = new ArrayList<int[]>();
		differenceI  = new ArrayList<int[]>();
		
		eventDate = new FullDate(2017,1,1);
		eventTime = new FullTime(0,0,0.0);
		
		TimePoint temp = new TimePoint(new FullDate(2017,1,1), new FullTime(0,0,0.0));
		
		sequenceStartR = new TimePoint(temp);
		sequenceStartI = new TimePoint(temp);
		
		// -99.99 marks a value not yet computed, and toString prints it as "-99.99".
		mean_eventPosR = new double[2];
		mean_eventPosR[0] = -99.99;
		mean_eventPosR[1] = -99.99;
		
		mean_eventPosI = new double[2];
		mean_eventPosI[0] = -99.99;
		mean_eventPosI[1] = -99.99;
		
		mean_d_eventPosR = new double[2];
		mean_d_eventPosR[0] = -99.99;
		mean_d_eventPosR[1] = -99.99;
		
		meanPixelVelocityR = -99.99;
		
		mean_d_eventPosI = new double[2];
		mean_d_eventPosI[0] = -99.99;
		mean_d_eventPosI[1] = -99.99;
		
		meanPixelVelocityI = -99.99;
		
		Rmagnitude = -99.99;
		Rmagnitude_err = -99.99;
		Imagnitude = -99.99;
		Imagnitude_err = -99.99;
		lunarLat = -99.99;
		lunarLat_err = -99.99;
		lunarLong = -99.99;
		lunarLong_err = -99.99;
		
		nFramesR = 0;
		nFramesI = 0;
		nHeadFrames = 0;
		nTailFrames = 0;
		
		countdown = 0;
		
		// Start values let the first component set every extreme: eccentricity starts at 1.0 and
		// 0, the axis ratio at 100000 and 0. An ecc of 1.0 or more never lowers minEcc.
		minEcc = 1.0;
		maxEcc = 0;
		minAxisRatio = 100000;
		maxAxisRatio = 0;
		
		coords = null;
		meteoInfo = null;
		
		eventFramesR = new ArrayList<int[]>();
		eventFramesI = new ArrayList<int[]>();
		
		rawFramesR = new ArrayList<int[]>();
		rawFramesI = new ArrayList<int[]>();
		
		differenceR  = new ArrayList<int[]>();
		differenceI  = new ArrayList<int[]>();
		
		operator_class = ""; 
		software_class = "";
		comment = "";
		validatedBy = "";
		
		chunkID = "";
		chunkFilenameI = "";
		chunkFilenameR = "";
		
		obsPlanID = "";
		standardStarName = "";
		
		roiR = new ROI(); 
		roiI = new ROI(); 
	}
	
	/**Set the name of the detected event
	 * @param name
	 */
	public void setName(String name) {
		
		// A null name throws NullPointerException here.
		this.name = new String(name);
	}
	
	
	/**Set the time point of the image sequence for the specified filter
	 * @param tp
	 * @param filter
	 */
	public void setImageSequenceStart(TimePoint tp, int filter) {
		
		if(filter == _FILTER_RED) {
			setImageSequenceStartR(tp);
		} else {
			setImageSequenceStartI(tp);
		}
	}
	
	/**
	 * Set the time point of the image sequence for the R filter
	 * @param tp
	 */
	private void setImageSequenceStartR(TimePoint tp) {
	
		sequenceStartR = new TimePoint(tp);
	}
	
	/**
	 * Set the time point of the image sequence for the I filter
	 * @param tp
	 */
	private void setImageSequenceStartI(TimePoint tp) {
		
		sequenceStartI = new TimePoint(tp);
	}

	/**Returns the time point of the image sequence for the specified filter
	 * @param filter
	 * @return
	 */
	public TimePoint getAcquisitionTime(int filter) {
		
		if(filter == _FILTER_RED) {
			// A new TimePoint built from the stored one is returned, not the field itself.
			return new TimePoint(sequenceStartR);
		} else {
			return new TimePoint(sequenceStartI);
		}
	}
	
	/**Get the detected event time point
	 * @return
	 */
	public TimePoint getEventTime() {
		
		return new TimePoint(eventDate, eventTime);
	}
	
	/**Set image dimension
	 * @param imgWidth
	 * @param imgHeight
	 * @param bytesPerPixel
	 */
	public void setImageDimension(int imgWidth, int imgHeight, int bytesPerPixel) {
		
		width = imgWidth;
		height = imgHeight;
		bytesPP = bytesPerPixel;
	}
	
	/**Add the current connected-component sequence position to the event data
	 * @param objR - the current IBO-R component
	 * @param objI - the current IBO-I component
	 */
	public void addPositionToSequence(ConnCompProperties objR, ConnCompProperties objI) {

		if( objR != null ) {
			
			double posR_zero[] = new double[2];
			posR_zero[0] = objR.x_0;
			posR_zero[1] = objR.y_0;
			
			positionsR_zero.add(posR_zero);
			
			double posR_first[] = new double[2];
			posR_first[0] = objR.x_1;
			posR_first[1] = objR.y_1;
			
			positionsR_first.add(posR_first);
			
			if(objR.ecc < minEcc) minEcc = objR.ecc;
			if(objR.ecc > maxEcc) maxEcc = objR.ecc;
			// A zero minor axis gives Infinity, or NaN if major is also zero, and that value then
			// enters the extremes.
			double ratio = objR.major / objR.minor;
			if(ratio < minAxisRatio) minAxisRatio = ratio;
			if(ratio > maxAxisRatio) maxAxisRatio = ratio;
						
			nFramesR++;
			flagR = true;

		}
		
		if( objI != null ) {
			
			double posI_zero[] = new double[2];
			posI_zero[0] = objI.x_0;
			posI_zero[1] = objI.y_0;
			
			positionsI_zero.add(posI_zero);
			
			double posI_first[] = new double[2];
			posI_first[0] = objI.x_1;
			posI_first[1] = objI.y_1;
			
			positionsI_first.add(posI_first);
			
			if(objI.ecc < minEcc) minEcc = objI.ecc;
			if(objI.ecc > maxEcc) maxEcc = objI.ecc;
			double ratio = objI.major / objI.minor;
			if(ratio < minAxisRatio) minAxisRatio = ratio;
			if(ratio > maxAxisRatio) maxAxisRatio = ratio;
			
			nFramesI++;
			flagI = true;
		
		}
		
		// Integer frame count divided by a double rate, e.g. 30 frames at frameRate 15 gives 2.0.
		// While frameRate is still 0 this gives Infinity, or NaN with no frames.
		eventDuration = getMaxNFrames() / frameRate;
		
		// Runs even when both components are null, so the record is still marked updated for
		// updateCounter.
		updatePositions();
	}
	
	/**Add the current sequence frame to the event data
	 * @param frameR - the current R frame
	 * @param frameI - the current I frame
	 */
	public void addFramesToSequence(int[] frameR, int[] frameI) {
		
		// Array references are stored, not copied, so a caller reusing one buffer for every frame
		// changes earlier entries. Both lists always grow together, null elements included.
		eventFramesR.add(frameR);
		eventFramesI.add(frameI);
	}
	
	/**Add the raw frames to the sequence
	 * @param rawFrameR
	 * @param rawFrameI
	 */
	public void addRawFramesToSequence(int[] rawFrameR, int[] rawFrameI) {
		
		rawFramesR.add(rawFrameR);
		rawFramesI.add(rawFrameI);
	}
	
	
	/**Add the current IBO difference frame to the event data
	 * @param diffR - R frame difference
	 * @param diffI - I frame difference
	 */
	public void addDifferenceFramesToSequence(int[] diffR, int[] diffI) {
		
		// The references are kept and both lists grow together.
		differenceR.add(diffR);
		differenceI.add(diffI);
	}
	
	/**Assign the first frame of the sequence
	 * @param frameR - IBO-R first frame
	 * @param frameI - IBO-I first frame
	 */
	public void assignFirstFrame(int[] frameR, int[] frameI) {
		
		firstFrameR = frameR;
		firstFrameI = frameI;
	}
	
	/**Assign the mean background info to the event data
	 * @param frameR - R mean background
	 * @param frameI - I mean background
	 */
	public void assignBackground(int[] frameR, int[] frameI) {
		
		backgroundR = frameR;
		backgroundI = frameI;
	}
	
	
	/**Update detection counter
	 * @return - the frame countdown used for the monitoring of the detection frames
	 */
	public int updateCounter() {
		
		// Each call consumes the updated flag: a refreshed record gets its countdown reset to
		// nTailFrames, otherwise it drops from ON_EVENT to POST_EVENT and loses one frame.
		if(! updated) {
		
			if(status == ON_EVENT) status = POST_EVENT;
			
			// Only reports; the countdown still decrements and the returned value can go negative.
			if(countdown <= 0) System.out.println("Check! The countdown is below zero in event "+eventID+"...");
			
			countdown--;
		} else {
			
			updated = false;
			countdown = nTailFrames;
		}
		
		return countdown;
	}
	
	/**Update the connected-component sequence position
	 * 
	 */
	private void updatePositions() {

		double sumX_R = 0.0;
		double sumY_R = 0.0;
		double sumX_I = 0.0;
		double sumY_I = 0.0;
		
		double sum_dx_R = 0.0;
		double sum_dy_R = 0.0;
		double sum_dx_I = 0.0;
		double dy_I = 0.0;
		
		int nOccurrR = positionsR_first.size();
		int nOccurrI = positionsI_first.size();
		
		double x, y;
		x = y = 0;
		
		if(nOccurrR > 0) {
			
			for(int i = 0; i < nOccurrR; i++){
				
				double x0 = x;
				double y0 = y;
				
				x = positionsR_first.get(i)[0];
				y = positionsR_first.get(i)[1];
				
				// The first entry has no predecessor, so its step is skipped and the starting
				// zeros of x and y never reach the sums.
				if(i>0) {
					sum_dx_R += (x - x0);
					sum_dy_R += (y - y0);
				}
				
				sumX_R += x;
				sumY_R += y;
			}
			
			mean_eventPosR[0] = sumX_R / nOccurrR;
			mean_eventPosR[1] = sumY_R / nOccurrR;
			
			// The summed steps telescope to last minus first, so for x = 10, 13, 19 and y = 5, 9,
			// 13 the mean shift is (9/2, 8/2) = (4.5, 4.0), the mean position (14, 9) and the
			// velocity sqrt(4.5² + 4²) ≈ 6.02. With a single position the divisor is 0 and 0.0/0
			// yields NaN.
			mean_d_eventPosR[0] = sum_dx_R / (nOccurrR-1);
			mean_d_eventPosR[1] = sum_dy_R / (nOccurrR-1);
			
			meanPixelVelocityR = Math.sqrt(mean_d_eventPosR[0]*mean_d_eventPosR[0] + mean_d_eventPosR[1]*mean_d_eventPosR[1]);
		}

		x = y = 0;
		
		if(nOccurrI > 0) {
			
			for(int i = 0; i < nOccurrI; i++){
				
				double x0 = x;
				double y0 = y;
				
				x = positionsI_first.get(i)[0];
				y = positionsI_first.get(i)[1];
				
				if(i>0) {
					sum_dx_I += (x - x0);
					dy_I += (y - y0);
				}
				
				sumX_I += x;
				sumY_I += y;
			}
			
			mean_eventPosI[0] = sumX_I / nOccurrI;
			mean_eventPosI[1] = sumY_I / nOccurrI;
			
			// Same rule as for R: the shift is (last - first) / (n - 1), and one stored position
			// leaves it NaN.
			mean_d_eventPosI[0] = sum_dx_I / (nOccurrI-1);
			mean_d_eventPosI[1] = dy_I / (nOccurrI-1);
			
			meanPixelVelocityI = Math.sqrt(mean_d_eventPosI[0]*mean_d_eventPosI[0] + mean_d_eventPosI[1]*mean_d_eventPosI[1]);
		}
		
		updated = true;
		
	}
	
	/**Get the first found component 
	 * @return the first component found 
	 */
	public ConnCompProperties[] getFirstPositionComponent(){
		
		ConnCompProperties[] position = new ConnCompProperties[2];
		position[0] = null;
		position[1] = null;
		
		
		// A non-empty ROI is taken to mean at least one position was stored for that filter;
		// get(0) below throws IndexOutOfBoundsException if updateROI was called without
		// addPositionToSequence.
		if(roiR.area() > 0) {
			
			ConnCompProperties cc = new ConnCompProperties();
			
			cc.minX = roiR.xmin;
			cc.maxX = roiR.xmax;
			cc.minY = roiR.ymin;
			cc.maxY = roiR.ymax;
			
			double[] posR_1 = positionsR_first.get(0);
			double[] posR_0 = positionsR_zero.get(0);
			cc.x_0 = posR_0[0];
			cc.y_0 = posR_0[1];
			cc.x_1 = posR_1[0];
			cc.y_1 = posR_1[1];
			
			position[0] = cc;
			
		} 

		if(roiI.area() > 0) {
			
			ConnCompProperties cc = new ConnCompProperties();
			
			cc.minX = roiI.xmin;
			cc.maxX = roiI.xmax;
			cc.minY = roiI.ymin;
			cc.maxY = roiI.ymax;
			
			double[] posI_1 = positionsI_first.get(0);
			double[] posI_0 = positionsI_zero.get(0);
			cc.x_0 = posI_0[0];
			cc.y_0 = posI_0[1];
			cc.x_1 = posI_1[0];
			cc.y_1 = posI_1[1];
			
			position[1] = cc;
			
		}
		

		
		
		return position;
		
	}
	
	
	/**Update the ROI taking into consideration the connected component mbr
	 * @param objR - IBO-R
	 * @param objI - IBO-I
	 */
	public void updateROI(ConnCompProperties objR, ConnCompProperties objI) {
		
		if(objR != null) {
			
			// An empty ROI is replaced by the component's bounding box; a non-empty one is passed
			// to roiR.updateROI with the same box.
			if(roiR.area() == 0) {
				
				roiR = new ROI(objR.minX, objR.maxX, objR.minY, objR.maxY);
				
			} else {
				roiR.updateROI(objR.minX, objR.maxX, objR.minY, objR.maxY);
			}
		}
		

		if(objI != null) {
			
			if(roiI.area() == 0) {
				
				roiI = new ROI(objI.minX, objI.maxX, objI.minY, objI.maxY);
				
			} else {
				roiI.updateROI(objI.minX, objI.maxX, objI.minY, objI.maxY);
			}
		}
		
		

	}

	/**Set updated
	 * 
	 */
	public void setUpdated() {
		
		// Marks the record active and restarts the tail countdown, so the next updateCounter call
		// keeps it ON_EVENT.
		updated = true;
		status = ON_EVENT;
		countdown = nTailFrames;
	}
	
	/**Assign the telescope position during the target detection
	 * @param coords - telescope coordinates related to the event
	 */
	public void assignTelescopePosition(TelescopeCoords coords) {
		
		this.coords = new TelescopeCoords(coords);
	}
	
	/**Assign meteo information during the detection
	 * @param info - meteo information
	 */
	public void assignMeteoInformation(MetInfo info) {
		
		meteoInfo = new MetInfo(info);
	}
	
	/**Assign camera properties during the detection
	 * @param exposure - camera exposure time during the detection
	 * @param frameRate - camera frame rate
	 */
	public void assignCameraProperties(double exposure, double frameRate) {
		
		exposureTime = exposure;
		this.frameRate = frameRate;
		// Duration is recomputed here too, so it stays consistent whichever of this call and
		// addPositionToSequence comes first.
		eventDuration = getMaxNFrames() / this.frameRate;
		
	}
	
	/**Assign camera temperature
	 * @param tempR - R CCD temperature
	 * @param tempI - I CCD temperature
	 */
	public void assignCameraTemperature(double tempR, double tempI) {
		
		temperatureR = tempR;
		temperatureI = tempI;
		// Until this is called, the temperatures stay 0 and hasTemperature is false.
		hasTemperature = true;
	}

	/**Assign name of the standard star used to compute calibration information
	 * @param standardStarName - standard star name
	 */
	public void assignStandardStar(String standardStarName) {
		
		this.standardStarName = new String(standardStarName);
		
	}
	
	/**Export information as string
	 * @return - a string containing event information
	 */
	@Override
	public String toString() {
		
		return toString(";");
	}
	
	/**Export information as string using a custom delimiter
	 * @return - a string containing event information
	 */
	public String toString(String delimiter) {
		
		String filt = "";
		// Detected filters in fixed order, e.g. "RI" for both, "" for none.
		if(flagR) filt += "R"; 
		if(flagI) filt += "I";
		
		StringBuilder sb = new StringBuilder();
		// Columns end with a trailing delimiter. pos2str emits "(x , y)", so a comma delimiter
		// would split each position into two fields.
		sb.append(new String(name));
		sb.append(delimiter);
		sb.append(eventDate.toString());
		sb.append(delimiter);
		sb.append(eventTime.toString());
		sb.append(delimiter);
		sb.append(double2str(eventDuration));
		sb.append(delimiter);
		sb.append(filt);
		sb.append(delimiter);
		sb.append(pos2str(mean_eventPosR));
		sb.append(delimiter);
		sb.append(pos2str(mean_eventPosI));
		sb.append(delimiter);
		sb.append(double2str(meanPixelVelocityR));
		sb.append(delimiter);
		sb.append(double2str(meanPixelVelocityI));
		sb.append(delimiter);
		sb.append(double2str(minEcc));
		sb.append(delimiter);
		sb.append(double2str(maxEcc));
		sb.append(delimiter);
		sb.append(double2str(minAxisRatio));
		sb.append(delimiter);
		sb.append(double2str(maxAxisRatio));
		sb.append(delimiter);
		sb.append(software_class);
		sb.append(delimiter);
		sb.append(double2str(Rmagnitude));
		sb.append(delimiter);
		sb.append(double2str(Imagnitude));
		sb.append(delimiter);

		return sb.toString();
	}
	
	public String getMagnitudeR_Str() {

		// One decimal with the English separator, e.g. 12.345 and 0.06 give "12.3 +- 0.1".
		return String.format(Locale.ENGLISH,"%.1f +- %.1f", Rmagnitude, Rmagnitude_err);
	}
	
	public String getMagnitudeI_Str() {
		
		return String.format(Locale.ENGLISH,"%.1f +- %.1f", Imagnitude, Imagnitude_err);
	}
	
	/**Return a header containing the column titles of the event information
	 * @return - header string
	 */
	public static String getInfoStringHeader(){
		
		return getInfoStringHeader(";");
	}
	
	
	/**Return a header containing the column titles of the event information using a custom delimiter
	 * @param delimiter - column delimiter
	 * @return - header string
	 */
	public static String getInfoStringHeader(String delimiter){
		
		// Every title, the last included, is followed by the delimiter.
		StringBuilder sb = new StringBuilder();
		sb.append(_hdrEventName);
		sb.append(delimiter);
		sb.append(_hdrEventDate);
		sb.append(delimiter);
		sb.append(_hdrEventTime);
		sb.append(delimiter);
		sb.append(_hdrDuration);
		sb.append(delimiter);
		sb.append(_hdrFiltersDetected);
		sb.append(delimiter);
		sb.append(_hdrPosR);
		sb.append(delimiter);
		sb.append(_hdrPosI);
		sb.append(delimiter);
		sb.append(_hdrVelR);
		sb.append(delimiter);
		sb.append(_hdrVelI);
		sb.append(delimiter);
		sb.append(_hdrMinEcc);
		sb.append(delimiter);
		sb.append(_hdrMaxEcc);
		sb.append(delimiter);
		sb.append(_hdrMinAxisRatio);
		sb.append(delimiter);
		sb.append(_hdrMaxAxisRatio);
		sb.append(delimiter);
		sb.append(_hdrSoftwareFlag);
		sb.append(delimiter);
		sb.append(_hdrRmagnitude);
		sb.append(delimiter);
		sb.append(_hdrIMagnitude);
		sb.append(delimiter);
		sb.append(_hdrLunarLongitude);
		sb.append(delimiter);
		sb.append(_hdrLunarLatitude);
		sb.append(delimiter);
		
		return sb.toString();
	}
	
	/**Conversion for double variable
	 * @param d
	 * @return
	 */
	public static String double2str(double d) {
		
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale, e.g.
		// 3.14159 gives "3.14".
		return String.format(Locale.ENGLISH,"%.2f", d);
		
	}
	
	/**Conversion for double variable
	 * @param d
	 * @return
	 */
	public static String double2str(double d, int precisionDigits) {
		
		// precisionDigits must be zero or more to form a valid format, e.g. 3 gives "%.3f".
		String formatStr = "%." + precisionDigits + "f";
		return String.format(Locale.ENGLISH,formatStr, d);
		
	}
	
	/**conversion for double array variable
	 * @param pos
	 * @return
	 */
	public static String pos2str(double pos[]) {
		
		// Needs an array of at least two elements.
		return "("+double2str(pos[0])+" , "+double2str(pos[1])+")";
		
	}

	/**Return maximum between number of frames captured for each filter
	 * @return - maximun number of frames between R-frames and I-frames
	 */
	public int getMaxNFrames() {
		
		// On a tie nFramesI is returned, which is the same value.
		if(nFramesR>nFramesI)return nFramesR;

		return nFramesI;
	}

	/**Return number of frames captured for the R filter
	 * @return - number of R frames
	 */
	public int getNFramesR() {
		return nFramesR;
	}


	/**Return number of frames captured for the I filter
	 * @return - number of I frames
	 */
	public int getNFramesI() {
		return nFramesI;
	}
	
	/**Set the number of frames 
	 * @param n - number of frames for R sequence
	 */
	public void setNFramesR(int n) {
		nFramesR = n;
	}
	
	/**Set the number of frames 
	 * @param n - number of frames for I sequence
	 */
	public void setNFramesI(int n) {
		nFramesI = n;
	}

	/**Increase the number of frames of the R sequence
	 */
	public void increaseNFramesR() {
		this.nFramesR++;
	}

	/**Increase the number of frames of the I sequence
	 */
	public void increaseNFramesI() {
		this.nFramesI++;
	}
}
