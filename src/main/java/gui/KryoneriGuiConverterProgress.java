/*
 * Shows a small window with a labelled progress bar for converting frames to FITS files. The outer
 * frame builds one ProgressPanel and forwards each of its calls to it through the
 * ProgressDisplayer interface by casting the pnl field. The panel has two modes, chosen by
 * whichever initialiseProgressBar overload ran last: a count mode that moves one unit per
 * updateBar toward maxVal, and a percentage mode, marked by maxVal of -1, that adds up fractional
 * steps. The no-argument constructor leaves the window hidden until initialise sets the range and
 * shows it.
 */
package gui;

import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.ProgressDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class KryoneriGuiConverterProgress extends JFrame {
	
	private JPanel pnl; 
	
	class ProgressPanel extends JPanel implements ProgressDisplayer {
		
		JProgressBar bar;
		JLabel lblMessage;
		String baseMessage; 
		int counter;
		int maxVal;
		double step;
		double sum;
		
		public ProgressPanel() {
			bar = new JProgressBar();
			lblMessage = new JLabel();
			
			counter = 0;
			bar.setSize(400, 30);
			setLayout(new BorderLayout());
			add(lblMessage, BorderLayout.NORTH);
			add(bar, BorderLayout.CENTER);
			Dimension dim = new Dimension(400, 50);
			setMinimumSize(dim);
			setMaximumSize(dim);
			setPreferredSize(dim);
		}

		/**
		 * Percentage mode: the range is fixed at 100, so step is the percent added per updateBar.
		 * With step 0.4, the third call brings sum to 1.2 and counter to 1. The bar moves at most
		 * one unit per call, while the label always shows the exact sum.
		 */
		public void initialiseProgressBar(double progressStep, String message) {
			maxVal = -1;
			counter = 0;
			sum = 0;
			step = progressStep;
			bar.setMaximum(100);
			bar.setValue(counter);
			baseMessage = new String(message);
			lblMessage.setText(baseMessage);
			bar.setForeground(Color.green);
		}

		/**
		 * Count mode: the range is maxVal, so each updateBar moves one unit and the label reads "k
		 * of maxVal". The step and sum fields are left untouched.
		 */
		public void initialiseProgressBar(int maxVal, String message) {
			this.maxVal = maxVal;
			counter = 0;
			bar.setMaximum(maxVal);
			bar.setValue(counter);
			baseMessage = new String(message);
			lblMessage.setText(baseMessage);
			bar.setForeground(Color.green);
		}

		public void displayProcessingStageInfo(String message) {
			lblMessage.setText(baseMessage + " " + message);
		}

		public void updateBar() {
			if (maxVal == -1) {
				sum += step;
				if (counter < (int)Math.floor(sum)) {
					counter++;
					bar.setValue(counter);
				}
				lblMessage.setText(baseMessage + " : " + DoubleStr.double2str(sum, 2) + "%");
			} else {
				counter++;
				bar.setValue(counter);
				lblMessage.setText(baseMessage + " : " + counter + " of " + maxVal);
			}

		}
		
		/**
		 * Moves the bar by nSteps without changing the label or sum.
		 */
		public void updateBar(int nSteps) {
			counter = counter + nSteps;
			bar.setValue(counter);
		}
		
		/**
		 * Keeps the base message as a prefix and turns the bar red; only an initialiseProgressBar
		 * call sets it back to green.
		 */
		public void setErrorState(String message) {
			lblMessage.setText(baseMessage + " " + message);
			bar.setForeground(Color.red);
		}
		
	}

	public KryoneriGuiConverterProgress() {
		
		// The window stays hidden here and is shown only by initialise.
		setVisible(false);
		setTitle("Converting frames");
		pnl = new ProgressPanel();
		pnl.setBorder(BorderFactory.createEmptyBorder(30,30,30,30));
		//add a complete blank border (30 px in every side. PLease see javaDocs for API)
		this.add(pnl);
		pack();
	}
	
	public KryoneriGuiConverterProgress(int nframes) {
		
		setVisible(false);
		setTitle("Converting frames");
		pnl = new ProgressPanel();
		this.add(pnl);
		pack();
		initialise(nframes);
	}

	/**
	 * The message passed here becomes the base prefix for every later label update.
	 */
	public void initialise(int nframes) {
		((ProgressDisplayer)pnl).initialiseProgressBar(nframes, "Converting frames to FITS files... ");
		setVisible(true);

	}
	
	public void update() {
		((ProgressDisplayer)pnl).updateBar();
	}

	public void displayError(String errorMess) {
		((ProgressDisplayer)pnl).setErrorState(errorMess);
	}

	public void displaySuccessfulTermination() {
		((ProgressDisplayer)pnl).displayProcessingStageInfo("Done!");
	}

}
