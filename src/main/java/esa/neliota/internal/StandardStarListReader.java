package esa.neliota.internal;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.StandardStar;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the photometric standard stars from a CSV file. The first line is the header;
 * every other line holds one star with the columns
 * Name,CrossID2,CrossID3,RA,Dec,B_V,V_R,R_I,R,I
 * where RA is given as hh:mm:ss.s and Dec as [+-]dd:mm:ss.s (J2000).
 */
public class StandardStarListReader {
	
	private static final int N_COLUMNS = 10;
	
	private String filename;
	private List<StandardStar> starList;
	private String message;
	
	
	public StandardStarListReader(String filename) {
		this.filename = filename;
		starList = new ArrayList<StandardStar>();
		message = "";
	}	// end StandardStarListReader
	
	
	// returns the number of stars loaded; 0 or less on failure
	public int loadStandardStarList() {
		starList = new ArrayList<StandardStar>();
		
		BufferedReader reader = null;
		int lineNumber = 1;
		
		try {
			reader = new BufferedReader(new FileReader(filename));
			
			// skip the header line
			String line = reader.readLine();
			
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (line.trim().length() > 0)
					starList.add(parseStar(line));
			}
		}
		
		catch (FileNotFoundException fnfe) {
			message = "The file " + filename + " was not found.";
			return -1;
		}
		
		catch (IOException ioe) {
			ioe.printStackTrace();
			message = "IO exception while reading from the standard star file " + filename + ".";
			return -1;
		}
		
		catch (IllegalArgumentException iae) {
			message = "Error while parsing line " + lineNumber + " of the standard star file " + filename + ": " + iae.getMessage();
			return -1;
		}
		
		finally {
			try {
				if (reader != null)
					reader.close();
			}
			catch (IOException e) {
				System.out.println("Could not close standard star file properly.");
			}
		}
		
		if (starList.size() == 0)
			message = "The file " + filename + " holds no standard stars.";
		else
			message = "Loaded " + starList.size() + " standard stars from the file " + filename + ".";
		
		return starList.size();
	}	// end loadStandardStarList
	
	private StandardStar parseStar(String line) {
		String[] fields = line.split(",", -1);
		if (fields.length != N_COLUMNS)
			throw new IllegalArgumentException("Expected " + N_COLUMNS + " columns, found " + fields.length + ".");
		
		StandardStar star = new StandardStar();
		star.name = fields[0].trim();
		star.CrossID2 = fields[1].trim();
		star.CrossID3 = fields[2].trim();
		
		double[] ra = parseSexagesimal(fields[3]);
		star.RA = new RightAscension(ra[0], ra[1], ra[2]);
		
		double[] dec = parseSexagesimal(fields[4]);
		star.Dec = new Declination(dec[0], dec[1], dec[2]);
		if (fields[4].trim().startsWith("-"))
			star.Dec.sign = -1;		// also for declinations of -00:mm:ss
		
		star.B_V = Double.parseDouble(fields[5].trim());
		star.V_R = Double.parseDouble(fields[6].trim());
		star.R_I = Double.parseDouble(fields[7].trim());
		star.R = Double.parseDouble(fields[8].trim());
		star.I = Double.parseDouble(fields[9].trim());
		
		return star;
	}	// end parseStar
	
	// splits [+-]dd:mm:ss.s into the absolute values of its three parts
	private double[] parseSexagesimal(String value) {
		String[] parts = value.trim().split(":");
		if (parts.length != 3)
			throw new IllegalArgumentException("The coordinate " + value + " is not in the format dd:mm:ss.");
		
		double[] dms = new double[3];
		for (int i = 0; i < 3; i++)
			dms[i] = Math.abs(Double.parseDouble(parts[i]));
		
		return dms;
	}	// end parseSexagesimal
	
	public String getMessage() { return new String(message); }
	
	public List<StandardStar> getStarList() { return starList; }
	
}	// end class StandardStarListReader
