package esa.neliota.observation;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimeInterval;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * 
 * The <tt>PlannerDataViewer</tt> class is responsible
 * for creating and storing a GUI window with 
 * diagrams plotting various positional parameters
 * of a star.
 *
 */
@SuppressWarnings("serial")
public class PlannerDataViewer extends JFrame {

	/**
	 * For easier GUI Design
	 */
	private JPanel contentPane;
	/**
	 * For easier GUI Design
	 */
	private JPanel pnlRAHA;
	/**
	 * For easier GUI Design
	 */
	private JPanel pnlAltitude;
	/**
	 * For easier GUI Design
	 */
	private JPanel pnlAirmass;
	/**
	 * For easier GUI Design
	 */
	private JPanel pnlAzimuth;
	/**
	 * The time interval for which data is required to be computed
	 */
	public TimeInterval timeInterval;
	/**
	 * The period in minutes between successive position estimation times
	 */
	public int timeResolution;
	
	/**
	 * The right ascension in decimal hours of the star for each time point within
	 * the observation time interval
	 */
	public ArrayList<Double> rightAscensionData;
	/**
	 * The declination of the star for each time point within
	 * the observation time interval
	 */
	public ArrayList<Double> declinationData;
	/**
	 * The hour angle of the star for each time point within
	 * the observation time interval
	 */
	public ArrayList<Double> hourAngleData;
	/**
	 * The altitude of the star for each time point within
	 * the observation time interval
	 */
	public ArrayList<Double> altitudeData;
	/**
	 * The airmass of the star for each time point within
	 * the observation time interval
	 */
	public ArrayList<Double> airmassData;
	/**
	 * The azimuth of the star for each time point within
	 * the observation time interval
	 */
	public ArrayList<Double> azimuthData;
	
