package esa.neliota.utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A generic class for the common functions of GUI panels
 * that show two frames as colorized gray-scale images
 */
public class ColorImageDisplayPanel extends JPanel {
	
	/** The last image read by the device and saved as a buffered image object */
	protected BufferedImage imgR; 
	protected BufferedImage imgI;
	protected BufferedImage unmarkedImageR; 
	protected BufferedImage unmarkedImageI;
	
	/** Zoom applied to the image to be displayed */
	protected int zoom;
	
	/** Original width of images read from device, before zooming */
	protected int originalWidth;
	
	/** Original height of images read from device, before zooming */
	protected int originalHeight;
	
	
	/** Number of pixels */
	protected int N;

	/** Flag set true once the images have been initialised */
	protected boolean initialised;
	
	/** listenerSetup flag */
	protected boolean listenerSetup;

	/** The component displaying the image */
	protected ImageDataCursorPane imgPanelR, imgPanelI;	
	
	/** The buffer to save data from the device and feed the image with */
	protected int[] imgBufferR, imgBufferI;
	
	/** Display of the data value at cursor position */
	protected JLabel valDisplay;
	
	/** The aspect ratio of frames in the display panes */
	protected double[] aspectR, aspectI;
	
	/** The pixel displayable value range */
	protected static final int MAX_DISPLAY_VAL = 255;
	
	/** The color of graphics in the image */
	protected Color graphicsColor = Color.GREEN;
	
	/** Points of clicking on each image panel */
	protected Point ptR, ptI;
	
	/** Point clicking indication cross cursor color */
	protected static final Color clickCrossColor = Color.RED;
	
	/**
	 * A JLabel that supports a filter name and a mouse listener
	 */
	protected class ImageDataCursorPane extends JLabel 
			implements MouseMotionListener, MouseListener {
		
		private static final long serialVersionUID = 1L;
		private String filter = "";
		private boolean drawCircleEnabled;
		
		public ImageDataCursorPane() {
			ImageIcon imgIcon = new ImageIcon();
			this.setIcon(imgIcon);
		}
		
		public ImageDataCursorPane(int width, int height) {
			ImageIcon emptyIcon = createEmptyIcon(width, height);
			this.setIcon(emptyIcon);
		}
		
		/**
		 * Create an {@code ImageDataCursorPane} based on an image (buffered)
		 * @param img the buffered image
		 */
		public ImageDataCursorPane(BufferedImage img) {
			ImageIcon imgIcon = new ImageIcon(img);
			this.setIcon(imgIcon);
		}
		
		/**
		 * Clear the displayed image
		 */
		public void clear() {
			ImageIcon emptyIcon = createEmptyIcon(1, 1);
			this.setIcon(emptyIcon);
		}
		
		/**
		 * Set the target image filter of this image display pane
		 * @param f
		 */
		public void setTargetFilter(String f) {
			// A null or empty name is ignored and the previous filter kept.
			if (f != null && f.length() > 0) {
				this.filter = new String(f);
			}
		}
		
		public void setupMouseMotionListener() {
			this.addMouseMotionListener(this);
		}
		
		public void stopMouseMotionListener() {
			this.removeMouseMotionListener(this);
		}
		
		public void setupMouseListener() {
			this.addMouseListener(this);
		}
		
		public void stopMouseListener() {
			this.removeMouseListener(this);
		}		
		
		/**
		 * (non-Javadoc)
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			SwingUtilities.invokeLater(new Runnable() {				
				@Override
				public void run() {								
					// The event is handled later on the event thread and listenerSetup is read at
					// that time, so events still queued after clearMouseListener are dropped.
					if (listenerSetup == true) {
						cursorCountDisplay(e.getX(), e.getY(), filter);
					}					
				}
			});			
		}
		
		/**
		 * (non-Javadoc)
		 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseMoved(MouseEvent e) {						
			SwingUtilities.invokeLater(new Runnable() {				
				@Override
				public void run() {
					if (listenerSetup == true) {
						cursorCountDisplay(e.getX(), e.getY(), filter);
					}
				}
			});
		}		
		
		@Override
		public void mouseEntered(MouseEvent e) {
			// nothing to do	
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// nothing to do
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			SwingUtilities.invokeLater(new Runnable() {				
				@Override
				public void run() {
					if (listenerSetup == true) {
						pointClicked(e.getX(), e.getY(), filter);
					}
				}
			});
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// nothing to do	
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// nothing to do
		}
		
		/**
		 * Create an empty image icon of given (width, height). All pixels
		 * of the image are black.
		 * @param width image width
		 * @param height image height
		 * @return the empty image icon
		 */
		private ImageIcon createEmptyIcon(int width, int height) {
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			ImageIcon icon = new ImageIcon(img);
			return icon;
		}
	}
	
