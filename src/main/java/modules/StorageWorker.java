package modules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class StorageWorker {
	
	public static final int BYTE = 0;
	public static final int KILOBYTE = 1;
	public static final int MEGABYTE = 2;
	public static final int GIGABYTE = 3;
	public static final int TERABYTE = 4;
	
	private StorageWorkerProperties props;
	
	private String recentPrimaryDirectory;
	private String recentSecondaryDirectory;
	
	class StorageWorkerProperties {
		
		public static final String propertyName_PrimaryVolume = "PrimaryVolume";
		public static final String propertyName_SecondaryVolume = "SecondaryVolume";
		
		public String primaryVolume;
		public String secondaryVolume;
		
		private StorageWorkerProperties() {
			primaryVolume = "";
			secondaryVolume = "";
		}
		
		public StorageWorkerProperties(String propertyFilename) throws NullPointerException, IOException {
			Properties propsFromFile = new Properties();
			InputStream input = null;
			try {
				input = new FileInputStream(propertyFilename);
				propsFromFile.load(input);
				primaryVolume = propsFromFile.getProperty(propertyName_PrimaryVolume);
				secondaryVolume = propsFromFile.getProperty(propertyName_SecondaryVolume);
				if(primaryVolume == null || secondaryVolume == null) throw new NullPointerException();
			} catch (FileNotFoundException e) {
				int response = JOptionPane.showConfirmDialog(null, new StringBuilder("The storage property file ").append(propertyFilename).append(" does not exist. Create it?").toString());
				if(response == JOptionPane.YES_OPTION) {
					StorageWorkerProperties def  = setDefaultStorageProperties();
					saveStorageProperties(propertyFilename, def);
					primaryVolume = def.primaryVolume;
					secondaryVolume = def.secondaryVolume;
				} else {
					throw new FileNotFoundException("No storage properties.");
				}
			} catch (IOException e) {
				throw new IOException(new StringBuilder("The storage property file could not be loaded properly. ").append(e.getMessage()).toString());
			} catch (NullPointerException e) {
				throw new NullPointerException("One or more properties might be missing.");
			}
		}
		
		public StorageWorkerProperties setDefaultStorageProperties() {
			StorageWorkerProperties props = new StorageWorkerProperties();
			props.primaryVolume = selectDirectory("Select the primary root volume", null);
			props.secondaryVolume = selectDirectory("Select the secondary root volume", null);
			return props;
		}
		
		public void saveStorageProperties(String propertyFilename, StorageWorkerProperties properties) {
			Properties p =  null;
			OutputStream output = null;
			
			try {
				output = new FileOutputStream(propertyFilename);
				p = new Properties();
				p.setProperty(propertyName_PrimaryVolume, properties.primaryVolume);
				p.setProperty(propertyName_SecondaryVolume, properties.secondaryVolume);
				// Save the properties
				p.store(output, null);
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, new StringBuilder("Could not save the storage properties to the file ").append(propertyFilename).toString());
			} finally {
				if(output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	
	public StorageWorker(String propertiesPath) {
		loadProperties(propertiesPath);
		recentPrimaryDirectory = "";
		recentSecondaryDirectory = "";
	}
	
	private void loadProperties(String propertiesPath) {
		try {
			props = new StorageWorkerProperties(propertiesPath);
		} catch (NullPointerException | IOException e) {
			e.printStackTrace();
			props = new StorageWorkerProperties();
			props.primaryVolume = "";
			props.secondaryVolume = "";
		} // Continue even if there was an error during the loading process of the StorageWorker properties.
	}
	
	public String getPrimaryVolume() {
		return props.primaryVolume;
	}
	
	public String getSecondaryVolume() {
		return props.secondaryVolume;
	}
	
	
	public boolean checkAccessibility() {
		if(directoryExists(getPrimaryVolume()) && directoryExists(getSecondaryVolume())) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Returns true if the file object is a directory and exists. */
	public static boolean directoryExists(String path) {
		File f = new File(path);
		if(f.exists() && f.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Creates a new directory with the given path name. If the
	 * directory already exists, nothing happens. Returns true
	 * if and only if the directory was created; false otherwise.
	 */
	public static boolean createDirectory(String path) {
		File f = new File(path);
		return f.mkdirs();
	}
	
	/** Opens a dialog window for folder selection.
	 * Returns an empty String if the action was cancelled.
	 */
	public static String selectDirectory(String title, String root) {
		JFileChooser chooser = new JFileChooser();
		if(root != null) chooser.setCurrentDirectory(new File(root));
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    chooser.setAcceptAllFileFilterUsed(false);
		
	    int sel = chooser.showOpenDialog(null);
	    if(sel == JFileChooser.APPROVE_OPTION) {
	    	return chooser.getSelectedFile().getAbsolutePath();
	    } else {
	    	return "";
	    }
	}
	
	/** Returns the path of the directory that a user has chosen,
	 * or an empty String if the action was cancelled.
	 */
	public String selectPrimaryDirectory(String title) {
		String dir = selectDirectory(title, getPrimaryVolume());
		if(dir != null && dir.length() > 0) {
			recentPrimaryDirectory = new String(dir);
		}
		return dir;
	}
	
	public String selectSecondaryDirectory(String title) {
		String dir = selectDirectory(title, getSecondaryVolume());
		if(dir != null && dir.length() > 0) {
			recentSecondaryDirectory = new String(dir);
		}
		return dir;
	}
	
	/** Returns the usable space in the default
	 * conversion format to bytes, or -1 if it could not be determined.
	 */
	public double getVolumeUsableSpace(String path, int unit) {
		if(!directoryExists(path)) {return -1;}
		
		if(unit >= BYTE && unit <= TERABYTE) {
			File dir = new File(path);
			long s = dir.getUsableSpace();
			return s / (Math.pow(2, 10*unit));
		} else {
			return -1;
		}
	}
	
	/** Returns the total space in the default
	 * conversion format to bytes, or -1 if it could not be determined.
	 */
	public double getVolumeTotalSpace(String path, int unit) {
		if(!directoryExists(path)) {return -1;}
		
		if(unit >= BYTE && unit <= TERABYTE) {
			File dir = new File(path);
			long s = dir.getTotalSpace();
			return s / (Math.pow(2, 10*unit));
		} else {
			return -1;
		}
	}
	
	/** Returns the free space in the default
	 * conversion format to bytes, or -1 if it could not be determined.
	 */
	public double getVolumeFreeSpace(String path, int unit) {
		if(!directoryExists(path)) {return -1;}
		
		if(unit >= BYTE && unit <= TERABYTE) {
			File dir = new File(path);
			long s = dir.getFreeSpace();
			return s / (Math.pow(2, 10*unit));
		} else {
			return -1;
		}
	}
	
	/** Returns the file size in the default
	 * conversion format to bytes.
	 */
	public double getFileSize(File f, int unit) {
		long s = f.length();
		return s / (Math.pow(2, 10*unit));
	}
	
	/** Returns the directory size in the default
	 * conversion format to bytes, or -1 if it could not be determined.
	 */	
	public double getDirectorySize(String path, int unit) {
		if(!directoryExists(path)) {return -1;}
		
		if(unit >= BYTE && unit <= TERABYTE) {
			File dir = new File(path);
			try {
				return getDirectorySize(dir, unit);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} 
		} else {
			return -1;
		}
	}
	/** Returns the directory size in the default
	 * conversion format to bytes.
	 */	
	public double getDirectorySize(File dir, int unit) {		
		double size = 0;

		File[] files = dir.listFiles();
		if (files == null) {return size;}	// a directory that cannot be read adds nothing
		for (File file : files) {
			if (file.isFile()) {
				size += getFileSize(file, unit);
			}
		else {
			size += getDirectorySize(file, unit);
			}
		}
		return size;
	}
}