	/**
	 * Constructor
	 */
	public PlannerDataViewer() {
		
		setTitle("NELIOTA Planner - Position Viewer");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 1203, 865);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		// These panels stay empty until plotData() adds one chart to each.
		pnlRAHA = new JPanel();
		pnlAltitude = new JPanel();
		pnlAirmass = new JPanel();
		pnlAzimuth = new JPanel();
		
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING)
						.addComponent(pnlAirmass, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 598, Short.MAX_VALUE)
						.addComponent(pnlRAHA, GroupLayout.DEFAULT_SIZE, 598, Short.MAX_VALUE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
						.addComponent(pnlAzimuth, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(pnlAltitude, GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE))
					.addContainerGap())
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING)
						.addComponent(pnlAltitude, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
						.addComponent(pnlRAHA, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
						.addComponent(pnlAzimuth, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(pnlAirmass, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)))
		);
		contentPane.setLayout(gl_contentPane);
		// The window is shown only by plotData(), once all inputs are present.
		setVisible(false);
	}
	
	/**
	 * Create the diagrams and display
	 * them in the GUI window
	 */
	public void plotData() {
		
		// Each missing input shows a dialog and returns before any panel is built, so nothing is
		// plotted partially.
		if (timeInterval == null) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the observation time interval");
		return;
		}
		// The time axis advances by timeResolution minutes per sample. At zero, every sample would
		// fall on the same Minute, which a TimeSeries rejects as a duplicate period.
		if (timeResolution <= 0) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the time resolution");
			return;
		}
		if (rightAscensionData == null) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the Right Ascension values");
			return;
		}
		if (declinationData == null) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the Declination values");
			return;
		}
		if (hourAngleData == null) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the Hour Angle values");
			return;
		}
		if (altitudeData == null) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the altitude values");
			return;
		}
		if (azimuthData == null) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the azimuth values");
			return;
		}
		if (airmassData == null) {
			JOptionPane.showMessageDialog(null, "Could not plot data: missing the airmass values");
			return;
		}
		
		// The lists are read by index in parallel. Each panel loops over the size of its own list,
		// and the RA/HA panel also reads hourAngleData with rightAscensionData's indices, so that
		// list must be at least as long.
		createRAHApanel();
		createAltitudePanel();
		createAzimuthPanel();
		createAirmassPanel();
		// pack() sizes the window to the preferred sizes of the newly added chart panels. The
		// computed size is then stored as the frame's own preferred size.
		pack();
		setPreferredSize(getPreferredSize());
		setVisible(true);
	}
	
	/**
	 * Create the RA/HA diagram
	 */
	private void createRAHApanel() {
		
		// The series starts at the interval's start date and time. The interval's end is not used,
		// and the number of points comes only from the list size.
		FullTime time		= timeInterval.startTime.clone();
		FullDate date		= timeInterval.startDate.clone();
		TimeSeries raDataset	= new TimeSeries("Right Ascension (hours)");
		TimeSeries haDataset	= new TimeSeries("Hour Angle");
		
		for (int i = 0; i < rightAscensionData.size(); i++) {
			// Sample i is placed at the start time plus i × timeResolution minutes. For example, a
			// start of 22:50 with resolution 10 gives 22:50, 23:00, 23:10. Minute takes its
			// arguments as minute, hour, day, month, year.
			Minute m = new Minute(time.minute, time.hour, date.getDay(), date.getMonth(), date.getYear());
			raDataset.add(m,rightAscensionData.get(i));
			haDataset.add(m,hourAngleData.get(i));
			// addMinutes advances time in place, which is why the loop works on clones of the
			// start fields. A return of 1 is taken as a midnight crossing and moves the date on,
			// so 23:55 + 10 lands at 00:05 on the following day.
			int advanceDay = time.addMinutes(timeResolution);
			if (advanceDay == 1)
				date = date.getNextDay();
		}
		
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		dataset.addSeries(raDataset);
		dataset.addSeries(haDataset);
		
		// The arguments are title, time-axis label, value-axis label, data, legend on, tooltips
		// on, URLs off.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				"Right Ascension / Hour Angle","time (UT)", "hours", dataset, true, true, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.LIGHT_GRAY);
		plot.setDomainGridlinePaint(Color.WHITE);
		plot.setRangeGridlinePaint(Color.WHITE);
		
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		// Series 0 (RA) is drawn as markers only. Series 1 (HA) is drawn as a line without
		// markers.
		renderer.setSeriesLinesVisible(0, false);
		renderer.setSeriesShapesVisible(1, false);
		plot.setRenderer(renderer);
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Standard tick units allow fractional steps, which suit values in hours.
		rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
		
		ChartPanel chartPanel = new ChartPanel(chart);
		
		pnlRAHA.setLayout(new BorderLayout());
		pnlRAHA.add(chartPanel, BorderLayout.CENTER);
		// The chart is added to a panel that may already be laid out, so validate and repaint are
		// needed before it appears.
		pnlRAHA.validate();
		pnlRAHA.repaint();
		
	}
	
	/**
	 * Create the altitude diagram
	 */
	private void createAltitudePanel() {
		
		FullTime time		= timeInterval.startTime.clone();
		FullDate date		= timeInterval.startDate.clone();
		TimeSeries altDataset	= new TimeSeries("Altitude");
		
		for (int i = 0; i < altitudeData.size(); i++) {
			Minute m = new Minute(time.minute, time.hour, date.getDay(), date.getMonth(), date.getYear());
			altDataset.add(m,altitudeData.get(i));
			int advanceDay = time.addMinutes(timeResolution);
			if (advanceDay == 1)
				date = date.getNextDay();
		}
		
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		dataset.addSeries(altDataset);
		
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				"Altitude","time (UT)", "degrees", dataset, true, true, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.LIGHT_GRAY);
		plot.setDomainGridlinePaint(Color.WHITE);
		plot.setRangeGridlinePaint(Color.WHITE);
		
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setSeriesLinesVisible(0, false);
		renderer.setSeriesShapesVisible(1, false);
		plot.setRenderer(renderer);
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units keep the degree axis on whole numbers.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		
		ChartPanel chartPanel = new ChartPanel(chart);
		
		pnlAltitude.setLayout(new BorderLayout());
		pnlAltitude.add(chartPanel, BorderLayout.CENTER);
		pnlAltitude.validate();
		pnlAltitude.repaint();
		
		
	}
	
		/**
		 * Create the azimuth diagram
		 */
		private void createAzimuthPanel() {
			
			FullTime time		= timeInterval.startTime.clone();
			FullDate date		= timeInterval.startDate.clone();
			TimeSeries azDataset	= new TimeSeries("Azimuth");
			
			for (int i = 0; i < azimuthData.size(); i++) {
				Minute m = new Minute(time.minute, time.hour, date.getDay(), date.getMonth(), date.getYear());
				azDataset.add(m,azimuthData.get(i));
				int advanceDay = time.addMinutes(timeResolution);
				if (advanceDay == 1)
					date = date.getNextDay();
			}
			
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			dataset.addSeries(azDataset);
			
			JFreeChart chart = ChartFactory.createTimeSeriesChart(
					"Azimuth","time (UT)", "degrees", dataset, true, true, false);
			chart.setBackgroundPaint(Color.WHITE);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.LIGHT_GRAY);
			plot.setDomainGridlinePaint(Color.WHITE);
			plot.setRangeGridlinePaint(Color.WHITE);
			
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
			renderer.setSeriesLinesVisible(0, false);
			renderer.setSeriesShapesVisible(1, false);
			plot.setRenderer(renderer);
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			
			ChartPanel chartPanel = new ChartPanel(chart);
			
			pnlAzimuth.setLayout(new BorderLayout());
			pnlAzimuth.add(chartPanel, BorderLayout.CENTER);
			pnlAzimuth.validate();
			pnlAzimuth.repaint();
			
			
		}
	
		/**
		 * Create the airmass diagram
		 */
		private void createAirmassPanel() {
			
			FullTime time		= timeInterval.startTime.clone();
			FullDate date		= timeInterval.startDate.clone();
			TimeSeries altDataset	= new TimeSeries("Airmass");
			
			for (int i = 0; i < airmassData.size(); i++) {
				Minute m = new Minute(time.minute, time.hour, date.getDay(), date.getMonth(), date.getYear());
				altDataset.add(m,airmassData.get(i));
				int advanceDay = time.addMinutes(timeResolution);
				if (advanceDay == 1)
					date = date.getNextDay();
			}
			
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			dataset.addSeries(altDataset);
			
			JFreeChart chart = ChartFactory.createTimeSeriesChart(
					"Airmass","time (UT)", "airmass", dataset, true, true, false);
			chart.setBackgroundPaint(Color.WHITE);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.LIGHT_GRAY);
			plot.setDomainGridlinePaint(Color.WHITE);
			plot.setRangeGridlinePaint(Color.WHITE);
			
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
			renderer.setSeriesLinesVisible(0, false);
			renderer.setSeriesShapesVisible(1, false);
			plot.setRenderer(renderer);
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			// Standard tick units are used because airmass values are fractional.
			rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
			
			ChartPanel chartPanel = new ChartPanel(chart);
			
			pnlAirmass.setLayout(new BorderLayout());
			pnlAirmass.add(chartPanel, BorderLayout.CENTER);
			pnlAirmass.validate();
			pnlAirmass.repaint();
			
		}
	
	
}