	/**
	 * Default constructor
	 */
	public ColorImageDisplayPanel() {
		imgPanelR = new ImageDataCursorPane() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The image is stretched to the pane's current size, so the screen-to-image ratios
				// used by the mouse handlers depend on the layout.
				g.drawImage(imgR, 0, 0, this.getWidth(), this.getHeight(), null);				
			}
		};
		imgPanelR.setBackground(Color.BLACK);
		imgPanelR.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		// These filter names are the keys that setupDataPanelListener, cursorCountDisplay and
		// pointClicked compare, ignoring case; any other name skips the per-filter work in those
		// methods.
		imgPanelR.setTargetFilter("RED");
		
		imgPanelI = new ImageDataCursorPane() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(imgI, 0, 0, this.getWidth(), this.getHeight(), null);				
			}
		};
		imgPanelI.setBackground(Color.BLACK);
		imgPanelI.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		imgPanelI.setTargetFilter("NIR");
		
		// This call also allocates aspectR, aspectI, ptR and ptI, which the click and cursor
		// handlers use directly.
		this.clearMouseListener();
	}
	

	/**
	 * Initialise the images with default zoom = 1
	 * @param width original pre-zoomed image width
	 * @param height original pre-zoomed image height
	 */
	public void initializeImages(final int width, final int height) {
		this.initializeImages(width, height, 1);
	}
	
	/**
	 * Initialize images after getting image dimensions from the camera interface
	 * @param width original pre-zoomed image width
	 * @param height original pre-zoomed image height
	 * @param zoom zoom factor for display
	 */
	public void initializeImages(final int width, final int height, final int zoom) {
		// Zoom below 1 or a non-positive size returns without changing any state, leaving earlier
		// images and N in place; before the first valid call updateImage ignores frames.
		if (zoom < 1) {
			return;
		}
		if (width < 1 || height < 1) {
			return;
		}
		this.zoom = zoom;
		this.originalWidth = width;
		this.originalHeight = height;
		// N fixes the frame length that updateImage accepts; 640 by 480 at zoom 2 gives N = 307200
		// and displayed images of 1280 by 960.
		this.N = width*height;
		this.initialised = true;
		this.imgR = new BufferedImage(width*zoom, height*zoom, BufferedImage.TYPE_INT_RGB);
		this.imgI = new BufferedImage(width*zoom, height*zoom, BufferedImage.TYPE_INT_RGB);
		this.unmarkedImageR = new BufferedImage(width*zoom, height*zoom, BufferedImage.TYPE_INT_RGB);
		this.unmarkedImageI = new BufferedImage(width*zoom, height*zoom, BufferedImage.TYPE_INT_RGB);
		this.imgBufferR = new int[width*height];
		this.imgBufferI = new int[width*height];		
	}

	
	/**
	 * Update image with data read from the camera (Readout)
	 */
	public void updateImage(int[] frame, boolean isLeft) {
		if (this.initialised != true) {
			return;
		}
		
		int[] imgBuffer;
		BufferedImage img;
		ImageDataCursorPane imgPane;
		if (isLeft == true) {
			imgBuffer = this.imgBufferR;
			img = this.imgR;
			imgPane = this.imgPanelR;
		} else {
			imgBuffer = this.imgBufferI;
			img = this.imgI;
			imgPane = this.imgPanelI;
		}
		
		// A null frame, or one whose length differs from width*height, leaves the buffer and image
		// untouched, yet the unmarked copy is still retaken and the pane repainted.
		if (frame != null && frame.length == N) {
			// Save the data read from the camera
			System.arraycopy(frame, 0, imgBuffer, 0, frame.length);

			// Fill the buffered image so as to be shown in the image panel objects				
			// check for max and min pixel values
			int minVal = Integer.MAX_VALUE;
			int maxVal = Integer.MIN_VALUE;						
			for (int x = 0; x < this.originalWidth; x++) {
				for (int y = 0; y < this.originalHeight; y++) {
					int val = frame[x+y*this.originalWidth];
					if (val > maxVal) maxVal = val;
					if (val < minVal) minVal = val;
				}
			}
			int range = maxVal - minVal;									
			int pxVal;
			int x, y;
			for (x = 0; x < this.originalWidth; x++) {
				for (y = 0; y < this.originalHeight; y++) {
					int val = frame[x+y*this.originalWidth];
					// scale pixel value to a gray-scale range (0 - 255)
					double scaledVal = ((double)(val - minVal))/range*MAX_DISPLAY_VAL;
					// color is an int, with the first three bytes = RGB
					pxVal = (int)scaledVal; 
					pxVal += ((int)scaledVal<<8); 
					pxVal += ((int)scaledVal<<16);							
					// repeat the value for the pixels caused by zooming
					for (int i = zoom*x; i < zoom*(x+1); i++) {
						for (int j = zoom*y; j < zoom*(y+1); j++) {
							// gray-scale - the same value for each RGB component						
							img.setRGB(i, j, pxVal);							 
						}					
					}		
				}
			}	
		}

		// keep an unmarked image
		if (isLeft) {
			// The unmarked copy is the base on which pointClicked draws each new cross, so it must
			// be taken after the pixels are written and before any marks are added.
			unmarkedImageR = copyImage(imgR);
		} else {
			unmarkedImageI = copyImage(imgI);
		}

		// Refresh display panel
		synchronized (ColorImageDisplayPanel.this) {
			imgPane.repaint();
		}
	}
	
	/**
	 * Update image with a buffered image (e.g. in case of simulation)
	 * @param img buffered image frame
	 * @param isLeft whether the left panel is concerned or not (nirImg)
	 */
	public void updateImage(BufferedImage img, boolean isLeft) {
		ImageDataCursorPane imgPane;
		if (isLeft) {
			// The caller's image object is kept, not copied, so later ROI, circle and cross
			// drawing on imgR or imgI marks it too; only the unmarked copy is independent. This
			// overload does not check initialised.
			this.imgR = img;
			imgPane = this.imgPanelR;			
		} else {
			this.imgI = img;
			imgPane = this.imgPanelI;
		}
		
		// keep an unmarked image
		if (isLeft) {
			this.unmarkedImageR = copyImage(img);
		} else {
			this.unmarkedImageI = copyImage(img);
		}
		
		// Refresh display panel
		synchronized (ColorImageDisplayPanel.this) {
			imgPane.repaint();
		}
	}
	
	/**
	 * Update both images with data read from the camera (Readout)
	 */
	public void updateImage(int[] frameR, int[] frameI) {
		// frameR goes to the left (R) pane and frameI to the other.
		this.updateImage(frameR, true);
		this.updateImage(frameI, false);
	}
	
	/**
	 * Re-draw the image, similar functionality with updateImage, but this
	 * one updates the image immediately without further processing
	 */
	private void redrawImage(BufferedImage img, boolean isLeft) {
		ImageDataCursorPane imgPane;
		if (isLeft) {
			this.imgR = img;
			imgPane = this.imgPanelR;
		} else {
			this.imgI = img;
			imgPane = this.imgPanelI;
		}		
		
		// Refresh display panel
		synchronized (ColorImageDisplayPanel.this) {
			imgPane.repaint();
		}
	}
	
	/**
	 * Draw a Region Of Interest in image 
	 * @param minX minimum X coordinate
	 * @param minY minimum Y coordinate
	 * @param maxX maximum X coordinate
	 * @param maxY maximum Y coordinate
	 * @param isLeft false for the RED image, true for the NIR image
	 */
	private void drawROI(int minX, int minY, int maxX, int maxY, boolean isLeft) {
		BufferedImage img = null;
		JLabel pnlDetectedFrame = null;
		// Here isLeft false selects the R image, the opposite of updateImage and redrawImage,
		// where true selects R; drawROIinR and drawROIinI follow this mapping.
		if (isLeft == false) {
			img = this.imgR;
			pnlDetectedFrame = this.imgPanelR;
		} else {
			img = this.imgI;
			pnlDetectedFrame = this.imgPanelI;
		}
		// The ROI is given in source pixels and scaled by zoom before clamping, so with zoom 2 a
		// maxX of 400 becomes 800 and is then held to at most width-1.
		minX = minX*this.zoom;
		maxX = maxX*this.zoom;
		minY = minY*this.zoom;
		maxY = maxY*this.zoom;		
		if (minX < 0) minX = 0;
		if (minY < 0) minY = 0;
		if (maxX >= img.getWidth()) maxX = img.getWidth() - 1;
		if (maxY >= img.getHeight()) maxY = img.getHeight() - 1;

		synchronized(this) {
			Graphics2D g1 = ((Graphics2D)img.getGraphics());
			g1.setColor(Color.BLUE);
			g1.setStroke(new BasicStroke(5));
			g1.drawLine(minX, minY, maxX, minY);
			g1.drawLine(maxX, minY, maxX, maxY);
			g1.drawLine(maxX, maxY, minX, maxY);
			g1.drawLine(minX, maxY, minX, minY);
			pnlDetectedFrame.repaint();
		}
	}
	
	public void drawROIinR(int minX, int maxX, int minY, int maxY) {
		// The public order is minX, maxX, minY, maxY, while drawROI takes minX, minY, maxX, maxY,
		// so the arguments are reordered here.
		this.drawROI(minX, minY, maxX, maxY, false);
	}
	
	public void drawROIinI(int minX, int maxX, int minY, int maxY) {
		this.drawROI(minX, minY, maxX, maxY, true);
	}
	
	public void drawCircleInR(int x, int y, int r) {
		this.drawCircle(x, y, r, false);
	}
	
	public void drawCircleInI(int x, int y, int r) {
		this.drawCircle(x, y, r, true);
	}
	
	/**
	 * Draw a circle around a point
	 * @param x
	 * @param y
	 * @param r
	 */
	public void drawCircle(int x, int y, int r, boolean isLeft) {
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if (isLeft == false) {
			lunarFrame = this.imgR;
			pnlDetectedFrame = this.imgPanelR;
		} else {
			lunarFrame = this.imgI;
			pnlDetectedFrame = this.imgPanelI;
		}
		// Centre and radius are scaled by zoom; with zoom 3 a radius of 5 source pixels draws a
		// circle 30 pixels across. Nothing is clamped, and the outline is clipped at the image
		// edges.
		x = x*this.zoom;
		y = y*this.zoom;
		r = r*this.zoom;

		synchronized(this) {
			Graphics2D g1 = ((Graphics2D)lunarFrame.getGraphics());
			g1.setColor(this.graphicsColor);
			g1.setStroke(new BasicStroke(4));
			g1.drawOval(x-r,
					y-r, 
					2*r, 
					2*r);
			pnlDetectedFrame.repaint();
		}
	}
	
	public void drawCircleInR(double x, double y, double r) {
		this.drawCircle(x, y, r, false);
	}
	
	public void drawCircleInI(double x, double y, double r) {
		this.drawCircle(x, y, r, true);
	}
	
	
	/**
	 * Draw a circle around a point
	 * @param x
	 * @param y
	 * @param r
	 */
	public void drawCircle(double x, double y, double r, boolean isLeft) {
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if (isLeft == false) {
			lunarFrame = this.imgR;
			pnlDetectedFrame = this.imgPanelR;
		} else {
			lunarFrame = this.imgI;
			pnlDetectedFrame = this.imgPanelI;
		}
		x = x*this.zoom;
		y = y*this.zoom;
		r = r*this.zoom;

		synchronized(this) {
			Graphics2D g1 = ((Graphics2D)lunarFrame.getGraphics());
			g1.setColor(this.graphicsColor);
			g1.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
			g1.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                    RenderingHints.VALUE_STROKE_PURE);
			
			// Double coordinates keep sub-pixel centres and radii, which antialiasing and pure
			// stroke control render without rounding; the stroke is left at the context's default.
			Ellipse2D.Double shape = new Ellipse2D.Double(x-r, y-r, 2*r, 2*r);
			g1.draw(shape);
			g1.dispose();
			pnlDetectedFrame.repaint();
		}
	}
			
		
	/**
	 * Set the mouse display listener for displaying count at pointer location
	 * @param lbl [in] the text display label
	 */
	public void setupMouseListenerDisplay(JLabel lbl) {
		this.valDisplay = lbl;
		this.imgPanelR.setupMouseMotionListener();
		this.imgPanelI.setupMouseMotionListener();
		this.listenerSetup = true;		
	}
	
	/**
	 * Set the mouse click listener for indicating click point
	 * @param lbl [in] the text display label
	 */
	public void setupMouseListenerClick(JLabel lbl) {
		this.valDisplay = lbl;
		this.imgPanelR.setupMouseListener();
		this.imgPanelI.setupMouseListener();
		this.listenerSetup = true;
	}
	
	/**
	 * Clear the mouse listeners 
	 */
	public void clearMouseListener() {
		// Only the click listeners are removed here; the motion listeners stay attached and are
		// silenced by listenerSetup being false. The fresh aspect arrays hold 0 until
		// setupDataPanelListener runs again.
		this.imgPanelR.stopMouseListener();
		this.imgPanelI.stopMouseListener();
		this.listenerSetup = false;
		this.aspectR = new double[2]; 
		this.aspectI = new double[2];
		this.valDisplay = null;
		this.ptR = new Point(0, 0);
		this.ptI = new Point(0, 0);
	}	
	
	/**
	 * Clear image display
	 */
	public void clearImage() {
		// The panes are cleared on the event thread, so this method returns before the display
		// changes.
		SwingUtilities.invokeLater(new Runnable() {				
			@Override
			public void run() {				
				imgPanelR.clear();
				imgPanelI.clear();				
				imgPanelR.repaint();
				imgPanelI.repaint();
			}
		});
	}
	
	/**
	 * Clear the mouse listeners and the image
	 */
	public void clear() {
		this.clearMouseListener();
		this.clearImage();
	}
	
	/**
	 * Setup mouse listener for a given filter image display panel
	 * @param width - the image width set by the display panel
	 * @param height - the image height set by the display panel
	 * @param filter - the filter for which the listener is being setup
	 */
	public void setupDataPanelListener(int width, int height, String filter) {
		if (filter.compareToIgnoreCase("RED") == 0) {
			// The ratio is displayed size over source size; a 512-pixel-wide pane showing a
			// 128-pixel frame gives 4.0, so screen x 200 maps to image x 50 in cursorCountDisplay.
			// initializeImages must have run first so the divisor is not 0.
			this.aspectR[0] = ((double)width)/this.originalWidth;
			this.aspectR[1] = ((double)height)/this.originalHeight;
		} else if (filter.compareToIgnoreCase("NIR") == 0) {
			this.aspectI[0] = ((double)width)/this.originalWidth;
			this.aspectI[1] = ((double)height)/this.originalHeight;
		}
	}
	
	/**
	 * Respond to a mouse moved event. Update the data cursor display
	 * @param x x position in the image panel
	 * @param y y position in the image panel
	 * @param filter the image panel filter
	 */
	private void cursorCountDisplay(int x, int y, String filter) {
		int xx=0;
		int yy=0;
		try {
			String str = "Mouse Point (" + x + ", " + y + ")";
			if (filter.compareToIgnoreCase("RED") == 0) {
				// Screen coordinates are divided by the ratio and truncated toward zero, then
				// indexed row-major as x + y*originalWidth; an index outside the buffer lands in
				// the handler below.
				xx = (int) (x/this.aspectR[0]);
				yy = (int) (y/this.aspectR[1]);
				str = "Point : ";
				str += "screen (" + x + ", " + y + ") -> "; 
				str += "image (" + xx + ", " + yy + ")";
				str += " = " + imgBufferR[xx+yy*this.originalWidth];
			} else if (filter.compareToIgnoreCase("NIR") == 0) {
				xx = (int) (x/this.aspectI[0]);
				yy = (int) (y/this.aspectI[1]);
				str = "Point : ";
				str += "screen (" + x + ", " + y + ") -> "; 
				str += "image (" + xx + ", " + yy + ")";
				str += " = " + imgBufferI[xx+yy*this.originalWidth];
			}
			valDisplay.setText(str);
		} catch (ArrayIndexOutOfBoundsException oob) {
			valDisplay.setText("Out of bounds : screen (x,y) = " + x + ", " + y + 
					" -> image (x,y) = " + xx + ", " + yy + " Source " + filter);
			oob.printStackTrace();
		} catch (Exception exc) {
			valDisplay.setText("Exception : " + exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	/**
	 * Install a point in the image and display
	 * @param x x position in image
	 * @param y y position in image
	 * @param filter the image panel filter
	 */
	private void pointClicked(int x, int y, String filter) {
		try {
			// The click colour replaces graphicsColor and stays set, so circles and ticks drawn
			// later are also red until setGraphicsColor is called again.
			this.setGraphicsColor(clickCrossColor);
			String str = "Mouse Point (" + x + ", " + y + ")";			
			if (filter.compareToIgnoreCase("RED") == 0) {
				this.ptR.setLocation(x, y);
				// The cross is drawn on a copy of the unmarked image, so the previous cross
				// disappears and only the latest shows; x and y are screen coordinates that
				// drawCross converts with the pane size.
				imgR = drawCross(unmarkedImageR, false, x, y, 10, 2, this.imgPanelR);
				redrawImage(imgR, true);
			} else if (filter.compareToIgnoreCase("NIR") == 0) {
				this.ptI.setLocation(x, y);
				imgI = drawCross(unmarkedImageI, false, x, y, 10, 2, this.imgPanelI);
				redrawImage(imgI, false);
			}	
			if (this.valDisplay != null) {
				this.valDisplay.setText(str);
			}
		} catch (Exception exc) {
			if (this.valDisplay != null) {
				this.valDisplay.setText("Exception : " + exc.getMessage());
			}
			exc.printStackTrace();
		}
	}
	
	private void pointClicked(Point p, boolean isLeft) {
		String str;
		// True maps to RED, matching the left pane in updateImage.
		if (isLeft) {
			str = "RED";
		} else {
			str = "NIR";
		}
		this.pointClicked(p.x, p.y, str);
	}
	
	/**
	 * Make a copy of an image. The copy is a new, independent RGB image object,
	 * so later changes on the source will not reflect on it
	 * @param source the source image
	 * @return the image copy
	 */
	public static BufferedImage copyImage(BufferedImage source) { 
	    // The copy is always TYPE_INT_RGB, so any alpha in the source is dropped.
	    BufferedImage img = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
	    Graphics2D g = img.createGraphics();
	    g.drawImage(source, 0, 0, source.getWidth(), source.getHeight(), null);
	    g.dispose();
	    return img;
	}
	
	/**
	 * Update the point at which a click had been made and update screen accordingly
	 * @param p screen point
	 * @param isLeft whether the point refers to left (RED) image or not (NIR) 
	 */
	protected void setClickPoint(Point p, boolean isLeft) {
		if (isLeft) {
			this.ptR.setLocation(p);
		} else {
			this.ptI.setLocation(p);
		}
		this.pointClicked(p, isLeft);
	}

	/**
	 * Draw a cross in an image around a given point: this is the "+" tick
	 * @param base the image object - assumes that panel has no scaling effect (all pixels have specific colors)
	 * @param holdon if true we draw on the same image, else on a copy
	 * @param x x position in image of interest
	 * @param y y position in image of interest
	 * @param w half-length of the tick arms
	 * @param s line width of the tick
	 * @param panel the image display panel to be marked (obtain the image-panel sizes)
	 * @return a BufferedImage with the drawn cross (a separate copy unless holdon is set)
	 */
	protected BufferedImage drawCross(BufferedImage base, boolean holdon, int x, int y, int w, int s, ImageDataCursorPane panel) {
		boolean applyAspect = true;
		return drawCross(base, holdon, applyAspect, x, y, w, s, panel);
	}
	
	/**
	 * Draw a cross in an image around a given point: this is the "+" tick
	 * @param base the image object - assumes that panel has no scaling effect (all pixels have specific colors)
	 * @param holdon if true we draw on the same image, else on a copy
	 * @param applyAspect if not set zoom is not applied and all points are on buffered image coordinates, otherwise
	 * zooming is applied for coordinates belonging to the image panel (screen)
	 * @param x x position in image of interest
	 * @param y y position in image of interest
	 * @param w half-length of the tick arms
	 * @param s line width of the tick
	 * @param panel the image display panel to be marked (obtain the image-panel sizes)
	 * @return a BufferedImage with the drawn cross (a separate copy unless holdon is set)
	 */
	protected BufferedImage drawCross(BufferedImage base, boolean holdon, boolean applyAspect, int x, int y, int w, int s, ImageDataCursorPane panel) {
		BufferedImage paintedImage;
		System.out.println("Received event on point (" + x + " , " + y + ")");
		double aspectX, aspectY;
		if (applyAspect) {
			// get the aspect ratio from the size of buffered image to that of the panel
			aspectX = ((double)base.getWidth())/panel.getWidth(); 
			aspectY = ((double)base.getHeight())/panel.getHeight();						
		} else {
			aspectX = 1;
			aspectY = 1;
		}
		// the converted buffered image coordinates relevant to the coordinates on the image panel
		x = (int)(x*aspectX);
		y = (int)(y*aspectY);
		w = (int)(w*aspectX);
		// The stroke width follows the horizontal ratio only and is truncated, so a ratio below
		// 0.5 turns a width of 2 into 0.
		s = (int)(s*aspectX);
		System.out.println("Drawing a ROI around point (" + x + " , " + y + ")");

		int minX, maxX;
		int minY, maxY;
		minX = x-w;
		maxX = x+w;
		minY = y-w;
		maxY = y+w;					
		
		// make sure we are not drawing out of the image border
		if (minX < 0) minX = 0;
		if (minY < 0) minY = 0;
		if (maxX >= base.getWidth()) maxX = base.getWidth() - 1;
		if (maxY >= base.getHeight()) maxY = base.getHeight() - 1;
		
		// With holdon the caller's image is drawn on directly; otherwise base is left as it was.
		if (holdon) {
			paintedImage = base;
		} else {
			paintedImage = copyImage(base);
		}
		Graphics2D g1 = ((Graphics2D)paintedImage.getGraphics());
		g1.setColor(this.graphicsColor);
		g1.setStroke(new BasicStroke(s));
		// draw the horizontal segment
		g1.drawLine(minX, y, maxX, y);
		// draw the vertical segment
		g1.drawLine(x, minY, x, maxY);
		// display is supposed to be updated after the function call (to handle screen updates on the outside of panel)
		
		return paintedImage;
	}
	
	/**
	 * Draw a diagonal cross in an image around a given point: this is the "x" tick
	 * @param base the image object - assumes that panel has no scaling effect (all pixels have specific colors)
	 * @param holdon if true we draw on the same image, else on a copy
	 * @param applyAspect if not set zoom is not applied and all points are on buffered image coordinates, otherwise
	 * zooming is applied for coordinates belonging to the image panel (screen)
	 * @param x x position in image of interest
	 * @param y y position in image of interest
	 * @param w half-length of the tick arms
	 * @param s line width of the tick
	 * @param panel the image display panel to be marked (obtain the image-panel sizes)
	 * @return a BufferedImage with the drawn cross (a separate copy unless holdon is set)
	 */
	protected BufferedImage drawX(BufferedImage base, boolean holdon, boolean applyAspect, int x, int y, int w, int s, ImageDataCursorPane panel) {
		BufferedImage paintedImage;
		System.out.println("Received event on point (" + x + " , " + y + ")");
		double aspectX, aspectY;
		if (applyAspect) {
			// get the aspect ratio from the size of buffered image to that of the panel
			aspectX = ((double)base.getWidth())/panel.getWidth(); 
			aspectY = ((double)base.getHeight())/panel.getHeight();						
		} else {
			aspectX = 1;
			aspectY = 1;
		}
		// the converted buffered image coordinates relevant to the coordinates on the image panel
		x = (int)(x*aspectX);
		y = (int)(y*aspectY);
		w = (int)(w*aspectX);
		s = (int)(s*aspectX);
		System.out.println("Drawing a ROI around point (" + x + " , " + y + ")");

		int minX, maxX;
		int minY, maxY;
		minX = x-w;
		maxX = x+w;
		minY = y-w;
		maxY = y+w;					
		
		// make sure we are not drawing out of the image border
		if (minX < 0) minX = 0;
		if (minY < 0) minY = 0;
		if (maxX >= base.getWidth()) maxX = base.getWidth() - 1;
		if (maxY >= base.getHeight()) maxY = base.getHeight() - 1;
		
		if (holdon) {
			paintedImage = base;
		} else {
			paintedImage = copyImage(base);
		}		
		Graphics2D g1 = ((Graphics2D)paintedImage.getGraphics());
		g1.setColor(this.graphicsColor);
		g1.setStroke(new BasicStroke(s));
		// draw the diagonal
		g1.drawLine(minX, minY, maxX, maxY);
		// draw the other diagonal
		g1.drawLine(minX, maxY, maxX, minY);
		// display is supposed to be updated after the function call (to handle screen updates on the outside of panel)
		
		return paintedImage;
	}
	
	/**
	 * Coordinates are used as given, in buffered-image pixels with no ratio applied, and the lines
	 * are drawn on base itself, which is also the object returned.
	 */
	public BufferedImage drawXonImage(BufferedImage base, int x, int y, int w, int s) {
		System.out.println("Received event on point (" + x + " , " + y + ")");
		System.out.println("Drawing a ROI around point (" + x + " , " + y + ")");

		int minX, maxX;
		int minY, maxY;
		minX = x-w;
		maxX = x+w;
		minY = y-w;
		maxY = y+w;					
		
		// make sure we are not drawing out of the image border
		if (minX < 0) minX = 0;
		if (minY < 0) minY = 0;
		if (maxX >= base.getWidth()) maxX = base.getWidth() - 1;
		if (maxY >= base.getHeight()) maxY = base.getHeight() - 1;
		
		BufferedImage paintedImage = base;		
		Graphics2D g1 = ((Graphics2D)paintedImage.getGraphics());
		g1.setColor(this.graphicsColor);
		g1.setStroke(new BasicStroke(s));
		// draw the diagonal
		g1.drawLine(minX, minY, maxX, maxY);
		// draw the other diagonal
		g1.drawLine(minX, maxY, maxX, minY);
		// display is supposed to be updated after the function call (to handle screen updates on the outside of panel)
		
		return paintedImage;
	}
	
	
	/**
	 * Draw a line segment in an image between two given points
	 * @param base the image object - assumes that panel has no scaling effect (all pixels have specific colors)
	 * @param holdon if true we draw on the same image, else on a copy
	 * @param applyAspect if not set zoom is not applied and all points are on buffered image coordinates, otherwise
	 * zooming is applied for coordinates belonging to the image panel (screen)
	 * @param a start point of the segment
	 * @param b end point of the segment
	 * @param w scaled along with the points but not used for drawing
	 * @param s line width of the segment
	 * @param panel the image display panel to be marked (obtain the image-panel sizes)
	 * @return a BufferedImage with the drawn segment (a separate copy unless holdon is set)
	 */
	protected BufferedImage drawLineSegment(BufferedImage base, boolean holdon, boolean applyAspect, Point a, Point b, int w, int s, ImageDataCursorPane panel) {
		BufferedImage paintedImage;
		int x1 = a.x;
		int y1 = a.y;
		int x2 = b.x;
		int y2 = b.y;
		
		System.out.println("Received points (" + x1 + " , " + y1 + ") and (" + x2 + " , " + y2 + ")");
		double aspectX, aspectY;
		if (applyAspect) {
			// get the aspect ratio from the size of buffered image to that of the panel
			aspectX = ((double)base.getWidth())/panel.getWidth(); 
			aspectY = ((double)base.getHeight())/panel.getHeight();						
		} else {
			aspectX = 1;
			aspectY = 1;
		}
		// the converted buffered image coordinates relevant to the coordinates on the image panel
		x1 = (int)(x1*aspectX);
		y1 = (int)(y1*aspectY);
		x2 = (int)(x2*aspectX);
		y2 = (int)(y2*aspectY);		
		w = (int)(w*aspectX);
		s = (int)(s*aspectX);
		System.out.println("Drawing a line segment from points (" + x1 + " , " + y1 + ") and (" + x2 + " , " + y2 + ")");
				
		// make sure we are not drawing out of the image border
		if (x1 < 0) x1 = 0;
		if (x2 < 0) x2 = 0;
		if (y1 < 0) y1 = 0;
		if (y2 < 0) y2 = 0;
		if (x1 >= base.getWidth()) x1 = base.getWidth() - 1;
		if (x2 >= base.getWidth()) x2 = base.getWidth() - 1;
		if (y1 >= base.getHeight()) y1 = base.getHeight() - 1;
		if (y2 >= base.getHeight()) y2 = base.getHeight() - 1;
		
		if (holdon) {
			paintedImage = base;
		} else {
			paintedImage = copyImage(base);
		}
		Graphics2D g1 = ((Graphics2D)paintedImage.getGraphics());
		g1.setColor(this.graphicsColor);
		g1.setStroke(new BasicStroke(s));
		// draw the segment
		g1.drawLine(x1, y1, x2, y2);
		// display is supposed to be updated after the function call (to handle screen updates on the outside of panel)
		
		return paintedImage;		
	}
	
	
	/**
	 * Cut a sub-image from input covering a given region of interest
	 * @param img the source image object
	 * @param roi the region to cut out
	 */
	protected static BufferedImage cropImage(BufferedImage img, ROI roi) {
		// getSubimage shares its pixel data with the source, so drawing on the crop changes the
		// source; a region outside the image throws RasterFormatException.
		return img.getSubimage(roi.xmin, roi.ymin, roi.getWidth(), roi.getHeight());
	}
	
	
	/**
	 * Cut a sub-image with top-left corner at (x, y) and size (width, height) 
	 * @param img the source image object
	 * @param x top-left x
	 * @param y top-left y
	 */
	protected static BufferedImage cropImage(BufferedImage img, int x, int y, int width, int height) {
		return img.getSubimage(x, y, width, height);
	}
	
	
	/**
	 * Get the aspect ratio of a buffered image to the panel that displays it
	 * @param img the buffered image of a panel
	 * @param panel the respective image display panel
	 * @return a two-element array with the horizontal [0] and vertical [1] aspect ratios
	 */
	protected static double[] getAspectRatio(BufferedImage img, ImageDataCursorPane panel) {
		double[] aspect = new double[2];
		// get the aspect ratio from the size of buffered image to that of the panel
		aspect[0] = ((double)img.getWidth())/panel.getWidth(); 
		aspect[1] = ((double)img.getHeight())/panel.getHeight();
		return aspect;
	}
	
	/**
	 * Set the image graphics color (color of lines, circles, etc. drawn on the image)
	 * @param c the color to be used for future image graphics
	 */
	public void setGraphicsColor(Color c) {		
		synchronized (this.graphicsColor) {
			this.graphicsColor = c;
		}
	}
}
