package esa.neliota.observation;

import esa.neliota.external.OdStoIF;
import esa.neliota.observation.gui.OdStoWorkerMaintenance;
import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.FullTime;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Storage back-end for observation data.
 * Its functions include storage infrastructure initialization, storage maintenance features,
 * and host OS specific calls.
 *
 * 
 */
public class OdStoWorker 
{
	/**
	 * The following Strings give the directory structure for {@link OdStoWorker.ObservType}
	 * */
	public static String moonStr = "Moon";
	public static String starStr = "Star";
	public static String darkStr = "Dark";
	public static String flatStr = "Flat";
	
	OdStoWorkerProperties storageProperties; ///< The object that contains the properties loaded from a file.
	private OdStoIF storage;
	private String message;	
	/**
	 * The size for an image, in bytes.
	 * */
	private final int imageSizeBytes = 2764840;
	/**
	 * Number of cameras to be used.
	 * */
	double ncams = 1;
	/**
	 * Frame rate of observation, the number of frames per second.
	 * */
	double fps = 30;
	private ArrayList<ObservationPlanStats> plans; ///< Container that holds the statistics of all obervation plans.
	
	/**
	 * Constructor. It initializes an {@link OdStoIF} object and loads the properties.
	 * @param propertyFilename The property filename. It is the full path to the property file.
	 */
	public OdStoWorker(String propertyFilename)
	{
		// storage must exist before the properties are loaded, because creating defaults opens its
		// directory dialogs.
		storage = new OdStoIF();
		storageProperties = loadStorageProperties(propertyFilename);
		if(propertiesLoaded())
			createRootDirectories();
		message = "";
		plans = new ArrayList<ObservationPlanStats>();
	}
	
	/**
	 * This method utilizes the {@link OdStoWorkerProperties} class.
	 * It is used to load the properties, and if those do not exist, the defaults are loaded setting
	 * up the directory structure.
	 * 
	 * @param propertyFilename The property filename. It is the full path to the property file.
	 * @return The {@link OdStoWorkerProperties} object. It will be null if an exception has occurred.
	 */
	private OdStoWorkerProperties loadStorageProperties(String propertyFilename)
	{
		OdStoWorkerProperties properties = null;
		 // First try to load the properties
		try 
		{
			properties = new OdStoWorkerProperties(propertyFilename);
			// Double check that they are in fact loaded
			if(properties.propertiesLoaded() == false)
				message = "Could not load the storage properties.";
		} 
		catch (FileNotFoundException fnfe) 
		{
			// Case of file absent
			JOptionPane.showMessageDialog(null,"The storage property file was not found. Creating defaults...\n");
			// A null result means the user cancelled a dialog. Nothing is saved then, and
			// propertiesLoaded() reports false.
			properties = setDefaultStorageProperties();
			if(properties != null)
				saveStoragePropertiesFile(propertyFilename, properties);
		} 
		catch (IOException ioe) 
		{
			// A read failure other than a missing file leaves the properties null, so root
			// directories are not created.
			message = "ERROR: The storage property file could not be loaded properly. "+"Please check the configuration directory and the property files.";
			properties = null;					
		}
		return properties;
	}
	
	/**
	 * Checks the sanity of this object's properties.
	 * @return True if they are loaded, otherwise false.
	 */
	public boolean propertiesLoaded()
	{	
		if(storageProperties == null)
			return false;
		if(storageProperties.propertiesLoaded() == false)
			return false;
		return true;
	}
	
