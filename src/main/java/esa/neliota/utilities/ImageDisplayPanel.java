/*
 * Displays two 16-bit grayscale camera frames, camera 0 (R) and camera 1 (I), each in its own
 * label that stretches its image to the label's size. Frames arrive as int, short or double arrays
 * through updateImage, which maps raw counts to 0..65533 display values written straight into each
 * image's backing short array, using one of five scaling modes. Overlays such as rectangles,
 * lines, circles and text are drawn into the same images, so they last only until the next frame's
 * pixels are written. A circle can be turned into a list of flat pixel indices; once centralSetup
 * is true, every update recomputes the raw min and max inside it. Mouse handlers on the labels
 * turn screen positions into image pixels through aspect factors, show raw pixel values, and move
 * the circle on click. initializeImages or reinitialiseImage must run before any update or
 * drawing, and setupDataPanelListener must run after each listener reset before mouse positions
 * can be mapped.
 */
package esa.neliota.utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ImageDisplayPanel extends JPanel{

	/**
	 * Scale mode codes accepted by changeDisplayScale; any other int leaves the current mode in
	 * place. updateImage tests scaleForDisplay against these values one by one, and a mode
	 * matching none of them writes no pixels.
	 */
	public static final int SCALE_MINMAX = 10;
	public static final int SCALE_PERCENTILE = 11;
	public static final int SCALE_LOG = 12;
	public static final int SCALE_EQUALISATION = 13;
	public static final int SCALE_LINEAR = 14;
	
	/* Scaling parameters */
	protected int scaleForDisplay;
	/**
	 * Fraction of sorted pixels kept inside the stretch in percentile mode. With 0.999, half of
	 * the remaining 0.001 (0.0005 of the pixels) is cut at each end. setPercentile only accepts
	 * values in (0, 1].
	 */
	protected double scalePercentile;
	/**
	 * Multiplier applied to log10(count + 1) in log mode. The later stretch divides by the log
	 * range, so the coefficient mainly sets how finely the int-truncated log extremes follow the
	 * real ones.
	 */
	protected int scaleLogCoeff;
	/* width of ROI lines */
	protected int roiStrokeWidth;
	/**
	 * Together with roiStrokeWidth, these widths are in image pixels, because the lines are drawn
	 * into the image and not onto the screen.
	 */
	protected int horizontalStrokeWidth;
	protected int circleStrokeWidth;
	
	/**
	 * Window used only by SCALE_LINEAR. Counts below the low value show black, counts above the
	 * high value show 65533, and counts in between are spread linearly. Defaults are 0 and 5000;
	 * setDisplayThresholds changes them without redrawing.
	 */
	protected int lowThresR;
	protected int highThresR;
	
	protected int lowThresI;
	protected int highThresI;
	
	// Image panel and display images
	protected ImageDataCursorPane imgPanelR;
	protected ImageDataCursorPane imgPanelI;
	/**
	 * Each image buffer is the raster's own short array, so writing imgBufferR changes imgR
	 * directly. Whenever an image is recreated, its buffer field must be fetched again from the
	 * new raster.
	 */
	protected BufferedImage imgR;
	protected short [] imgBufferR;
	protected BufferedImage imgI;
	protected short [] imgBufferI;
	
	
	/**
	 * Last raw int frame per camera, length width*height. Only the int[] updateImage fills it.
	 * changeDisplayScale, setPercentile, roiCountDisplay and the cursor readout all read from it.
	 */
	protected int[] frameBufferR;
	protected int[] frameBufferI;
	
	/**
	 * Image size in pixels. It is used to turn screen points into image pixels and to flatten (x,
	 * y) into the row-major index x + width*y.
	 */
	protected int imgOriginalWidthR;
	protected int imgOriginalHeightR;
	protected int imgOriginalWidthI;
	protected int imgOriginalHeightI;
	
	// Min - max values for the frames that are displayable
	protected double maxCountsR;
	/**
	 * Raw count extremes of the last frame, returned by getRange. calculateCentralRange also uses
	 * them as its starting bounds, so they must be set before it runs.
	 */
	protected double minCountsR;
	protected double maxCountsI;
	protected double minCountsI;
	
	// Min - max values for the information in the central region displayed on the frame
	protected double maxCentralCountsR;
	/**
	 * Raw min and max over the pixels listed in the central index arrays, recomputed by
	 * calculateCentralRange.
	 */
	protected double minCentralCountsR;
	protected double maxCentralCountsI;
	protected double minCentralCountsI;
	
	/**
	 * Flat pixel indices inside the central circle. Until a circle is set, each array has one
	 * entry, which is index 0. The reset and setup methods also lock on centralIdxR or
	 * centralIdxI, and they replace the locked array inside that block.
	 */
	protected int[] centralIdxR;
	protected int[] centralIdxI;
	
	/**
	 * Once true, every updateImage call recomputes the central range for each camera it updates.
	 * Only the no-argument resetCentralRoiCountDisplay sets it back to false.
	 */
	protected boolean centralSetup;
	/**
	 * Set by calculateCentralRange and cleared by the per-camera setupCentralRoiCountDisplay.
	 * getCentralRange recomputes from frameBuffer only when the flag is false.
	 */
	protected boolean centralCountsCalculated_R;
	protected boolean centralCountsCalculated_I;
	
	/**
	 * Current circle as {x, y, radius} in image pixels. All zeros means no circle;
	 * hasSetupCentralDisplay(int) requires all three to be positive.
	 */
	protected double[] centerR;
	protected double[] centerI;
	
	/**
	 * Radius given to a new circle when a click places it through roiCountDisplay.
	 * changeCentralRoiDisplayRadius replaces it.
	 */
	protected double currentRad_R;
	protected double currentRad_I;
	
	// Min - max values for the frames that have been displayed on the screen
	protected short maxDisplayValR;
	/**
	 * Extremes of the values written to the image, compared as signed shorts, so written values
	 * above 32767 count as negative. Linear mode sets them to the thresholds instead of measuring
	 * them.
	 */
	protected short minDisplayValR;
	protected short maxDisplayValI;
	protected short minDisplayValI;
	
	// Display the value of the frame pixel under the mouse cursor
	protected JLabel valDisplay;
	// Display the min-max information in the ROI
	protected JLabel roiDisplay_R;
	/**
	 * Labels that receive the circle position and its min-max text from roiCountDisplay.
	 */
	protected JLabel roiDisplay_I;
	
	/** text displaying the central ROI for counts calculation */
	protected JTextField centralRoi_xc_R;
	/**
	 * Optional text fields that get the circle centre and radius after each click or radius
	 * change, but only while the matching centralDisplaySetup flag is true.
	 */
	protected JTextField centralRoi_yc_R;
	protected JTextField centralRoi_rad_R;
	protected JTextField centralRoi_xc_I;
	protected JTextField centralRoi_yc_I;
	protected JTextField centralRoi_rad_I;
	
	protected boolean centralDisplaySetup_R;
	protected boolean centralDisplaySetup_I;
	/**
	 * Screen-to-image scale factors {x, y} per camera. clearMouseListener replaces them with
	 * zeros, so setupDataPanelListener must run again before mouse positions can be mapped.
	 */
	protected double[] aspectR;
	protected double[] aspectI;
	
	/**
	 * Checked inside each deferred mouse handler at run time. Both cameras share it, so clearing
	 * it for either camera silences both.
	 */
	protected boolean listenerSetup;
	
	protected final int xc = 640;
	protected final int yc = 540;
	/**
	 * Fallback radius that setNewCirclePoint uses when the stored circle radius is not positive.
	 */
	protected final int c = 30;
	
	/**
	 * Names matched case-insensitively by the String-based getters and by the mouse handlers. The
	 * defaults are "RED" and "NIR", and setIdentifier changes them.
	 */
	protected String identifier_R;
	protected String identifier_I;
	
	protected boolean recording;
	
	/** Filter type*/
	public enum Filter {R,I};
	
	public static final int clickStarRadius = 3;
	
	/**
	 * Builds both labels with fixed identifiers and ids, clears listeners and display references,
	 * and allocates the central index and circle arrays. The images stay null until
	 * initializeImages or reinitialiseImage creates them.
	 */
	public ImageDisplayPanel() {
		
		// Starts in min-max mode, with a 0.999 percentile, a log coefficient of 1000, circle
		// radius 15 for both cameras and a linear window of 0..5000.
		scaleForDisplay = SCALE_MINMAX;
		scalePercentile = 0.999;
		scaleLogCoeff = 1000;
		
		
		roiStrokeWidth = 2;
		horizontalStrokeWidth = 2;
		circleStrokeWidth = 3;
		
		currentRad_R = 15;
		currentRad_I = 15;
		
		lowThresR = 0;
		highThresR = 5000;
		lowThresI = 0;
		highThresI = 5000;
		
		/* Filter of the camera */
		identifier_R = "RED";
		identifier_I = "NIR";
		
		// The overridden paintComponent scales the whole image to the label's current bounds.
		// Screen pixels therefore differ from image pixels by the aspect factors.
		imgPanelR = new ImageDataCursorPane(){
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(imgR, 0, 0, getWidth(), getHeight(), null);
			}
		};
		imgPanelR.setBackground(Color.BLACK);
		
		//FlowLayout for the JLabel centers it also within the panel
		imgPanelR.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		// The string identifier goes to cursorCountDisplay and roiCountDisplay; the numeric id
		// goes to setNewCirclePoint on a click.
		imgPanelR.setTargetIndentifier(identifier_R);
		imgPanelR.setIdentifier(0);
		
		imgPanelI = new ImageDataCursorPane(){
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(imgI, 0, 0, getWidth(), getHeight(), null);
			}
		};
		imgPanelI.setBackground(Color.BLACK);
		
		//FlowLayout for the JLabel centers it also within the panel
		imgPanelI.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		imgPanelI.setTargetIndentifier(identifier_I);
		imgPanelI.setIdentifier(1);
		
		
		// Initialize the mouse listeners and the min-max central display
		clearMouseListener();
		clearCentralRoiDisplay();
		// The central arrays must exist before resetCentralRoiCountDisplay or
		// setupCentralRoiCountDisplay lock on centralIdxR or centralIdxI, and before
		// getCentralDisplayCircle reads the circle arrays.
		centralIdxR = new int[1];
		centralIdxI = new int[1];
		centerR = new double[3];
		centerI = new double[3];
	}
	
	/** set identifier for display panel 
	 * @param id camera index
	 * @param identifier name
	 */
	public void setIdentifier(int id, String identifier){
		// Ids other than 0 and 1 are ignored. The label's identifier only changes when the string
		// is non-empty, while the field takes whatever is passed.
		if(id == 0){
			this.identifier_R = new String(identifier);
			imgPanelR.setTargetIndentifier(identifier);
		} else if(id == 1){
			this.identifier_I = new String(identifier);
			imgPanelI.setTargetIndentifier(identifier);
		}
	}
	
	public static BufferedImage createImageFromBuffer(int[] buffer, int width, int height){
		
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
		
		try{
			DataBufferUShort imgBufShort = (DataBufferUShort)img.getRaster().getDataBuffer();
			imgBufShort.getData();
		} catch(Exception exc){
			exc.printStackTrace();
		}
		
		return img;
	}
	
	/**
	 * Creates each image and its raw frame buffer only on the first call. Later calls reuse the
	 * existing images and just clear them, while the stored original size takes the new arguments.
	 * To change a camera's size, use reinitialiseImage.
	 */
	public void initializeImages(int width, int height){
		if(imgR == null){
			imgR = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			imgBufferR = ((DataBufferUShort)imgR.getRaster().getDataBuffer()).getData();
			frameBufferR = new int[width*height];
		}
		// Zeroing the whole backing array turns the image black before the placeholder text is
		// drawn.
		for(int i=0; i<imgBufferR.length; i++) imgBufferR[i] = (short)0;

		Graphics2D g1 = (Graphics2D)imgR.getGraphics();
		g1.setColor(Color.WHITE);
		
		g1.setFont(new Font("Serif", Font.BOLD, 100));
		// The placeholder text starts at the image centre, so it extends to the right of it and
		// sits above the middle row.
		g1.drawString("Camera 1", imgR.getWidth()/2, imgR.getHeight()/2);
		
		
		if(imgI == null){
			imgI = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			imgBufferI = ((DataBufferUShort)imgI.getRaster().getDataBuffer()).getData();
			frameBufferI = new int[width*height];
		}
		for(int i=0; i<imgBufferI.length; i++) imgBufferI[i] = (short)0;
		
		Graphics2D g2 = (Graphics2D)imgI.getGraphics();
		g2.setColor(Color.WHITE);
		g2.setFont(new Font("Serif", Font.BOLD, 100));
		g2.drawString("Camera 2", imgI.getWidth()/2, imgI.getHeight()/2);
		
		// Listeners are removed and aspect factors zeroed here, so every initialisation must be
		// followed by the listener setup calls again.
		clearMouseListener();
		
		imgOriginalWidthR = width;
		imgOriginalHeightR = height;
		imgOriginalWidthI = width;
		imgOriginalHeightI = height;
	}
	
	/**
	 * Always recreates one camera's image, backing array and raw buffer at the new size, then
	 * clears only that camera's listeners and central indices. Ids other than 0 and 1 change no
	 * image but still reach the two clearing calls.
	 */
	public void reinitialiseImage(int width, int height, int cameraId){
		
		if(cameraId == 0){
			imgR = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			imgBufferR = ((DataBufferUShort)imgR.getRaster().getDataBuffer()).getData();
			frameBufferR = new int[width*height];
			for(int i=0; i<imgBufferR.length; i++) imgBufferR[i] = (short)0;

			Graphics2D g1 = (Graphics2D)imgR.getGraphics();
			g1.setColor(Color.WHITE);
			
			g1.setFont(new Font("Serif", Font.BOLD, 100));
			g1.drawString("Camera 1", imgR.getWidth()/2, imgR.getHeight()/2);
			imgOriginalWidthR = width;
			imgOriginalHeightR = height;
		} else if(cameraId == 1){
			imgI = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			imgBufferI = ((DataBufferUShort)imgI.getRaster().getDataBuffer()).getData();
			frameBufferI = new int[width*height];
			for(int i=0; i<imgBufferI.length; i++) imgBufferI[i] = (short)0;
			
			Graphics2D g2 = (Graphics2D)imgI.getGraphics();
			g2.setColor(Color.WHITE);
			g2.setFont(new Font("Serif", Font.BOLD, 100));
			g2.drawString("Camera 2", imgI.getWidth()/2, imgI.getHeight()/2);
			imgOriginalWidthI = width;
			imgOriginalHeightI = height;
		}
		
		// The old central indices were flattened with the previous width, so they are dropped
		// along with the mouse state for this camera.
		clearMouseListener(cameraId);
		resetCentralRoiCountDisplay(cameraId);
		
	}
	
	/**
	 * Update the display of a single camera with a new frame
	 * @param frame
	 * @param cameraId 0 -> R or 1 -> I
	 */
	public void updateImage(int[] frame, int cameraId){
		// Routes to the two-frame overload with null for the other camera, whose image is left as
		// it is. The casts pick the int[] overload, since a bare null would be ambiguous. The
		// other camera's count fields are still reset there: after updateImage(frame, 0),
		// getRange(1) returns {32767, -32768}.
		if(cameraId == 0)
			updateImage(frame, (int[])null);
		else if(cameraId == 1)
			updateImage((int[])null, frame);
	}
	
	/**
	 * Same routing for double frames. frameBuffer is not updated on this path.
	 */
	public void updateImage(double[] frame, int cameraId){
		if(cameraId == 0)
			updateImage(frame, (double[])null);
		else if(cameraId == 1)
			updateImage((double[])null, frame);
	}
	
	/**
	 * Seeds the central min with the frame maximum and the max with the frame minimum, so any
	 * value inside the frame's range replaces them. Example: counts span 100..1100 and the circle
	 * holds 300, 450 and 420; min falls from 1100 to 300 and max rises from 100 to 450. Indices
	 * past the frame end throw ArrayIndexOutOfBoundsException.
	 */
	private void calculateCentralRange(int id, int[] frame){
		if(id == 0){
			// An empty index array leaves the central values and the calculated flag unchanged.
			if(centralIdxR.length == 0){
				System.out.println("Not any index in the central ROI in 0");
				return;
			}
			minCentralCountsR = maxCountsR;
			maxCentralCountsR = minCountsR;
			
			for(int i=0; i<centralIdxR.length; i++){
				if( frame[centralIdxR[i]] > maxCentralCountsR)
					maxCentralCountsR = frame[centralIdxR[i]];			
				if( frame[centralIdxR[i]] < minCentralCountsR)
					minCentralCountsR = frame[centralIdxR[i]];
			}
			System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
			centralCountsCalculated_R = true;
		} else if(id == 1){
			if(centralIdxI.length == 0){
				System.out.println("Not any index in the central ROI in 1");
				return;
			}
			minCentralCountsI = maxCountsI;
			maxCentralCountsI = minCountsI;
			
			for(int i=0; i<centralIdxI.length; i++){
				if( frame[centralIdxI[i]] > maxCentralCountsI)
					maxCentralCountsI = frame[centralIdxI[i]];			
				if( frame[centralIdxI[i]] < minCentralCountsI)
					minCentralCountsI = frame[centralIdxI[i]];
			}
			System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
			centralCountsCalculated_I = true;
		}
	}
	
	/**
	 * Same search over a short frame. Short values are signed, so raw counts above 32767 appear
	 * here as negative numbers.
	 */
	private void calculateCentralRange(int id, short[] frame){
		if(id == 0){
			if(centralIdxR.length == 0){
				System.out.println("Not any index in the central ROI in 0");
				return;
			}
			minCentralCountsR = maxCountsR;
			maxCentralCountsR = minCountsR;
			
			for(int i=0; i<centralIdxR.length; i++){
				if( frame[centralIdxR[i]] > maxCentralCountsR)
					maxCentralCountsR = frame[centralIdxR[i]];			
				if( frame[centralIdxR[i]] < minCentralCountsR)
					minCentralCountsR = frame[centralIdxR[i]];
			}
			System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
			centralCountsCalculated_R = true;
		} else if(id == 1){
			if(centralIdxI.length == 0){
				System.out.println("Not any index in the central ROI in 1");
				return;
			}
			minCentralCountsI = maxCountsI;
			maxCentralCountsI = minCountsI;
			
			for(int i=0; i<centralIdxI.length; i++){
				if( frame[centralIdxI[i]] > maxCentralCountsI)
					maxCentralCountsI = frame[centralIdxI[i]];			
				if( frame[centralIdxI[i]] < minCentralCountsI)
					minCentralCountsI = frame[centralIdxI[i]];
			}
			System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
			centralCountsCalculated_I = true;
		}
	}
	
	/**
	 * Same search over a double frame, where the central extremes keep fractional values.
	 */
	private void calculateCentralRange(int id, double[] frame){
		if(id == 0){
			if(centralIdxR.length == 0){
				System.out.println("Not any index in the central ROI in 0");
				return;
			}
			minCentralCountsR = maxCountsR;
			maxCentralCountsR = minCountsR;
			
			for(int i=0; i<centralIdxR.length; i++){
				if( frame[centralIdxR[i]] > maxCentralCountsR)
					maxCentralCountsR = frame[centralIdxR[i]];			
				if( frame[centralIdxR[i]] < minCentralCountsR)
					minCentralCountsR = frame[centralIdxR[i]];
			}
			System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
			centralCountsCalculated_R = true;
		} else if(id == 1){
			if(centralIdxI.length == 0){
				System.out.println("Not any index in the central ROI in 1");
				return;
			}
			minCentralCountsI = maxCountsI;
			maxCentralCountsI = minCountsI;
			
			for(int i=0; i<centralIdxI.length; i++){
				if( frame[centralIdxI[i]] > maxCentralCountsI)
					maxCentralCountsI = frame[centralIdxI[i]];			
				if( frame[centralIdxI[i]] < minCentralCountsI)
					minCentralCountsI = frame[centralIdxI[i]];
			}
			System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
			centralCountsCalculated_I = true;
		}
	}
	
	/**
	 * Maps each given int frame to display values with the current mode, updates the count and
	 * display extremes, and refreshes the central range when enabled. It then asks both labels to
	 * repaint. A null frame leaves that camera's image untouched, but its count fields still take
	 * the reset values below.
	 */
	public void updateImage(int[] frameR, int[] frameI){
		// Starting extremes use the short limits, so the first frame value above -32768 becomes
		// the max and the first value below 32767 becomes the min.
		int minR=Short.MAX_VALUE, minI=Short.MAX_VALUE;
		int maxR=Short.MIN_VALUE, maxI=Short.MIN_VALUE;
		
		// Reset min max values for displayable frames
		maxDisplayValR = Short.MIN_VALUE;
		minDisplayValR = Short.MIN_VALUE;
		maxDisplayValI = Short.MIN_VALUE;
		minDisplayValI = Short.MIN_VALUE;
		
		// Reset min max values for frame counts
		maxCountsR=maxR; minCountsR=minR;
		maxCountsI=maxI; minCountsI=minI;
		
		// Reset min max values for central frames
		maxCentralCountsR=maxR; minCentralCountsR=minR;
		maxCentralCountsI=maxI; minCentralCountsI=minI;
		
		// The raw frame is kept so a scale change or a mouse readout can reuse it. The destination
		// must be at least as long as the frame, or arraycopy throws IndexOutOfBoundsException.
		if(frameR != null){
			System.arraycopy(frameR, 0, this.frameBufferR, 0, frameR.length);
			System.out.println("Source length = "+frameR.length+" Destination length = "+this.frameBufferR.length);
			
		}
		
		if(frameI != null){
			System.arraycopy(frameI, 0, this.frameBufferI, 0, frameI.length);
			System.out.println("Source length = "+frameI.length+" Destination length = "+this.frameBufferI.length);
			
		}
		
		
		if(scaleForDisplay == SCALE_PERCENTILE){
			
			// The kept fraction is centred in the sorted order. With 0.999, lowThres is 0.0005 and
			// highThres is 0.9995; for 1,000,000 pixels, percLow is 500 and percHigh is 999500.
			double lowThres = (1 - scalePercentile)/2;
			double highThres = scalePercentile + lowThres;
			if(frameR != null){
				// Boxing and sorting every pixel costs O(n log n) per frame. The sorted ends give
				// the true count extremes, and the percentile positions give the stretch limits.
				ArrayList<Integer> valuesR = new ArrayList<Integer>(frameR.length);
				for(int i=0; i<frameR.length;i++)
					valuesR.add(frameR[i]);
				
				Collections.sort(valuesR);
				
				maxCountsR = (double)valuesR.get(valuesR.size()-1);
				minCountsR = (double)valuesR.get(0);
				
				// Called after the count extremes are set, because calculateCentralRange seeds its
				// search from them.
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				int percLow = (int)((double)frameR.length * lowThres);
				int percHigh = (int)((double)frameR.length * highThres);
				// With a percentile of 1, percHigh equals the frame length, so Math.min pulls it
				// back to the last valid index.
				maxR = valuesR.get(Math.min(percHigh, valuesR.size()-1));
				minR = valuesR.get(percLow);
				
				int rangeR = (maxR - minR);
				
				synchronized(imgBufferR){
					for(int i=0; i<frameR.length; i++){
						// Pixels below the upper limit map to (v - min) / range * 65533, and
						// pixels at or above it map to 65533. Stored in a short, 65533 is -3, and
						// the unsigned raster reads it back as 65533. Example: limits 100 and
						// 1100, v = 600 gives 0.5 * 65533 = 32766.5, which truncates to 32766.
						imgBufferR[i] = (short) (frameR[i] < maxR ? (int)(((double)(frameR[i] - minR) / (double)rangeR) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
				
			}
			
			if(frameI != null){
				ArrayList<Integer> valuesI = new ArrayList<Integer>(frameI.length);
				for(int i=0; i<frameI.length;i++)
					valuesI.add(frameI[i]);
				
				Collections.sort(valuesI);
				
				maxCountsI = (double)valuesI.get(valuesI.size()-1);
				minCountsI = (double)valuesI.get(0);
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				int percLow = (int)((double)frameI.length * lowThres);
				int percHigh = (int)((double)frameI.length * highThres);
				maxI = valuesI.get(Math.min(percHigh, valuesI.size()-1));
				minI = valuesI.get(percLow);
				
				int rangeI = (maxI - minI);
				
				synchronized(imgBufferI){
					for(int i=0; i<frameI.length; i++){
						imgBufferI[i] = (short) (frameI[i] < maxI ? (int)(((double)(frameI[i] - minI) / (double) rangeI) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i]>maxDisplayValI) maxDisplayValI=imgBufferI[i];
						if(imgBufferI[i]<minDisplayValI) minDisplayValI=imgBufferI[i];
					}
				}
				
			}
		} else if(scaleForDisplay == SCALE_MINMAX){
			// The first pass finds the true extremes; the second stretches them to 0..65533.
			// Example: counts 100, 600 and 1100 give 0, 32766 and 65533. If every pixel has the
			// same value, all of them sit at the max and show 65533.
			if(frameR != null){
				for(int i=0; i<frameR.length; i++){
					if(frameR[i] > maxR) maxR=frameR[i];
					if(frameR[i] < minR) minR=frameR[i];
				}
				double rangeR = (maxR - minR);
				// The count fields equal the stretch limits in this mode.
				maxCountsR = maxR; minCountsR = minR;
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				synchronized(imgBufferR){
					for(int i=0; i<frameR.length; i++){
						imgBufferR[i] = (short) (frameR[i] < maxR ? (int)(((double)(frameR[i] - minR) / (double) rangeR) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI != null){
				for(int i=0; i<frameI.length; i++){
					if(frameI[i] > maxI) maxI=frameI[i];
					if(frameI[i] < minI) minI=frameI[i];
				}
				double rangeI = (maxI - minI);
				maxCountsI = maxI; minCountsI = minI;
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				synchronized(this){
					for(int i=0; i<frameI.length; i++){
						imgBufferI[i] = (short) (frameI[i] < maxI ? (int)(((double)(frameI[i] - minI) / (double) rangeI) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i] > maxDisplayValI)
							maxDisplayValI = imgBufferI[i];
						if(imgBufferI[i] < minDisplayValI)
							minDisplayValI = imgBufferI[i];
					}
				}
			}
		} else if(scaleForDisplay == SCALE_LOG){
			
			int logCoeff = this.scaleLogCoeff;
			if(frameR != null){
				double[] logBufferR = new double[frameR.length];
				for(int i=0; i<frameR.length; i++){
					// Adding 1 keeps a zero count at log 0. Example with coefficient 1000: counts
					// 0, 99 and 999 give 0, 2000 and 3000. The stretch then maps 99 to 2000 / 3000
					// * 65533, which truncates to 43688, and 999 to 65533.
					logBufferR[i] = logCoeff * Math.log10(frameR[i]+1);
					if(logBufferR[i] > maxR) maxR=(int)logBufferR[i];
					if(logBufferR[i] < minR) minR=(int)logBufferR[i];
					
					// The raw extremes are tracked in the same pass because this branch has no
					// separate min-max pass.
					if(frameR[i] > maxCountsR) maxCountsR=frameR[i];
					if(frameR[i] < minCountsR) minCountsR=frameR[i];
				}
				if(centralSetup)
					calculateCentralRange(0, frameR);
				// The log extremes were truncated to int, so the range and the comparisons against
				// maxR use whole numbers.
				double rangeR = (maxR - minR);
				synchronized(imgBufferR){
					for(int i=0; i<logBufferR.length; i++){
						imgBufferR[i] = (short) (logBufferR[i] < maxR ? (int)(((double)(logBufferR[i] - minR) / (double) rangeR) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI != null){
				double[] logBufferI = new double[frameI.length];
				for(int i=0; i<frameI.length; i++){
					logBufferI[i] = logCoeff * Math.log10(frameI[i]+1);
					if(logBufferI[i] > maxI) maxI=(int)logBufferI[i];
					if(logBufferI[i] < minI) minI=(int)logBufferI[i];
					
					if(frameI[i] > maxCountsI) maxCountsI=frameI[i];
					if(frameI[i] < minCountsI) minCountsI=frameI[i];
				}
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				double rangeI = (maxI - minI);
				synchronized(imgBufferI){
					for(int i=0; i<logBufferI.length; i++){
						imgBufferI[i] = (short) (logBufferI[i] < maxI ? (int)(((double)(logBufferI[i] - minI) / (double) rangeI) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i] > maxDisplayValI)
							maxDisplayValI = imgBufferI[i];
						if(imgBufferI[i] < minDisplayValI)
							minDisplayValI = imgBufferI[i];
					}
				}
			}
		} else if(scaleForDisplay == SCALE_EQUALISATION){
			
			// One bin per 16-bit level (65536 bins). Each pixel's output is the share of pixels at
			// or below its value, scaled to 65533. Example: pixels 0, 0, 10 and 20 give cumulative
			// counts 2, 3 and 4 out of 4, so the outputs are 32766, 32766, 49149 and 65533.
			int nBins = (int)Math.pow(2, 16);
			
			if(frameR != null){
				// histogram
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int i, nPixels = frameR.length;
				for(i=0; i<nPixels; i++){
					if(frameR[i] > maxCountsR) maxCountsR=frameR[i];
					if(frameR[i] < minCountsR) minCountsR=frameR[i];
				}
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				// mi stays 0 for frames whose minimum is not negative, so bins match counts
				// directly. A negative minimum shifts every value up by its size. After the shift,
				// every value must fall within 0..65535, or the histogram index throws.
				int mi = (int)minCountsR;
				mi = mi > 0 ? 0 : mi;
				
				for(i=0; i<nPixels; i++){
					hist[frameR[i]-mi]++;
				}
				
				// After this loop, cumsum[k] is the number of pixels whose shifted value is at
				// most k.
				cumsum[0] = hist[0];
				for(i=1; i<nBins; i++)
					cumsum[i] = cumsum[i-1] + hist[i];
				
				synchronized(imgBufferR){
					for(i=0; i<nPixels; i++){
						// Multiplying by 65533d makes the product a double, so large pixel counts
						// do not overflow int.
						imgBufferR[i] = (short)((double)(cumsum[frameR[i]-mi]*65533d)/(double)nPixels);
						// update max min values
						if(imgBufferR[i] > maxR) maxR=imgBufferR[i];
						if(imgBufferR[i] < minR) minR=imgBufferR[i];
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI!=null){
				// histogram
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int i, nPixels = frameI.length;
				for(i=0; i<nPixels; i++){
					if(frameI[i] > maxCountsI) maxCountsI=frameI[i];
					if(frameI[i] < minCountsI) minCountsI=frameI[i];
				}
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				int mi = (int)minCountsI;
				mi = mi > 0 ? 0 : mi;
				for(i=0; i<nPixels; i++)
					hist[frameI[i]-mi]++;
				
				cumsum[0] = hist[0];
				for(i=1; i<nBins; i++)
					cumsum[i] = cumsum[i-1] + hist[i];
								
				synchronized(imgBufferI){
					for(i=0; i<nPixels; i++){
						imgBufferI[i] = (short)((double)(cumsum[frameI[i]-mi]*65533d)/(double)nPixels);
						// update max min values
						if(imgBufferI[i] > maxI) maxI=imgBufferI[i];
						if(imgBufferI[i] < minI) minI=imgBufferI[i];
						// check none has > 65533
						if(imgBufferI[i]>maxDisplayValI) maxDisplayValI=imgBufferI[i];
						if(imgBufferI[i]<minDisplayValI) minDisplayValI=imgBufferI[i];
					}
				}
			}
		} else if (scaleForDisplay == SCALE_LINEAR) {
			
			// Maps a fixed count window instead of the frame's own extremes. Example with the
			// window 0..5000: 2500 gives 32766, 6000 gives -3 (read as 65533), and -1 gives 0.
			if (frameR != null) {
				
				synchronized (imgBufferR) {
					for (int i = 0; i < frameR.length; i++) {
						
						if (frameR[i] > maxR)
							maxR = frameR[i];
						if (frameR[i] < minR)
							minR = frameR[i];
						
						// The raw extremes are gathered in this same loop because linear mode has
						// no separate pass.
						if (frameR[i] < lowThresR) // seen as background - black
							imgBufferR[i] = (short)0;
						else if (frameR[i] > highThresR) // max value is 'white'
							imgBufferR[i] = -3;// close to white 65533==-3 
						else {// between 1 - 65533
							int num = frameR[i] - lowThresR;
							double div = (double) (num) / (double) (highThresR - lowThresR) * 65533d;
							// between 1 - 65533
							int intDiv = (int) div;
							short val = (short) intDiv;
							imgBufferR[i] = (short)val;
						}
						
					}
				}
				
				// Set after the loop and before calculateCentralRange, which seeds from these
				// values.
				maxCountsR = maxR;
				minCountsR = minR;
				
				// The display extremes report the window, cast to short, instead of measured pixel
				// values.
				maxDisplayValR = (short)highThresR;
				minDisplayValR = (short)lowThresR;
				
				if(centralSetup)
					calculateCentralRange(0, frameR);

			}
			
			if (frameI != null) {
				
				synchronized (imgBufferI) {
					for (int i = 0; i < frameI.length; i++) {
						
						if (frameI[i] > maxI)
							maxI = frameI[i];
						if (frameI[i] < minI)
							minI = frameI[i];
						
						// [lowThres...highThres] -> [0...65533]
						if (frameI[i] < lowThresI) // seen as background - black
							imgBufferI[i] = 0;
						else if (frameI[i] > highThresI) // max value is 'white'
							imgBufferI[i] = -3;// close to white 65533==-3 
						else {// between 1 - 65533
							int num = frameI[i] - lowThresI;
							double div = (double) (num) / (double) (highThresI - lowThresI) * 65533d;
							// between 1 - 65533
							int intDiv = (int) div;
							short val = (short) intDiv;
							imgBufferI[i] = (short)val;
						}
						
					}
				}
				
				maxCountsI = maxI;
				minCountsI = minI;

				maxDisplayValI = (short)highThresI;
				minDisplayValI = (short)lowThresI;

				if(centralSetup)
					calculateCentralRange(1, frameI);
				
			}
		}
		
		// Both repaints run under the same lock the drawing methods use. repaint only schedules
		// the paint, which happens later on the Swing event thread.
		synchronized(this){
			imgPanelR.repaint();
			imgPanelI.repaint();
		}
	}
	
	
	/**
	 * Same mapping for short frames, except that percentile, min-max and log modes scale pixels
	 * below the limit by 65532 while pixels at or above it still get 65533. This path does not
	 * touch frameBuffer, so later scale changes or mouse readouts use the last int frame.
	 */
	public void updateImage(short[] frameR, short[] frameI){
		// Short values are signed, so raw counts above 32767 arrive as negative numbers and sort
		// below small counts.
		int minR=Short.MAX_VALUE, minI=Short.MAX_VALUE;
		int maxR=Short.MIN_VALUE, maxI=Short.MIN_VALUE;
		
		// Reset min max values for displayable frames
		maxDisplayValR = Short.MIN_VALUE;
		minDisplayValR = Short.MIN_VALUE;
		maxDisplayValI = Short.MIN_VALUE;
		minDisplayValI = Short.MIN_VALUE;
		
		// Reset min max values for frame counts
		maxCountsR=maxR; minCountsR=minR;
		maxCountsI=maxI; minCountsI=minI;
		
		// Reset min max values for central frames
		maxCentralCountsR=maxR; minCentralCountsR=minR;
		maxCentralCountsI=maxI; minCentralCountsI=minI;
		
		if(scaleForDisplay == SCALE_PERCENTILE){
			
			double lowThres = (1 - scalePercentile)/2;
			double highThres = scalePercentile + lowThres;
			if(frameR != null){
				ArrayList<Short> valuesR = new ArrayList<Short>(frameR.length);
				for(int i=0; i<frameR.length;i++)
					valuesR.add(frameR[i]);
				
				Collections.sort(valuesR);
				
				maxCountsR = (double)valuesR.get(valuesR.size()-1);
				minCountsR = (double)valuesR.get(0);
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				int percLow = (int)((double)frameR.length * lowThres);
				int percHigh = (int)((double)frameR.length * highThres);
				maxR = valuesR.get(Math.min(percHigh, valuesR.size()-1));
				minR = valuesR.get(percLow);
				
				int rangeR = (maxR - minR);
				
				synchronized(imgBufferR){
					for(int i=0; i<frameR.length; i++){
						imgBufferR[i] = (short) (frameR[i] < maxR ? (int)(((double)(frameR[i] - minR) / (double)rangeR) * 65532d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
				
			}
			
			if(frameI != null){
				ArrayList<Short> valuesI = new ArrayList<Short>(frameI.length);
				for(int i=0; i<frameI.length;i++)
					valuesI.add(frameI[i]);
				
				Collections.sort(valuesI);
				
				maxCountsI = (double)valuesI.get(valuesI.size()-1);
				minCountsI = (double)valuesI.get(0);
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				int percLow = (int)((double)frameI.length * lowThres);
				int percHigh = (int)((double)frameI.length * highThres);
				maxI = valuesI.get(Math.min(percHigh, valuesI.size()-1));
				minI = valuesI.get(percLow);
				
				int rangeI = (maxI - minI);
				
				synchronized(imgBufferI){
					for(int i=0; i<frameI.length; i++){
						imgBufferI[i] = (short) (frameI[i] < maxI ? (int)(((double)(frameI[i] - minI) / (double) rangeI) * 65532d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i]>maxDisplayValI) maxDisplayValI=imgBufferI[i];
						if(imgBufferI[i]<minDisplayValI) minDisplayValI=imgBufferI[i];
					}
				}
				
			}
		} else if(scaleForDisplay == SCALE_MINMAX){
			if(frameR != null){
				for(int i=0; i<frameR.length; i++){
					if(frameR[i] > maxR) maxR=frameR[i];
					if(frameR[i] < minR) minR=frameR[i];
				}
				double rangeR = (maxR - minR);
				maxCountsR = maxR; minCountsR = minR;
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				synchronized(imgBufferR){
					for(int i=0; i<frameR.length; i++){
						imgBufferR[i] = (short) (frameR[i] < maxR ? (int)(((double)(frameR[i] - minR) / (double) rangeR) * 65532d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI != null){
				for(int i=0; i<frameI.length; i++){
					if(frameI[i] > maxI) maxI=frameI[i];
					if(frameI[i] < minI) minI=frameI[i];
				}
				double rangeI = (maxI - minI);
				maxCountsI = maxI; minCountsI = minI;
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				synchronized(this){
					for(int i=0; i<frameI.length; i++){
						imgBufferI[i] = (short) (frameI[i] < maxI ? (int)(((double)(frameI[i] - minI) / (double) rangeI) * 65532d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i] > maxDisplayValI)
							maxDisplayValI = imgBufferI[i];
						if(imgBufferI[i] < minDisplayValI)
							minDisplayValI = imgBufferI[i];
					}
				}
			}
		} else if(scaleForDisplay == SCALE_LOG){
			
			int logCoeff = this.scaleLogCoeff;
			if(frameR != null){
				double[] logBufferR = new double[frameR.length];
				for(int i=0; i<frameR.length; i++){
					logBufferR[i] = logCoeff * Math.log10(frameR[i]+1);
					if(logBufferR[i] > maxR) maxR=(int)logBufferR[i];
					if(logBufferR[i] < minR) minR=(int)logBufferR[i];
					
					if(frameR[i] > maxCountsR) maxCountsR=frameR[i];
					if(frameR[i] < minCountsR) minCountsR=frameR[i];
				}
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				double rangeR = (maxR - minR);
				synchronized(imgBufferR){
					for(int i=0; i<logBufferR.length; i++){
						imgBufferR[i] = (short) (logBufferR[i] < maxR ? (int)(((double)(logBufferR[i] - minR) / (double) rangeR) * 65532d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI != null){
				double[] logBufferI = new double[frameI.length];
				for(int i=0; i<frameI.length; i++){
					logBufferI[i] = logCoeff * Math.log10(frameI[i]+1);
					if(logBufferI[i] > maxI) maxI=(int)logBufferI[i];
					if(logBufferI[i] < minI) minI=(int)logBufferI[i];
					
					if(frameI[i] > maxCountsI) maxCountsI=frameI[i];
					if(frameI[i] < minCountsI) minCountsI=frameI[i];
				}
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				double rangeI = (maxI - minI);
				synchronized(imgBufferI){
					for(int i=0; i<logBufferI.length; i++){
						imgBufferI[i] = (short) (logBufferI[i] < maxI ? (int)(((double)(logBufferI[i] - minI) / (double) rangeI) * 65532d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i] > maxDisplayValI)
							maxDisplayValI = imgBufferI[i];
						if(imgBufferI[i] < minDisplayValI)
							minDisplayValI = imgBufferI[i];
					}
				}
			}
		} else if(scaleForDisplay == SCALE_EQUALISATION){
			
			int nBins = (int)Math.pow(2, 16);
			
			if(frameR != null){
				// histogram
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int i, nPixels = frameR.length;
				for(i=0; i<nPixels; i++){
					if(frameR[i] > maxCountsR) maxCountsR=frameR[i];
					if(frameR[i] < minCountsR) minCountsR=frameR[i];
				}
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				// For short input, v - mi is at most 32767 - (-32768) = 65535, so every shifted
				// value fits the 65536 bins.
				int mi = (int)minCountsR;
				mi = mi > 0 ? 0 : mi;
				
				for(i=0; i<nPixels; i++){
					hist[frameR[i]-mi]++;
				}
				
				cumsum[0] = hist[0];
				for(i=1; i<nBins; i++)
					cumsum[i] = cumsum[i-1] + hist[i];
				
				synchronized(imgBufferR){
					for(i=0; i<nPixels; i++){
						imgBufferR[i] = (short)((double)(cumsum[frameR[i]-mi]*65533d)/(double)nPixels);
						// update max min values
						if(imgBufferR[i] > maxR) maxR=imgBufferR[i];
						if(imgBufferR[i] < minR) minR=imgBufferR[i];
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI!=null){
				// histogram
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int i, nPixels = frameI.length;
				for(i=0; i<nPixels; i++){
					if(frameI[i] > maxCountsI) maxCountsI=frameI[i];
					if(frameI[i] < minCountsI) minCountsI=frameI[i];
				}
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				int mi = (int)minCountsI;
				mi = mi > 0 ? 0 : mi;
				for(i=0; i<nPixels; i++)
					hist[frameI[i]-mi]++;
				
				cumsum[0] = hist[0];
				for(i=1; i<nBins; i++)
					cumsum[i] = cumsum[i-1] + hist[i];
								
				synchronized(imgBufferI){
					for(i=0; i<nPixels; i++){
						imgBufferI[i] = (short)((double)(cumsum[frameI[i]-mi]*65533d)/(double)nPixels);
						// update max min values
						if(imgBufferI[i] > maxI) maxI=imgBufferI[i];
						if(imgBufferI[i] < minI) minI=imgBufferI[i];
						// check none has > 65533
						if(imgBufferI[i]>maxDisplayValI) maxDisplayValI=imgBufferI[i];
						if(imgBufferI[i]<minDisplayValI) minDisplayValI=imgBufferI[i];
					}
				}
			}
		} else if (scaleForDisplay == SCALE_LINEAR) {
			
			if (frameR != null) {
				
				synchronized (imgBufferR) {
					for (int i = 0; i < frameR.length; i++) {
						
						if (frameR[i] > maxR)
							maxR = frameR[i];
						if (frameR[i] < minR)
							minR = frameR[i];
						
						if (frameR[i] < lowThresR) // seen as background - black
							imgBufferR[i] = (short)0;
						else if (frameR[i] > highThresR) // max value is 'white'
							imgBufferR[i] = -3;// close to white 65533==-3 
						else {// between 1 - 65533
							int num = frameR[i] - lowThresR;
							double div = (double) (num) / (double) (highThresR - lowThresR) * 65533d;
							// between 1 - 65533
							int intDiv = (int) div;
							short val = (short) intDiv;
							imgBufferR[i] = (short)val;
						}
						
					}
				}
				
				maxCountsR = maxR;
				minCountsR = minR;
				
				maxDisplayValR = (short)highThresR;
				minDisplayValR = (short)lowThresR;
				
				if(centralSetup)
					calculateCentralRange(0, frameR);

			}
			
			if (frameI != null) {
				
				synchronized (imgBufferI) {
					for (int i = 0; i < frameI.length; i++) {
						
						if (frameI[i] > maxI)
							maxI = frameI[i];
						if (frameI[i] < minI)
							minI = frameI[i];
						
						// [lowThres...highThres] -> [0...65533]
						if (frameI[i] < lowThresI) // seen as background - black
							imgBufferI[i] = 0;
						else if (frameI[i] > highThresI) // max value is 'white'
							imgBufferI[i] = -3;// close to white 65533==-3 
						else {// between 1 - 65533
							double num = frameI[i] - lowThresI;
							int denom = highThresI - lowThresI;
							double div =  (num / (double)denom) * 65533d;
							// between 1 - 65533
							int intDiv = (int) div;
							short val = (short) intDiv;
							imgBufferI[i] = val;
						}
						
					}
				}
				
				maxCountsI = maxI;
				minCountsI = minI;

				maxDisplayValI = (short)highThresI;
				minDisplayValI = (short)lowThresI;

				if(centralSetup)
					calculateCentralRange(1, frameI);
				
			}
		}
		
		synchronized(this){
			imgPanelR.repaint();
			imgPanelI.repaint();
		}
	}
	
	/**
	 * Same mapping for double frames, with the extremes kept as doubles. Like the short overload,
	 * it leaves frameBuffer unchanged.
	 */
	public void updateImage(double[] frameR, double[] frameI){
		double minR=Short.MAX_VALUE, minI=Short.MAX_VALUE;
		double maxR=Short.MIN_VALUE, maxI=Short.MIN_VALUE;
		
		// Reset min max values for displayable frames
		maxDisplayValR = Short.MIN_VALUE;
		minDisplayValR = Short.MIN_VALUE;
		maxDisplayValI = Short.MIN_VALUE;
		minDisplayValI = Short.MIN_VALUE;
		
		// Reset min max values for frame counts
		maxCountsR=maxR; minCountsR=minR;
		maxCountsI=maxI; minCountsI=minI;
		
		// Reset min max values for central frames
		maxCentralCountsR=maxR; minCentralCountsR=minR;
		maxCentralCountsI=maxI; minCentralCountsI=minI;
		
		if(scaleForDisplay == SCALE_PERCENTILE){
			
			double lowThres = (1 - scalePercentile)/2;
			double highThres = scalePercentile + lowThres;
			if(frameR != null){
				ArrayList<Double> valuesR = new ArrayList<Double>(frameR.length);
				for(int i=0; i<frameR.length;i++)
					valuesR.add(frameR[i]);
				
				Collections.sort(valuesR);
				
				maxCountsR = (double)valuesR.get(valuesR.size()-1);
				minCountsR = (double)valuesR.get(0);
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				int percLow = (int)((double)frameR.length * lowThres);
				int percHigh = (int)((double)frameR.length * highThres);
				maxR = valuesR.get(Math.min(percHigh, valuesR.size()-1));
				minR = valuesR.get(percLow);
				
				double rangeR = (maxR - minR);
				
				synchronized(imgBufferR){
					for(int i=0; i<frameR.length; i++){
						imgBufferR[i] = (short) (frameR[i] < maxR ? (int)(((double)(frameR[i] - minR) / (double)rangeR) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
				
			}
			
			if(frameI != null){
				ArrayList<Double> valuesI = new ArrayList<Double>(frameI.length);
				for(int i=0; i<frameI.length;i++)
					valuesI.add(frameI[i]);
				
				Collections.sort(valuesI);
				
				maxCountsI = (double)valuesI.get(valuesI.size()-1);
				minCountsI = (double)valuesI.get(0);
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				int percLow = (int)((double)frameI.length * lowThres);
				int percHigh = (int)((double)frameI.length * highThres);
				maxI = valuesI.get(Math.min(percHigh, valuesI.size()-1));
				minI = valuesI.get(percLow);
				
				double rangeI = (maxI - minI);
				
				synchronized(imgBufferI){
					for(int i=0; i<frameI.length; i++){
						imgBufferI[i] = (short) (frameI[i] < maxI ? (int)(((double)(frameI[i] - minI) / (double) rangeI) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i]>maxDisplayValI) maxDisplayValI=imgBufferI[i];
						if(imgBufferI[i]<minDisplayValI) minDisplayValI=imgBufferI[i];
					}
				}
				
			}
		} else if(scaleForDisplay == SCALE_MINMAX){
			if(frameR != null){
				for(int i=0; i<frameR.length; i++){
					if(frameR[i] > maxR) maxR=frameR[i];
					if(frameR[i] < minR) minR=frameR[i];
				}
				double rangeR = (maxR - minR);
				maxCountsR = maxR; minCountsR = minR;
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				synchronized(imgBufferR){
					for(int i=0; i<frameR.length; i++){
						imgBufferR[i] = (short) (frameR[i] < maxR ? (int)(((double)(frameR[i] - minR) / (double) rangeR) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI != null){
				for(int i=0; i<frameI.length; i++){
					if(frameI[i] > maxI) maxI=frameI[i];
					if(frameI[i] < minI) minI=frameI[i];
				}
				double rangeI = (maxI - minI);
				maxCountsI = maxI; minCountsI = minI;
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				synchronized(this){
					for(int i=0; i<frameI.length; i++){
						imgBufferI[i] = (short) (frameI[i] < maxI ? (int)(((double)(frameI[i] - minI) / (double) rangeI) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i] > maxDisplayValI)
							maxDisplayValI = imgBufferI[i];
						if(imgBufferI[i] < minDisplayValI)
							minDisplayValI = imgBufferI[i];
					}
				}
			}
		} else if(scaleForDisplay == SCALE_LOG){
			
			int logCoeff = this.scaleLogCoeff;
			if(frameR != null){
				double[] logBufferR = new double[frameR.length];
				for(int i=0; i<frameR.length; i++){
					logBufferR[i] = logCoeff * Math.log10(frameR[i]+1);
					if(logBufferR[i] > maxR) maxR=(int)logBufferR[i];
					if(logBufferR[i] < minR) minR=(int)logBufferR[i];
					
					if(frameR[i] > maxCountsR) maxCountsR=frameR[i];
					if(frameR[i] < minCountsR) minCountsR=frameR[i];
				}
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				double rangeR = (maxR - minR);
				synchronized(imgBufferR){
					for(int i=0; i<logBufferR.length; i++){
						imgBufferR[i] = (short) (logBufferR[i] < maxR ? (int)(((double)(logBufferR[i] - minR) / (double) rangeR) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI != null){
				double[] logBufferI = new double[frameI.length];
				for(int i=0; i<frameI.length; i++){
					logBufferI[i] = logCoeff * Math.log10(frameI[i]+1);
					if(logBufferI[i] > maxI) maxI=(int)logBufferI[i];
					if(logBufferI[i] < minI) minI=(int)logBufferI[i];
					
					if(frameI[i] > maxCountsI) maxCountsI=frameI[i];
					if(frameI[i] < minCountsI) minCountsI=frameI[i];
				}
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				double rangeI = (maxI - minI);
				synchronized(imgBufferI){
					for(int i=0; i<logBufferI.length; i++){
						imgBufferI[i] = (short) (logBufferI[i] < maxI ? (int)(((double)(logBufferI[i] - minI) / (double) rangeI) * 65533d) : 65533);
						
						// check none has > 65533
						if(imgBufferI[i] > maxDisplayValI)
							maxDisplayValI = imgBufferI[i];
						if(imgBufferI[i] < minDisplayValI)
							minDisplayValI = imgBufferI[i];
					}
				}
			}
		} else if(scaleForDisplay == SCALE_EQUALISATION){
			
			int nBins = (int)Math.pow(2, 16);
			
			if(frameR != null){
				// histogram
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int i, nPixels = frameR.length;
				for(i=0; i<nPixels; i++){
					if(frameR[i] > maxCountsR) maxCountsR=frameR[i];
					if(frameR[i] < minCountsR) minCountsR=frameR[i];
				}
				
				if(centralSetup)
					calculateCentralRange(0, frameR);
				
				// On this side, mi stays a double and each pixel's shifted value is truncated to a
				// bin, so fractional counts share the bin of their integer part.
				double mi = minCountsR;
				mi = mi > 0 ? 0 : mi;
				
				for(i=0; i<nPixels; i++){
					hist[(int)(frameR[i]-mi)]++;
				}
				
				cumsum[0] = hist[0];
				for(i=1; i<nBins; i++)
					cumsum[i] = cumsum[i-1] + hist[i];
				
				synchronized(imgBufferR){
					for(i=0; i<nPixels; i++){
						imgBufferR[i] = (short)((double)(cumsum[(int)(frameR[i]-mi)]*65533d)/(double)nPixels);
						// update max min values
						if(imgBufferR[i] > maxR) maxR=imgBufferR[i];
						if(imgBufferR[i] < minR) minR=imgBufferR[i];
						// check none has > 65533
						if(imgBufferR[i]>maxDisplayValR) maxDisplayValR=imgBufferR[i];
						if(imgBufferR[i]<minDisplayValR) minDisplayValR=imgBufferR[i];
					}
				}
			}
			if(frameI!=null){
				// histogram
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int i, nPixels = frameI.length;
				for(i=0; i<nPixels; i++){
					if(frameI[i] > maxCountsI) maxCountsI=frameI[i];
					if(frameI[i] < minCountsI) minCountsI=frameI[i];
				}
				
				if(centralSetup)
					calculateCentralRange(1, frameI);
				
				// On this side, the minimum is truncated to int before the shift.
				int mi = (int)minCountsI;
				mi = mi > 0 ? 0 : mi;
				for(i=0; i<nPixels; i++)
					hist[(int)(frameI[i]-mi)]++;
				
				cumsum[0] = hist[0];
				for(i=1; i<nBins; i++)
					cumsum[i] = cumsum[i-1] + hist[i];
								
				synchronized(imgBufferI){
					for(i=0; i<nPixels; i++){
						imgBufferI[i] = (short)((double)(cumsum[(int)(frameI[i]-mi)]*65533d)/(double)nPixels);
						// update max min values
						if(imgBufferI[i] > maxI) maxI=imgBufferI[i];
						if(imgBufferI[i] < minI) minI=imgBufferI[i];
						// check none has > 65533
						if(imgBufferI[i]>maxDisplayValI) maxDisplayValI=imgBufferI[i];
						if(imgBufferI[i]<minDisplayValI) minDisplayValI=imgBufferI[i];
					}
				}
			}
		} else if (scaleForDisplay == SCALE_LINEAR) {
			
			if (frameR != null) {
				
				synchronized (imgBufferR) {
					for (int i = 0; i < frameR.length; i++) {
						
						if (frameR[i] > maxR)
							maxR = frameR[i];
						if (frameR[i] < minR)
							minR = frameR[i];
						
						if (frameR[i] < lowThresR) // seen as background - black
							imgBufferR[i] = (short)0;
						else if (frameR[i] > highThresR) // max value is 'white'
							imgBufferR[i] = -3;// close to white 65533==-3 
						else {
							double num = (double)(frameR[i] - lowThresR);
							double div = (double) (num) / (double) (highThresR - lowThresR) * 65534d;
							int intDiv = (int) div;
							short val = (short) intDiv;
							imgBufferR[i] = (short)val;
						}
						
					}
				}
				
				maxCountsR = maxR;
				minCountsR = minR;
				
				maxDisplayValR = (short)highThresR;
				minDisplayValR = (short)lowThresR;
				
				if(centralSetup)
					calculateCentralRange(0, frameR);

			}
			
			if (frameI != null) {
				
				synchronized (imgBufferI) {
					for (int i = 0; i < frameI.length; i++) {
						
						if (frameI[i] > maxI)
							maxI = frameI[i];
						if (frameI[i] < minI)
							minI = frameI[i];
						
						// [lowThres...highThres] -> [0...65533]
						if (frameI[i] < lowThresI) // seen as background - black
							imgBufferI[i] = 0;
						else if (frameI[i] > highThresI) // max value is 'white'
							imgBufferI[i] = -3;// close to white 65533==-3 
						else {// between 1 - 65533
							double num = frameI[i] - lowThresI;
							int denom = highThresI - lowThresI;
							double div =  (num / (double)denom) * 65533d;
							// between 1 - 65533
							int intDiv = (int) div;
							short val = (short) intDiv;
							imgBufferI[i] = val;
						}
						
					}
				}
				
				maxCountsI = maxI;
				minCountsI = minI;

				maxDisplayValI = (short)highThresI;
				minDisplayValI = (short)lowThresI;

				if(centralSetup)
					calculateCentralRange(1, frameI);
				
			}
		}
		
		synchronized(this){
			imgPanelR.repaint();
			imgPanelI.repaint();
		}
	}
	
	
	
	/**
	 * Draw the rectangular Region of interest (converts directly to image coordinates)
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 */
	private void drawROI(int minX, int maxX, int minY, int maxY, String filt){
		// Picks the image and label by "R" or "I"; any other text leaves both null, and the first
		// image access then throws NullPointerException. Corners are clamped into the image, so
		// minX = -5 and maxX = 2000 on a 1280-wide image draw from column 0 to column 1279.
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if(filt.compareToIgnoreCase("R")==0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		} else if(filt.compareToIgnoreCase("I")==0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		
		
		if(minX < 0) minX=0;
		if(minY < 0) minY=0;
		if(maxX >= lunarFrame.getWidth()) maxX=lunarFrame.getWidth()-1;
		if(maxY >= lunarFrame.getHeight()) maxY=lunarFrame.getHeight()-1;
		
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setStroke(new BasicStroke(this.roiStrokeWidth));
			g1.drawLine(minX, minY, maxX, minY);
			g1.drawLine(maxX, minY, maxX, maxY);
			g1.drawLine(maxX, maxY, minX, maxY);
			g1.drawLine(minX, maxY, minX, minY);
			pnlDetectedFrame.repaint();
		}
	}
	
	/**
	 * Wrappers that fix the side. Coordinates are image pixels, not screen pixels.
	 */
	public void drawROIinR(int minX, int maxX, int minY, int maxY){
		drawROI(minX, maxX, minY, maxY, "R");
	}
	
	public void drawROIinI(int minX, int maxX, int minY, int maxY){
		drawROI(minX, maxX, minY, maxY, "I");
	}
	
	/**
	 * Draw Horizontal line image coordinates)
	 * @param h
	 */
	public void drawHorizontalLineInR(int h){
		// Draws a full-width line at image row h on the R side.
		drawHorizontalLine(h,"R");
	}
	
	public void drawHorizontalLineInI(int h){
		drawHorizontalLine(h,"I");
	}
	
	/**
	 * Draws across the whole image width at row h and then repaints the label. Any text other than
	 * "R" or "I" throws NullPointerException.
	 */
	public void drawHorizontalLine(int h, String filt){
		
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if(filt.compareToIgnoreCase("R")==0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		} else if(filt.compareToIgnoreCase("I")==0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		int minX = 0;
		int maxX = lunarFrame.getWidth()-1;
		
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setStroke(new BasicStroke(this.horizontalStrokeWidth));
			g1.drawLine(minX, h, maxX, h);
			g1.drawLine(maxX, h, maxX, h);
			pnlDetectedFrame.repaint();
			
		}
	}
	
	/**
	 * Draw horizontal lines
	 * @param h
	 */
	public void drawHorizontalLinesInR(int h[]){
		// Draws one full-width line per entry of h on the R side.
		drawHorizontalLines(h, "R");
	}
	
	public void drawHorizontalLinesInI(int h[]){
		drawHorizontalLines(h, "I");
	}
	
	/**
	 * Draws all rows with one Graphics and repaints once at the end. An empty array draws nothing
	 * but still repaints.
	 */
	public void drawHorizontalLines(int[] h, String filt){
		
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if(filt.compareToIgnoreCase("R")==0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		} else if(filt.compareToIgnoreCase("I")==0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		int minX = 0;
		int maxX = lunarFrame.getWidth()-1;
		
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setStroke(new BasicStroke(this.horizontalStrokeWidth));
			for(int i=0; i<h.length; i++){
				g1.drawLine(minX, h[i], maxX, h[i]);
				g1.drawLine(maxX, h[i], maxX, h[i]);
			}
			pnlDetectedFrame.repaint();
		}
	}
	
	/**
	 * Write text
	 * @param x
	 * @param y
	 * @param txt
	 */
	public void writeInR(int x, int y, String txt, Font f){
		// Draws text with its baseline starting at image point (x, y) on the R side.
		write(x, y, txt, f, "R");
	}
	
	public void writeInI(int x, int y, String txt, Font f){
		write(x, y, txt, f, "I");
	}
	
	/**
	 * Does not call repaint, so the text appears at the next repaint of that label, for example
	 * the next updateImage or another drawing call.
	 */
	public void write(int x, int y, String txt, Font f, String filt){

		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		
		if(filt.compareToIgnoreCase("R")==0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		} else if(filt.compareToIgnoreCase("I")==0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			// Colours are drawn into a grayscale image, so they are stored as gray levels.
			g1.setColor(Color.red);
			
			g1.setFont(f);
			g1.drawString(txt, x, y);
		}
	}
	
	/**
	 * Fill a circle around a point (image coordinates)
	 * @param x
	 * @param y
	 * @param r
	 */
	public void fillCircleInR(int x, int y, int r){
		// Fills a disc of radius r around image point (x, y) on the R side.
		fillCircle(x,y,r, "R");
	}
	
	public void fillCircleInI(int x, int y, int r){
		fillCircle(x,y,r, "I");
	}
	
	/**
	 * The disc's bounding box runs from (x - r, y - r) with side 2r. Example: x = 50, y = 40, r =
	 * 3 fills the box from (47, 37) to (53, 43).
	 */
	public void fillCircle(int x, int y, int r, String filt){
		
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if(filt.compareToIgnoreCase("R")==0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		} else if(filt.compareToIgnoreCase("I")==0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.red);
			g1.setStroke(new BasicStroke(this.circleStrokeWidth));
			g1.fillOval(x-r,y-r,2*r,2*r);
			pnlDetectedFrame.repaint();
			
		}
	}
	
	/**
	 * Draw a circle around a point (image coordinates)
	 * @param x
	 * @param y
	 * @param r
	 */
	public void drawCircleInR(int x, int y, int r){
		// Outlines a circle of radius r around image point (x, y) on the R side, using the
		// whole-pixel drawOval.
		drawCircle(x,y,r, "R");
	}
	
	public void drawCircleInI(int x, int y, int r){
		drawCircle(x,y,r, "I");
	}
	
	/**
	 * Outlines the circle with circleStrokeWidth using integer pixel positions.
	 */
	public void drawCircle(int x, int y, int r, String filt){
		
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if(filt.compareToIgnoreCase("R")==0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		} else if(filt.compareToIgnoreCase("I")==0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		
		
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.green);
			g1.setStroke(new BasicStroke(this.circleStrokeWidth));
			g1.drawOval(x-r,y-r,2*r,2*r);
			pnlDetectedFrame.repaint();
			
		}
	}
	
	/**
	 * Double wrappers that keep sub-pixel centre and radius, as used when drawing the central
	 * circle.
	 */
	public void drawCircleInR(double x, double y, double r){
		drawCircle(x,y,r,"R");
	}
	
	public void drawCircleInI(double x, double y, double r){
		drawCircle(x,y,r,"I");
	}
	
	/**
	 * Anti-aliasing with pure stroke control lets fractional centres and radii land between
	 * pixels. The outline uses the Graphics default stroke, because this method does not set one.
	 * The Graphics is disposed once drawing ends.
	 */
	public void drawCircle(double x, double y, double r, String filt){
		
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if(filt.compareToIgnoreCase("R")==0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		} else if(filt.compareToIgnoreCase("I")==0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_ON
					);

			g1.setRenderingHint(
					RenderingHints.KEY_STROKE_CONTROL,
					RenderingHints.VALUE_STROKE_PURE
					);
			Ellipse2D.Double shape = new Ellipse2D.Double(x-r, y-r, r*2, r*2);
			g1.draw(shape);
			g1.dispose();
			pnlDetectedFrame.repaint();
			
		}
	}
	
	/**
	 * Each recognised mode is stored and both cameras are redrawn from frameBuffer. That buffer is
	 * filled only by the int[] updateImage and starts as zeros, so after short or double updates
	 * the last int frame (or a blank one) is shown again.
	 */
	public void changeDisplayScale(int scale){
		if(scale == SCALE_LINEAR || scale == SCALE_MINMAX){
			this.scaleForDisplay = scale;
			updateImage(this.frameBufferR, this.frameBufferI);
		} else if(scale == SCALE_PERCENTILE){
			this.scaleForDisplay = scale;
			updateImage(this.frameBufferR, this.frameBufferI);
		} else if(scale == SCALE_LOG){
			this.scaleForDisplay = scale;
			updateImage(this.frameBufferR, this.frameBufferI);
		} else if(scale == SCALE_EQUALISATION){
			this.scaleForDisplay = scale;
			updateImage(this.frameBufferR, this.frameBufferI);
		}
	}
	
	/**
	 * Rejects values outside (0, 1]. In the other modes, the new value waits until percentile mode
	 * is chosen.
	 */
	public void setPercentile(double percent){
		if(percent <= 1 & percent > 0){
			scalePercentile = percent;
			if(this.scaleForDisplay==SCALE_PERCENTILE){
				updateImage(this.frameBufferR, this.frameBufferI);
			}
		}
	}
	
	/**
	 * Set low and high threshold values for the image display
	 * @param thres
	 * @param filter
	 */
	public void setDisplayThresholds(int[] thres, Filter filter){
		// Reads thres[0] as the low bound and thres[1] as the high bound; a shorter array throws
		// ArrayIndexOutOfBoundsException. Nothing is redrawn, so the new window applies from the
		// next linear-mode update.
		switch(filter){
		case R:
			this.lowThresR = thres[0];
			this.highThresR = thres[1];
			break;
		case I:
			this.lowThresI = thres[0];
			this.highThresI = thres[1];
			break;
		}
	}
	
	/**
	 * Matches against the identifier strings, not "R" or "I". A name matching neither returns {0,
	 * 0}. Every call returns a new array.
	 */
	public double[] getRange(String filter){
		double[] range = new double[2];
		if(filter.compareToIgnoreCase(identifier_R) == 0){
			range[0] = minCountsR;
			range[1] = maxCountsR;
			return range;
		} else if(filter.compareToIgnoreCase(identifier_I) == 0){
			range[0] = minCountsI;
			range[1] = maxCountsI;
			return range;
		} 
		return new double[2];
	}
	
	/**
	 * Ids other than 0 and 1 return {0, 0}.
	 */
	public double[] getRange(int id){
		double[] range = new double[2];
		if(id == 0){
			range[0] = minCountsR;
			range[1] = maxCountsR;
		} else if(id == 1){
			range[0] = minCountsI;
			range[1] = maxCountsI;
		}
		return range;
	}
	
	
	/**
	 * Computes the central range from frameBuffer only when it has not been calculated since the
	 * circle was last set up. Otherwise it returns the values from the last update.
	 */
	public double[] getCentralRange(String filter){
		double[] range = new double[2];
		if(filter.compareToIgnoreCase(identifier_R) == 0){
			if(!centralCountsCalculated_R)
				calculateCentralRange(0, this.frameBufferR);
			
			range[0] = minCentralCountsR;
			range[1] = maxCentralCountsR;
			return range;
		} else if(filter.compareToIgnoreCase(identifier_I) == 0){
			if(!centralCountsCalculated_I)
				calculateCentralRange(1, this.frameBufferI);
			range[0] = minCentralCountsI;
			range[1] = maxCentralCountsI;
			return range;
		} 
		return new double[2];
	}
	
	/**
	 * Same lazy computation by camera id. Unknown ids return {0, 0}.
	 */
	public double[] getCentralRange(int id){
		double[] range = new double[2];
		if(id == 0){
			if(!centralCountsCalculated_R)
				calculateCentralRange(0, this.frameBufferR);
			
			range[0] = minCentralCountsR;
			range[1] = maxCentralCountsR;
		} else if(id == 1){
			if(!centralCountsCalculated_I)
				calculateCentralRange(1, this.frameBufferI);
			range[0] = minCentralCountsI;
			range[1] = maxCentralCountsI;
		}
		return range;
	}
	
	
	
	/**
	 * Stores the ratio of the shown label size to the image size. Example: a 640x540 label over a
	 * 1280x1080 image gives 0.5 on both axes, so screen point (100, 50) maps to image pixel (200,
	 * 100).
	 */
	public void setupDataPanelListener(int width, int height, String filter){
		if(filter.compareToIgnoreCase(identifier_R)==0){
			aspectR[0] = (double)width / (double)imgOriginalWidthR;
			aspectR[1] = (double)height / (double)imgOriginalHeightR;
		} else if(filter.compareToIgnoreCase(identifier_I)==0){
			aspectI[0] = (double)width / (double)imgOriginalWidthI;
			aspectI[1] = (double)height / (double)imgOriginalHeightI;
		}
	}
	
	/**
	 * Same ratios by camera id. The image size must already be set, since a zero width or height
	 * makes the ratio infinite.
	 */
	public void setupDataPanelListener(int width, int height, int id){
		if(id == 0){
			aspectR[0] = (double)width / (double)imgOriginalWidthR;
			aspectR[1] = (double)height / (double)imgOriginalHeightR;
			System.out.println("Panel "+id+" listener was set to width "+width+" by "+this.imgOriginalWidthR+" = "+this.aspectR[0]+" , height "+height+" by "+this.imgOriginalHeightR+" = "+this.aspectR[1]);
		} else if(id == 1){
			aspectI[0] = (double)width / (double)imgOriginalWidthI;
			aspectI[1] = (double)height / (double)imgOriginalHeightI;
			System.out.println("Panel "+id+" listener was set to width "+width+" by "+this.imgOriginalWidthI+" = "+this.aspectI[0]+" , height "+height+" by "+this.imgOriginalHeightI+" = "+this.aspectI[1]);
		}
	}
	
	/**
	 * Every moved or dragged mouse over either label then writes the pixel readout into lbl.
	 */
	public void setupMouseMotionListenerValueDisplay(JLabel lbl){
		this.valDisplay = lbl;
		imgPanelR.setupMouseMotionListener();
		imgPanelI.setupMouseMotionListener();
		listenerSetup = true;
	}
	
	/**
	 * Clicks on either label then place a new central circle, and the results are written to lbl0
	 * or lbl1.
	 */
	public void setupMouseClickListenerValueDisplay(JLabel lbl0, JLabel lbl1){
		this.roiDisplay_R = lbl0;
		this.roiDisplay_I = lbl1;
		imgPanelR.setupMouseListener();
		imgPanelI.setupMouseListener();
		listenerSetup = true;
	}
	
	/**
	 * The fields must stay valid while the matching flag is true, because roiCountDisplay writes
	 * to them on each click or radius change.
	 */
	public void setupCentralRoiSetupDisplay(JTextField xc, JTextField yc, JTextField r, int id)
	{
		if(id == 0){
			this.centralRoi_xc_R = xc;
			this.centralRoi_yc_R = yc;
			this.centralRoi_rad_R = r;
			centralDisplaySetup_R = true;
		} else if(id == 1){
			this.centralRoi_xc_I = xc;
			this.centralRoi_yc_I = yc;
			this.centralRoi_rad_I = r;
			centralDisplaySetup_I = true;
		}
	}
	
	/**
	 * Removes both listener kinds from both labels, drops the output labels and zeroes the aspect
	 * factors. After this, the setup methods and setupDataPanelListener must be called again.
	 */
	public void clearMouseListener() {
		imgPanelR.stopMouseMotionListener();
		imgPanelI.stopMouseMotionListener();
		imgPanelR.stopMouseListener();
		imgPanelI.stopMouseListener();
		listenerSetup = false;
		
		aspectR = new double[2];
		aspectI = new double[2];
		valDisplay = null;
		roiDisplay_R = null;
		roiDisplay_I = null;
	}

	/**
	 * Removes one camera's listeners. It still clears the shared listenerSetup flag and
	 * valDisplay, so the other camera's handlers also stop until a setup method runs again.
	 */
	public void clearMouseListener(int id) {
		if (id == 0) {
			imgPanelR.stopMouseMotionListener();
			imgPanelR.stopMouseListener();
			this.listenerSetup = false;

			aspectR = new double[2];
			valDisplay = null;
			roiDisplay_R = null;
		} else if(id == 1){
			imgPanelI.stopMouseMotionListener();
			imgPanelI.stopMouseListener();
			this.listenerSetup = false;
			
			aspectI = new double[2];
			valDisplay = null;
			roiDisplay_I = null;

		}
	}

	public void clearCentralRoiDisplay() {
		this.centralRoi_rad_I = null;
		this.centralRoi_rad_R = null;
		this.centralRoi_xc_I = null;
		this.centralRoi_xc_R = null;
		this.centralRoi_yc_I = null;
		this.centralRoi_yc_R = null;
	}
	
	/**
	 * Drops both circles and their index lists, and stops updateImage from computing central
	 * ranges.
	 */
	public void resetCentralRoiCountDisplay(){
		synchronized(this.centralIdxR){
			centralIdxR = new int[1];
			centralIdxI = new int[1];
			centerR = new double[3];
			centerI = new double[3];
		}
		centralSetup = false;
	}
	
	/**
	 * Resets one camera's indices to the single index 0 and zeroes its circle. centralSetup is
	 * left as it is, so updates may still compute that camera's central range over pixel 0.
	 */
	public void resetCentralRoiCountDisplay(int id){
		if(id==0){
			synchronized(this.centralIdxR){
				centralIdxR = new int[1];
				centerR = new double[3];
			}
		} else if(id==1){
			synchronized(this.centralIdxI){
				centralIdxI = new int[1];
				centerI = new double[3];
			}
		}
	}
	
	/**
	 * Finds the pixels of both circles in one pass over the image, using an inclusive distance
	 * test. Example: centre (10, 10) with radius 1 keeps (9, 10), (10, 9), (10, 10), (10, 11) and
	 * (11, 10). Both cameras are flattened with the given imgWidth. Unlike the per-camera version,
	 * it leaves the calculated flags untouched.
	 */
	public void setupCentralRoiCountDisplay(int imgWidth, int imgHeight, double xc_R, double yc_R, double r_R, double xc_I, double yc_I, double r_I){
		ArrayList<Point> pts_R = new ArrayList<Point>();
		ArrayList<Point> pts_I = new ArrayList<Point>();
		for(int x=0; x<imgWidth; x++){
			// The scan runs x outer and y inner, so the index list is ordered by column, not by
			// memory position. The order does not affect the min-max search.
			for(int y=0; y<imgHeight; y++){
				double xx = (double)x;
				double yy = (double)y;
				double dist_R = Math.sqrt( (xx-xc_R)*(xx-xc_R) + (yy-yc_R)*(yy-yc_R) );
				double dist_I = Math.sqrt( (xx-xc_I)*(xx-xc_I) + (yy-yc_I)*(yy-yc_I) );
				
				if( dist_R <= r_R ){
					pts_R.add(new Point(x,y));
				}
				
				if( dist_I <= r_I ){
					pts_I.add(new Point(x,y));
				}
			}
		}
		
		int N_R = pts_R.size();
		int N_I = pts_I.size();
		synchronized(this.centralIdxR){
			centralIdxR = new int[N_R];
			centralIdxI = new int[N_I];
			for(int i=0; i<N_R; i++){
				// Row-major flattening: pixel (x, y) sits at x + width*y in the frame arrays.
				centralIdxR[i] = pts_R.get(i).x + imgWidth * pts_R.get(i).y;
			}
			for(int i=0; i<N_I; i++){
				centralIdxI[i] = pts_I.get(i).x + imgWidth * pts_I.get(i).y;
			}
			this.centralSetup = true;
			centerR[0] = xc_R; centerR[1] = yc_R; centerR[2] = r_R;
			centerI[0] = xc_I; centerI[1] = yc_I; centerI[2] = r_I;			
		}
	}
	
	/**
	 * Calculate the ROI around a central point in the image
	 * @param cameraId at the time there are two cameras 0 -> R or 1 -> I
	 * @param xc
	 * @param yc
	 * @param r
	 */
	public void setupCentralRoiCountDisplay(int cameraId, double xc, double yc, double r){
		// Scans the camera's whole image with a square root per pixel and keeps those within r of
		// the centre, about pi times r squared pixels. Clearing the calculated flag makes the next
		// getCentralRange recompute the range from the new indices.
		ArrayList<Point> pts = new ArrayList<Point>();
		
		if(cameraId == 0){
			int w = imgOriginalWidthR, h = imgOriginalHeightR;
			for(int x=0; x<w; x++){
				for(int y=0; y<h; y++){
					double xx = (double)x;
					double yy = (double)y;
					double dist = Math.sqrt( (xx-xc)*(xx-xc) + (yy-yc)*(yy-yc) );
					if( dist <= r ){
						pts.add(new Point(x,y));
					}
				}
			}
			
			int n = pts.size();
			synchronized(this.centralIdxR){
				centralIdxR = new int[n];
				for(int i=0; i<n; i++){
					centralIdxR[i] = pts.get(i).x + w * pts.get(i).y;
				}
				this.centralSetup = true;
				centerR[0] = xc; centerR[1] = yc; centerR[2] = r;
				this.centralCountsCalculated_R = false;
			}
		} else if(cameraId == 1){
			int w = imgOriginalWidthI, h = imgOriginalHeightI;
			for(int x=0; x<w; x++){
				for(int y=0; y<h; y++){
					double xx = (double)x;
					double yy = (double)y;
					double dist = Math.sqrt( (xx-xc)*(xx-xc) + (yy-yc)*(yy-yc) );
					if( dist <= r ){
						pts.add(new Point(x,y));
					}
				}
			}
			
			int n = pts.size();
			synchronized(this.centralIdxI){
				centralIdxI = new int[n];
				for(int i=0; i<n; i++){
					centralIdxI[i] = pts.get(i).x + w * pts.get(i).y;
				}
				this.centralSetup = true;
				centerI[0] = xc; centerI[1] = yc; centerI[2] = r;
				this.centralCountsCalculated_I = false;
			}
		}
		
		System.out.println("Setup the central ROI display for camera "+cameraId+" : ("+xc+","+yc+") r = "+r);
	}
	
	private int[] getRoiValueRange(int[] buffer, int[] idx){
		int[] minmax = new int[2];
		
		int min=Short.MIN_VALUE, max=Short.MAX_VALUE;
		for(int i=0; i<idx.length; i++){
			if(buffer[idx[i]] > max){
				max = buffer[idx[i]];
			}
			if(buffer[idx[i]] < min){
				min = buffer[idx[i]];
			}
		}
		
		minmax[0] = min;
		minmax[1] = max;
		
		return minmax;
	}
	
	/**
	 * Returns a copy of the circle as {x, y, radius}; unknown ids return zeros.
	 */
	public double[] getCentralDisplayCircle(int cameraId){
		double[] c = new double[3];
		if(cameraId == 0){
			c[0] = centerR[0];
			c[1] = centerR[1];
			c[2] = centerR[2];
		} else if(cameraId == 1){
			c[0] = centerI[0];
			c[1] = centerI[1];
			c[2] = centerI[2];
		}
		return c;
	}
	
	/**
	 * Same copy, chosen by identifier string; a name matching neither returns zeros.
	 */
	public double[] getCentralDisplayCircle(String filter){
		double[] c = new double[3];
		
		if(filter.compareToIgnoreCase(identifier_R) == 0){
			
			c[0] = centerR[0];
			c[1] = centerR[1];
			c[2] = centerR[2];
		
		} else if(filter.compareToIgnoreCase(identifier_I) == 0){
		
			c[0] = centerI[0];
			c[1] = centerI[1];
			c[2] = centerI[2];
		}
		
		return c;
	}
	
	/**
	 * Reports only whether per-update central computation is on, not whether either circle has
	 * positive values.
	 */
	public boolean hasSetupCentralDisplay(){
		return this.centralSetup;
	}
	
	/**
	 * Requires the centre and radius to be strictly positive, so a circle centred on column 0 or
	 * row 0 counts as not set.
	 */
	public boolean hasSetupCentralDisplay(int id){
		if(id == 0){
			if(centerR.length == 3){
				if(centerR[0] > 0 & centerR[1] > 0 & centerR[2] > 0){
					return true;
				}
			}
		} else if(id == 1){
			if(centerI.length == 3){
				if(centerI[0] > 0 & centerI[1] > 0 & centerI[2] > 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs on the Swing event thread through invokeLater. It divides the screen point by the
	 * aspect factors, truncates to an image pixel and reads its raw count from frameBuffer.
	 * Example: aspect 0.5 turns screen (100, 50) into image (200, 100), which is index 200 + 100 *
	 * width. A point outside the buffer ends in the out-of-bounds message.
	 */
	private void cursorCountDisplay(int x, int y, String filter){
		String str;
		int xx=0, yy=0;
		
		try{
			
			str = "Mouse Point ("+x+", "+y+")";
			
			if(filter.compareToIgnoreCase(identifier_R) == 0){
				xx = (int)(x/aspectR[0]);
				yy = (int)(y/aspectR[1]);

				str = "Point : ";
				str += "screen ("+x+", "+y+") -> ";
				str += "image ("+xx+", "+yy+")";
				str += " = "+frameBufferR[xx + yy * imgOriginalWidthR];
			
			} else if(filter.compareToIgnoreCase(identifier_I) == 0){
				xx = (int)(x/aspectI[0]);
				yy = (int)(y/aspectI[1]);
				
				str = "Point : ";
				str += "screen ("+x+", "+y+") -> ";
				str += "image ("+xx+", "+yy+")";
				str += " = "+frameBufferI[xx + yy * imgOriginalWidthI];
			} else{
				// An unmatched identifier yields a message naming both expected identifiers
				// instead of a pixel value.
				str += " identifier "+filter+" is not "+identifier_R+" nor "+identifier_I;
			}
			
			valDisplay.setText(str);
		
		} catch(ArrayIndexOutOfBoundsException oob){
			valDisplay.setText("Out of bounds : screen (x,y) = "+x+", "+y+" -> image (x,y) = "+xx+", "+yy+" Source "+filter);
		} catch(Exception exc){
			valDisplay.setText("Exception : "+exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	/**
	 * With clickNsetup true, (x, y) are screen coordinates that are scaled to the image and become
	 * a new circle of radius currentRad. With false, they are already image coordinates. Next, it
	 * redraws the camera from frameBuffer, which erases older overlays, and draws the circle with
	 * the stored radius. Finally, it recomputes the central range and reports it to the label and
	 * text fields.
	 */
	private void roiCountDisplay(int x, int y, String filter, boolean clickNsetup){
		String str;
		int xx=0, yy=0;
		
		try{
			str = "Mouse Point ("+x+", "+y+")";
			
			if(filter.compareToIgnoreCase(identifier_R) == 0){
				
				if(clickNsetup){
					xx = (int)(x/aspectR[0]);
					yy = (int)(y/aspectR[1]);
					setupCentralRoiCountDisplay(0, xx, yy, currentRad_R);
				} else{
					xx = x; yy = y;
				}
				
				
				str = "Circle ";
				str += "("+xx+", "+yy+") rad = "+currentRad_R;
				
				// Redrawing from the raw buffer first gives a clean image for the new circle
				// outline.
				updateImage(this.frameBufferR, 0);
				drawCircleInR(xx, yy, centerR[2]);
				calculateCentralRange(0, this.frameBufferR);
				str += " : min-max = ["+minCentralCountsR+","+maxCentralCountsR+"]";
				roiDisplay_R.setText(str);
				
				
				if(this.centralDisplaySetup_R){
					centralRoi_xc_R.setText(Integer.toString(xx));
					centralRoi_yc_R.setText(Integer.toString(yy));
					centralRoi_rad_R.setText(Integer.toString((int)currentRad_R));
				}
			} else if(filter.compareToIgnoreCase(identifier_I) == 0){
				
				if(clickNsetup){
					xx = (int)(x/aspectI[0]);
					yy = (int)(y/aspectI[1]);
					setupCentralRoiCountDisplay(1, xx, yy, currentRad_I);
				} else{
					xx = x; yy = y;
				}
				
				
				str = "Circle ";
				str += "("+xx+", "+yy+") rad = "+currentRad_I;
				
				updateImage(this.frameBufferI, 1);
				drawCircleInI(xx, yy, centerI[2]);
				calculateCentralRange(1, this.frameBufferI);
				str += " : min-max = ["+minCentralCountsI+","+maxCentralCountsI+"]";
				roiDisplay_I.setText(str);
				
				
				if(this.centralDisplaySetup_I){
					centralRoi_xc_I.setText(Integer.toString(xx));
					centralRoi_yc_I.setText(Integer.toString(yy));
					centralRoi_rad_I.setText(Integer.toString((int)currentRad_I));
				}
			} 
			
			
			
		}catch(ArrayIndexOutOfBoundsException oob){
			if(filter.compareToIgnoreCase(identifier_R) == 0){
				roiDisplay_R.setText("Out of bounds : screen (x,y) = "+x+", "+y+" -> image (x,y) = "+xx+", "+yy+" Source "+filter);
			} else{
				roiDisplay_I.setText("Out of bounds : screen (x,y) = "+x+", "+y+" -> image (x,y) = "+xx+", "+yy+" Source "+filter);
			}
		} catch(Exception exc){
			if(filter.compareToIgnoreCase(identifier_I) == 0){
				roiDisplay_R.setText("Exception : "+exc.getMessage());
			} else{
				roiDisplay_I.setText("Exception : "+exc.getMessage());
			}
			exc.printStackTrace();
		}
	}
	
	/**
	 * Set a new central point where the mouse point was clicked
	 */
	public void setNewCirclePoint(int id, int cx, int cy){
		int r = this.c;
		String ident = "";
		if(id == 0){
			if(this.centerR.length == 3){
				if(this.centerR[2] > 0)
					r = (int)centerR[2];
			}
			ident = identifier_R;
		}else{
			if(this.centerI.length == 3){
				if(this.centerI[2] > 0)
					r = (int)centerI[2];
			}
			ident = identifier_I;
		}
		setupCentralRoiCountDisplay(id, cx, cy, r);
		roiCountDisplay(cx, cy, ident, false);
	}
	
	/**
	 * Call for change the central display radius in external class
	 * @param r
	 */
	public void changeCentralRoiDisplayRadius(int cameraId, double r){
		// Keeps the current centre, rebuilds the index list for radius r, and redraws the camera
		// with the new outline and range text. The centre is truncated to whole pixels for the
		// redraw.
		if(cameraId == 0){
			currentRad_R = r;
			setupCentralRoiCountDisplay(cameraId, centerR[0], centerR[1], r);
			roiCountDisplay((int)centerR[0], (int)centerR[1], identifier_R, false);
		} else if(cameraId == 1){
			currentRad_I = r;
			setupCentralRoiCountDisplay(cameraId, centerI[0], centerI[1], r);
			roiCountDisplay((int)centerI[0], (int)centerI[1], identifier_I, false);
		}
	}
	
	/**
	 * A label extension that listens to mouse movements and displays locally the pixel's value
	 *
	 */
	protected class ImageDataCursorPane extends JLabel implements MouseMotionListener, MouseListener{

		/**
		 * A JLabel with an empty icon whose mouse handlers hand their work to the outer panel
		 * through invokeLater, together with this label's identifier and id. Listeners are
		 * attached only through the setup methods.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * An empty identifier matches neither camera in cursorCountDisplay unless the outer
		 * identifiers are empty too. setTargetIndentifier never stores an empty or null value.
		 */
		private String identifier = "";
		private int id = -1;
		
		public ImageDataCursorPane(){
			setIcon(new ImageIcon());
		}
		/**
		 * Shows a blank grayscale image of the given size as the icon.
		 */
		public ImageDataCursorPane(int width, int height){
			ImageIcon emptyIcon = createEmptyIcon(width, height);
			setIcon(emptyIcon);
		}
		/**
		 * Wraps the given image in an icon. The outer panel does not use this constructor for its
		 * two labels.
		 */
		public ImageDataCursorPane(BufferedImage img){
			ImageIcon imgIcon = new ImageIcon(img);
			setIcon(imgIcon);
		}
		
		public void setTargetIndentifier(String f){
			if(f != null && f.length() > 0){
				identifier = new String(f);
			}
		}
		
		public void setIdentifier(int id){
			this.id = id;
		}
		
		/**
		 * Each call registers this label as its own listener; stopMouseMotionListener removes it
		 * again.
		 */
		public void setupMouseMotionListener(){
			addMouseMotionListener(this);
		}
		
		public void stopMouseMotionListener(){
			removeMouseMotionListener(this);
		}
		
		public void setupMouseListener(){
			addMouseListener(this);
		}
		
		public void stopMouseListener(){
			removeMouseListener(this);
		}
		
		@Override
		public void mouseDragged(MouseEvent e) {
			
			// invokeLater runs the readout on the Swing event thread. The flag is checked when the
			// task runs, so events queued before a clear are dropped once the flag is false.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if(listenerSetup){
						cursorCountDisplay(e.getX(), e.getY(), identifier);
					}
				}
			});
		}
		
		@Override
		public void mouseMoved(MouseEvent e) {
			
			// A plain move produces the same readout as a drag.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if(listenerSetup){
						cursorCountDisplay(e.getX(), e.getY(), identifier);
					}
				}
			});
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			// Places the new circle first from the raw screen point, then rebuilds it at the
			// scaled image point through roiCountDisplay. Both calls happen in one event-thread
			// task.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if(listenerSetup){
						setNewCirclePoint(id, e.getX(), e.getY());
						roiCountDisplay(e.getX(), e.getY(), identifier, true);
					}
				}
			});
		}

		/**
		 * These handlers are required by MouseListener; only clicks move the circle.
		 */
		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			
		}
		
		/**
		 * A fresh blank 16-bit grayscale image backs the icon, so the label reports that size as
		 * its icon size.
		 */
		private ImageIcon createEmptyIcon(int width, int height){
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			ImageIcon icon = new ImageIcon(img);
			return icon;
		}
	}
}