	/**
	 * Configures the root OS directories for storage. Should run if the properties do not exist.
	 * This is presented to the user as a sequence of directory selection dialogs.
	 * @return Returns the {@link OdStoWorkerProperties} object. It is null if the user cancels the procedure.
	 */
	private OdStoWorkerProperties setDefaultStorageProperties()
	{
		OdStoWorkerProperties properties = null;
		String rootObservationTest_R;
		String rootObservationReal_R;
		String rootObservationTest_I;
		String rootObservationReal_I;
		String rootDetection;
		
		// Get the storage root directories for detection and observation files
		rootObservationTest_R = storage.openSelectDirectoryDialog(null, "Select the root directory for TEST Observations - RED filter.");
		if(rootObservationTest_R == null)
			return null;
		rootObservationTest_I = storage.openSelectDirectoryDialog(null, "Select the root directory for TEST Observations - NIR filter.");
		if(rootObservationTest_I == null)
			return null;
		rootObservationReal_R = storage.openSelectDirectoryDialog(null, "Select the root directory for REAL Observations - RED filter.");
		if(rootObservationReal_R == null)
			return null;
		rootObservationReal_I = storage.openSelectDirectoryDialog(null, "Select the root directory for REAL Observations - NIR filter.");
		if(rootObservationReal_I == null)
			return null;
		
		rootDetection = storage.openSelectDirectoryDialog(null, "Select the root directory for Detection.");
		if(rootDetection == null)
			return null;
		
		// Set the root storage directories
		properties = new OdStoWorkerProperties();
		// The suffix is appended directly with no separator added here, so the chosen path's own
		// form decides whether TEST and REAL become subdirectories.
		properties.rootTestModeDetectionDirectory     = rootDetection + "TEST";
		properties.rootRealModeDetectionDirectory     = rootDetection + "REAL";
		properties.rootTestModeObservationDirectory_R = rootObservationTest_R;
		properties.rootRealModeObservationDirectory_R = rootObservationReal_R;
		properties.rootTestModeObservationDirectory_I = rootObservationTest_I;
		properties.rootRealModeObservationDirectory_I = rootObservationReal_I;
		
		return properties;
	}
	
	/**
	 * This method saves the setup properties. Default entry values.
	 * @param propertyFilename The full path to the property file.
	 * @param properties The storage properties object.
	 */
	private void saveStoragePropertiesFile(String propertyFilename, OdStoWorkerProperties properties)
	{
		Properties outputProperties = null;
		OutputStream output = null;

		try 
		{
			output = new FileOutputStream(propertyFilename);
			outputProperties = new Properties();

			outputProperties.setProperty("RootObservationTest_R", properties.rootTestModeObservationDirectory_R);
			outputProperties.setProperty("RootObservationReal_R", properties.rootRealModeObservationDirectory_R);
			outputProperties.setProperty("RootObservationTest_I", properties.rootTestModeObservationDirectory_I);
			outputProperties.setProperty("RootObservationReal_I", properties.rootRealModeObservationDirectory_I);
			outputProperties.setProperty("RootDetectionTest", properties.rootTestModeDetectionDirectory);
			outputProperties.setProperty("RootDetectionReal", properties.rootRealModeDetectionDirectory);

			// save properties to the given property file
			outputProperties.store(output, null);
			output.close();
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * creates the root directories as specified in the properties object.
	 */
	private void createRootDirectories()
	{
		// Check for root directory(ies) existence and create if necessary
        if(storage.directoryExists( storageProperties.rootRealModeDetectionDirectory ) == false)
			storage.createDirectory( storageProperties.rootRealModeDetectionDirectory );
        
        if(storage.directoryExists( storageProperties.rootRealModeObservationDirectory_R ) == false)
			storage.createDirectory( storageProperties.rootRealModeObservationDirectory_R );
        
        if(storage.directoryExists( storageProperties.rootRealModeObservationDirectory_I ) == false)
        	storage.createDirectory( storageProperties.rootRealModeObservationDirectory_I );
        
        if(storage.directoryExists( storageProperties.rootTestModeDetectionDirectory ) == false)
        	storage.createDirectory( storageProperties.rootTestModeDetectionDirectory );
        
        if(storage.directoryExists( storageProperties.rootTestModeObservationDirectory_R ) == false)
        	storage.createDirectory( storageProperties.rootTestModeObservationDirectory_R );
        
        if(storage.directoryExists( storageProperties.rootTestModeObservationDirectory_I ) == false)
        	storage.createDirectory( storageProperties.rootTestModeObservationDirectory_I );
	}
	
	/**
	 * Checks whether the root observation directories are accessible.
	 * @return Returns true if all of them are accessible.
	 */
	public boolean checkRootDirectoryAccessibility()
	{
		boolean ok = true;
		message = "";
		
		// All four observation roots are checked so message lists every missing one. Detection
		// roots are not checked here.
		if( storage.directoryExists(storageProperties.rootRealModeObservationDirectory_R) == false )
		{
			message += "The REAL mode observation directory for RED does not exist.\n";
			ok = false;
		}
		if( storage.directoryExists(storageProperties.rootRealModeObservationDirectory_I) == false )
		{ 
			message += "The REAL mode observation directory for NIR does not exist.\n";
			ok = false;
		}
		if( storage.directoryExists(storageProperties.rootTestModeObservationDirectory_R) == false )
		{
			message += "The TEST mode observation directory for RED does not exist.\n";
			ok = false;
		}
		if( storage.directoryExists(storageProperties.rootTestModeObservationDirectory_I) == false )
		{
			message += "The TEST mode observation directory for NIR does not exist.\n";
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Returns the observation Root Directories (full paths) of both filters for the given mode.
	 * @param mode The system mode: 1 for REAL, 2 for TEST.
	 * @return The RED and NIR root observation directories, or null for an invalid mode.
	 */
	public String[] getRootObservationDirectory(int mode)
	{
		// Mode 1 is REAL and 2 is TEST. Index 0 holds the RED root and index 1 the NIR root, and
		// any other mode returns null.
		if(mode == 1)
		{
			String rootObs[] = new String[2];
			rootObs[0] = new String(storageProperties.rootRealModeObservationDirectory_R);
			rootObs[1] = new String(storageProperties.rootRealModeObservationDirectory_I);
			return rootObs;
		}
		else
			if(mode == 2)
			{
				String rootObs[] = new String[2];
				rootObs[0] = new String(storageProperties.rootTestModeObservationDirectory_R);
				rootObs[1] = new String(storageProperties.rootTestModeObservationDirectory_I);
				return rootObs;
			}
		return null;
	}
		
	public String getRootObservationDirectory(int mode,Filter filter)
	{
		if(mode == 1)
		{
			// Any filter other than RED, null included, yields the NIR directory. An unknown mode
			// yields null.
			if(filter == Filter.RED)
				return new String(storageProperties.rootRealModeObservationDirectory_R);
			else
				return new String(storageProperties.rootRealModeObservationDirectory_I);
		}
		else
			if(mode == 2)
				if(filter == Filter.RED)
					return new String(storageProperties.rootTestModeObservationDirectory_R);
				else
					return new String(storageProperties.rootTestModeObservationDirectory_I);
		return null;
	}
	
	/**
	 * This function loads the existing observation plans from the RED root directory of the given mode.
	 * The information is the following : Plan Name, Dirs for Red and Nir, Size
	 * for Red and NIR. It updates the 
	 * '{@link ArrayList}&lt;{@link ObservationPlanStats}&gt; plans' member.
	 */
	public boolean loadExistingPlans(int mode)
	{
		
		String root = getRootObservationDirectory(mode,Filter.RED);
			
		ArrayList<String> plansR;
		
		String temp;
		String planName;
		String []planDirs;
		ObservationPlanStats plan;
		boolean loaded = true;
		int nPlansR;
		
		message = "";

		// Found plans are appended to plans, and the list is not cleared here.
		plansR = storage.GetContents(root);
		nPlansR = plansR.size();

		for(int i = 0; i < nPlansR; i++) 
		{
			temp = root + "/" + plansR.get(i);
			planName = storage.getNameFromPath(temp);
							
			// Only entries whose name is exactly 8 characters are treated as plans. Others are
			// reported in message and skipped without failing the load.
			if(planName.length() == 8) 
			{				
				planDirs = getFilterDirectoryPair(temp);
						
				if(planDirs != null)
				{
					plan = new ObservationPlanStats(planName,planDirs);
					// The first plan whose size cannot be read stops the whole load and returns
					// false. Plans added before it stay in the list.
					loaded = plan.getSize();
					if(loaded == false)
					{
						message = message + "\nCould not load plan " + temp;
						loaded = false;
						return loaded;
					}
					plans.add(plan);
					message = message + "\nLoaded plan " + planName;
				}
				else
				{
					message = message + "\nCould not get directory pair from " + temp;
				}
			}
			else
			{
				/* The directory name is not correct! Could have been tampered! */
				message = message + "\nDirectory " + temp + " is probably not a plan.";
			}
		}
		return loaded;
	}
	
	/**
	 * This method returns the observation plans in string format in the following form.<br>
	 * PlanName - Red Plan Dir - Red Plan Size - NIR Plan Dir - NIR Plan Size<br>
	 * Following is a settings structure - line by line. It can be used as a table row entry.
	 * @return The Observation Plan information in string data array format (strings).
	 */
	public String[][] getObservationPlans()
	{
		int nPlans = plans.size();
		String planRows[][] = new String[nPlans][5];
		
		for(int i = 0; i < nPlans; i++)
		{
			// Each row is replaced by the five-element array from toStrings, in the order of the
			// plans list.
			planRows[i] = plans.get(i).toStrings();
		}
		return planRows;
	}
	
	/**
	 * Opens {@link OdStoWorkerMaintenance}.
	 * The maintenance window should have as a start value the given mode of the worker.
	 * @param mode The OdStoWorker mode.
	 */
	public void openStorageMaintenance(int mode)
	{
		new OdStoWorkerMaintenance(this,mode);
	}
	
	/**
	 * Deletes an observation plan from the storage. Processes the name of the plan.
	 * @param name The Observation Plan name to delete.
	 * @return False if the deletion has failed.
	 */
	public boolean deleteObservationPlan(String name)
	{
		int i = 0;
		int n = plans.size();
		boolean found = false;
		String tempName;
		boolean deleted = false;
		
		String pathR;
		String pathI;
		String sizeR;
		String sizeI;
		ObservationPlanStats temp;
		int delR,delI;
		
		while((i < n) && (found == false))
		{
			temp = plans.get(i);
			tempName = temp.name;

			if(tempName.compareTo(name) == 0)
			{
				found = true;
				pathR = new String(temp.planDir_R);
				pathI = new String(temp.planDir_I);
				sizeR = DoubleStr.double2str(temp.sizeGB_R, 2);
				sizeI = DoubleStr.double2str(temp.sizeGB_I, 2);
				delR = storage.deleteDirectory(pathR, true);
				delI = storage.deleteDirectory(pathI, true);
				// The plan leaves the list only when both filter directories were deleted.
				// Removing at i is safe because found ends the loop.
				if(delR == 0 && delI == 0)
				{
					deleted = true;
					message = "Directories " + pathR + " and " + pathI + " were deleted, with a size of " + sizeR + 
							" and " + sizeI + " GB respectively. Observation Plan " + name + " was deleted from storage.";
					plans.remove(i); /* Remove that one from the plans list too! */
				}
				else
					message = "Could not delete plan " + name + " from storage. " +
							"Returned codes : (" + delR + " , " + delI + ").";
				
			}
			else
				i = i + 1;
		}
		return deleted;
	}
	
	/**
	 * Checks how much usable storage is available on a given drive.
	 * @param mode The working mode: 1 for REAL, 2 for TEST.
	 * @param filter The selected filter.
	 * @return The usable space. It can be negative in case of error.
	 */
	public double getObservationUsableSpace(int mode, Filter filter)
	{
		if(mode == 1)// REAL mode
		{
			if(filter == Filter.RED)
				return storage.getVolumeUsableSpace(storageProperties.rootRealModeObservationDirectory_R,4);
			else
				if(filter == Filter.NIR)
					return storage.getVolumeUsableSpace(storageProperties.rootRealModeObservationDirectory_I,4);
				else
				{
					message = "The Filter provided " + filter.name() + " is not valid";
					return -1;
				}
			
		}
		else 
			if(mode == 2)// TEST mode
			{
				if(filter == Filter.RED)
					return storage.getVolumeUsableSpace(storageProperties.rootTestModeObservationDirectory_R,4);
				else
					if(filter == Filter.NIR)
						return storage.getVolumeUsableSpace(storageProperties.rootTestModeObservationDirectory_I,4);
					else
					{
						message = "The Filter provided " + filter.name() + " is not valid";
						return -1;
					}
			}
			else
			{
				message = "The Observation mode provided " + mode + " is not valid.";
				return -1;
			}
	}
	
	/**
	 * Checks how much total storage exists on a given drive.
	 * @param mode The working mode: 1 for REAL, 2 for TEST.
	 * @param filter The selected filter.
	 * @return The total space. It can be negative in case of error.
	 */
	public double getObservationTotalSpace(int mode, Filter filter)
	{
		// Each inner if already ends in its own else, so the outer else below pairs with mode == 1
		// despite the indentation. Adding an unbraced statement in this chain would change that
		// pairing.
		if(mode == 1)// REAL mode
			if(filter == Filter.RED)
				return storage.getVolumeTotalSpace(storageProperties.rootRealModeObservationDirectory_R,4);
		else
			if(filter == Filter.NIR)
				return storage.getVolumeTotalSpace(storageProperties.rootRealModeObservationDirectory_I,4);
		else
		{
			message = "The Filter provided " + filter.name() + " is not valid";
			return -1;
		}
			
		else 
			if(mode == 2)// TEST mode
			{
				if(filter == Filter.RED)
					return storage.getVolumeTotalSpace(storageProperties.rootTestModeObservationDirectory_R,4);
					else
						if(filter == Filter.NIR)
							return storage.getVolumeTotalSpace(storageProperties.rootTestModeObservationDirectory_I,4);
					else
					{
						message = "The Filter provided " + filter.name() + " is not valid";
						return -1;
					}
					
			}
			else
			{
				message = "The Observation mode provided " + mode + " is not valid.";
				return -1;
			}
	}
	
	/**
	 * Checks how much time in min can be used for observation, based on the storage disk size and imaging specs.
	 * @param mode The working mode: 1 for REAL, 2 for TEST.
	 * @param filter The selected filter.
	 * @return The observation duration.
	 */
	public double getObservationMaximumDuration(int mode,Filter filter)
	{
		double space = -1;
		double spaceMin;
		
		if(mode == 1)// REAL mode
		{
			if(filter == Filter.RED)
				space = storage.getVolumeUsableSpace(storageProperties.rootRealModeObservationDirectory_R, 0);
			else
				if(filter == Filter.NIR)
					space = storage.getVolumeUsableSpace(storageProperties.rootRealModeObservationDirectory_I, 0);
			else
			{
				message = "The Filter provided " + filter.name() + " is not valid";
				return -1;
			}
		}
		else 
			if(mode == 2)// TEST mode
			{
				if(filter == Filter.RED)
					space = storage.getVolumeUsableSpace(storageProperties.rootTestModeObservationDirectory_R, 0);
				else
					if(filter == Filter.NIR)
						space = storage.getVolumeUsableSpace(storageProperties.rootTestModeObservationDirectory_I, 0);
					else
					{
						message = "The Filter provided " + filter.name() + " is not valid";
						return -1;
					}
			}
			else
			{
				message = "The Observation mode provided " + mode + " is not valid.";
				return -1;
			}

		/* In minutes, round-off not conditioned. */
		spaceMin = space/((imageSizeBytes * ncams * fps )*60);
		return spaceMin;
	}
	
	/**
	 * Gets the path of the plan that is being observed today. It checks for corresponding directories
	 * in terms of name being the current date and if True it returns the full path to that folder.
	 * if False it indicates underlying problems though, in which case it returns null (no pop-up messages,
	 * message member variable should be properly checked).
	 * @param mode The operational mode: 1 for REAL, 2 for TEST.
	 * @return The full path to the current plan directory.
	 */
	public String getTodaysPlan(int mode)
	{
		String rootObsDir = getRootObservationDirectory(mode,Filter.RED);
		String dateStr = null;

		String planDir;
		FullTime curtime = ObsSys.getCurrentTime();
		// Before 11:00 local (11 minus ObsSys.getTimeZone() on the current clock), the previous
		// day's date names the plan. A night that runs past midnight therefore stays in the
		// directory of the day it began. For example, with a time zone of 2 the cut-off is 9:00,
		// so at 08:59 yesterday's date is used.
		if(curtime.CompareTimes(new FullTime((11-ObsSys.getTimeZone()),0,0.0)) < 0)
			dateStr = ObsSys.getCurrentDate().getPreviousDay().toStringCompact();
		else
			dateStr = ObsSys.getCurrentDate().toStringCompact();
		planDir = rootObsDir + "/" + dateStr;
		OdStoIF storage = new OdStoIF();
		// Returns null when no directory exists for the computed date, and leaves message
		// untouched.
		if(storage.directoryExists(planDir) == true)
			return planDir;
		else
			return null;
	}
	
	/**
	 * Creates a directory with the given name in the storage.
	 * @param dirname The dir name.
	 * @return Returns true for success.
	 */
	public boolean makeDirectory(String dirname)
	{
		OdStoIF storage = new OdStoIF();
		return storage.createDirectory(dirname);
	}
	
	/**
	 * Returns the last operation system message.
	 * @return The message string of the last operation.
	 */
	public String getMessage()
	{
		// Returns a copy, so callers cannot alter the stored text.
		return new String(message);
	}

	/**
	 * Gets the number of blocks for a given type of observation.
	 * @param obsPlanDirname The full path to the plan directory.
	 * @param t The {@link ObservType}.
	 * @return The number of blocks. Negative indicates errors or bad inputs.
	 */
	public int getNumberOfBlocks(String obsPlanDirname, ObservType t)
	{
		int nBlocks = 0;
		String subdir = "";
		
		switch(t)
		{
		case moon:
			subdir = obsPlanDirname + "/" + moonStr;
			// The type name serves both as the subdirectory under the plan and as the required
			// prefix of each block directory inside it. A missing type directory counts as 0
			// blocks, not as an error.
			nBlocks = countBlocks(subdir,moonStr);
			break;
		case star:
			subdir = obsPlanDirname + "/" + starStr;
			nBlocks = countBlocks(subdir,starStr);
			break;
		case dark:
			subdir = obsPlanDirname + "/" + darkStr;
			nBlocks = countBlocks(subdir,darkStr);
			break;
		case flat:
			subdir = obsPlanDirname + "/" + flatStr;
			nBlocks = countBlocks(subdir,flatStr);
			break;
		default:
			nBlocks = -1;
		}
		return nBlocks;
	}

	/**
	 * Counts how many directories exist in a given directory with a specific name prefix.
	 * @param dir The directory name. Full path. 
	 * @param prefix The directory name prefix. It functions as a filter.
	 * @return The number of subdirectories.
	 */
	private int countBlocks(String dir, String prefix)
	{
		OdStoIF storage = new OdStoIF();
		String subdir;
		ArrayList<String> cont;
		int n = 0;
		
		if(storage.directoryExists(dir))
		{
			cont = storage.GetContents(dir);
			for(int i = 0; i < cont.size();i++)
			{
				subdir = dir + "/" + cont.get(i);
				// An entry counts only if it is a directory and its name starts with the prefix,
				// compared case-sensitively.
				if(storage.directoryExists(subdir) && cont.get(i).startsWith(prefix))
					n++;
			}
			return n;
		}
		else
			return 0;
	}
	
	/**
	 * This function accepts a plan pathname (for which only one filter directory name is given)
	 * and returns the pair of directories that include both filters.
	 * @param dirname The path to the one of the two plan directories, either R or I
	 * @return The pair of directories. Null for error
	 */
	public String[] getFilterDirectoryPair(String dirname)
	{
		String rootRealRed;
		String rootRealNIR;
		String rootTestRed;
		String rootTestNIR;
		String counterDir;
		
		String []dirnames = new String[2];
				
		
		rootRealRed = getRootObservationDirectory(1,Filter.RED);
		rootRealNIR = getRootObservationDirectory(1,Filter.NIR);
		rootTestRed = getRootObservationDirectory(2,Filter.RED);
		rootTestNIR = getRootObservationDirectory(2,Filter.NIR);
		
		try
		{
			// Paths are matched by startsWith, so the order of these checks decides which root
			// wins when one root is a prefix of another. The order is TEST before REAL and NIR
			// before RED within each mode. The result is always ordered RED then NIR.
			if(dirname.startsWith(rootTestNIR))
			{
				counterDir = rootTestRed + dirname.substring(rootTestNIR.length());
				dirnames[0] = counterDir;
				dirnames[1] = dirname;
			}
			else
				if(dirname.startsWith(rootTestRed))
				{
					counterDir = rootTestNIR + dirname.substring(rootTestRed.length());
					dirnames[0] = dirname;
					dirnames[1] = counterDir;
				}
				else
					if(dirname.startsWith(rootRealNIR))
					{
						counterDir = rootRealRed + dirname.substring(rootRealNIR.length());
						dirnames[0] = counterDir;
						dirnames[1] = dirname;
					}
					else
						if(dirname.startsWith(rootRealRed))
						{
							counterDir = rootRealNIR + dirname.substring(rootRealRed.length());
							dirnames[0] = dirname;
							dirnames[1] = counterDir;
						}
						else
						{
							message = "Directory not found.";
							dirnames = null;
						}
		}
		catch (Exception e)
		{
			message = "Exception : " + e.getMessage();
			dirnames = null;
			e.printStackTrace();
		}	
		return dirnames;
	}
	
	/**
	 * Tries to delete a directory, optionally even if it is not empty.
	 * @param dirname The full path to the directory.
	 * @param deleteIfNotEmpty If set true, the contents will be deleted as well.
	 * @return True for success.
	 */
	public boolean deleteDirectory(String dirname, boolean deleteIfNotEmpty)
	{
		OdStoIF storage = new OdStoIF();
		int deleteOK;
		boolean deleted = false;
		
		deleteOK = storage.deleteDirectory(dirname, deleteIfNotEmpty);
		if(deleteOK == 0)
		{
			message = "Directory " + dirname + " deleted";
			deleted = true;
		}
		else
			if(deleteOK == 14)
				message = dirname + " is not a directory";
			else
				if(deleteOK == -3)
					message = dirname + " was not found";
				else
					if(deleteOK == 12)
						message = "Delete error for directory " + dirname;
						else
							if(deleteOK == 10)
								message = dirname + " is not empty";
		return deleted;
	}
	
	/**
	 * Camera filter options.
	 */
	public enum Filter
	{RED,NIR};
	
	/**
	 * Observation types; each one has its own subdirectory in a plan.
	 */
	public static enum ObservType
	{moon,star,dark,flat};
	
	/**
	 * Holds the statistical information of an observation plan. In other words,
	 * it holds the name and the locations of the filter pair.
	 * 
	 *
	 */
	class ObservationPlanStats
	{
		String name;
		String planDir_R;
		String planDir_I;
		double sizeGB_R;
		double sizeGB_I;
		
		/**
		 * Constructor function. If the two filter dir pair is not known, then use
		 * {@link OdStoWorker#getFilterDirectoryPair(String)} first.
		 * @param name The plan name.
		 * @param dirs The filter directories. First one for the Red and the second for the NIR.
		 */
		public ObservationPlanStats(String name, String[] dirs)
		{
			this.name = new String(name);
			// dirs needs at least two entries in the order RED, NIR, as returned by
			// getFilterDirectoryPair.
			planDir_R = new String(dirs[0]);
			planDir_I = new String(dirs[1]);
		}
		
		/**
		 * Goes to the file system to find the size of the plan directories. In GB.
		 * @return True for success.
		 */
		public boolean getSize()
		{
			// This is an inner class because it reads the enclosing worker's storage. A value of
			// -1 marks a failed read, and when RED fails sizeGB_I keeps its prior value.
			sizeGB_R = storage.getDirectorySize(planDir_R, 3);
			if(sizeGB_R == -1)
				return false;
			sizeGB_I = storage.getDirectorySize(planDir_I, 3);
			if(sizeGB_I == -1)
				return false;
			return true;
		}
		
		/**
		 * Returns the class data in string format. Generalized as: <br>
		 * Name - Red Dir Name - Red Size - NIR Dir Name - NIR Size. <br>
		 * The size is a representation in GB with two digits after the comma.
		 * @return The String array of the object's contents.
		 */
		public String[] toStrings()
		{
			String []values = new String[5];
			values[0] = new String(name);
			values[1] = new String(planDir_R);
			values[2] = DoubleStr.double2str(sizeGB_R, 2);
			values[3] = new String(planDir_I);
			values[4] = DoubleStr.double2str(sizeGB_I, 2);
			return values;
		}
	}
}
