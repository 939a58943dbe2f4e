package esa.neliota.external;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JFileChooser;

/**
 * Storage interface: file system operations on the storage volumes
 *
 */
public class StoIF
{
	//Status codes
	public final static int SUCCESS = 0;
	public final static int NOT_FOUND = -3;
	public final static int IS_NOT_EMPTY = 10;
	public final static int DELETE_ERROR = 12;
	public final static int NOT_A_FILE = 13;
	public final static int NOT_A_DIRECTORY = 14;

	//Size units
	public static final int BYTE = 0;
	public static final int KILOBYTE = 1;
	public static final int MEGABYTE = 2;
	public static final int GIGABYTE = 3;
	public static final int TERABYTE = 4;


	/**
	 * Returns true if the path exists and is a directory.
	 */
	public boolean directoryExists(String path)
	{
		File f = new File(path);
		if (f.exists() && f.isDirectory())
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Returns true if the path exists and is a file.
	 */
	public boolean fileExists(String path)
	{
		File f = new File(path);
		if (f.exists() && f.isFile())
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Creates the directory with the given path, together with its missing parents.
	 * @return True if the directory exists after the call.
	 */
	public boolean createDirectory(String path)
	{
		File f = new File(path);
		if (f.mkdirs())
		{
			return true;
		}
		return f.isDirectory();
	}


	/**
	 * Returns the sorted names of the entries of a directory, or null if the directory does not exist.
	 */
	public ArrayList<String> GetContents(String directoryName)
	{
		File dir = new File(directoryName);
		if (!dir.exists() || !dir.isDirectory())
		{
			return null;
		}
		String[] names = dir.list();
		if (names == null)
		{
			return null;
		}
		ArrayList<String> contents = new ArrayList<String>(Arrays.asList(names));
		Collections.sort(contents);
		return contents;
	}


	/**
	 * Returns the sorted names of the entries of a directory that end with the given extension,
	 * or null if the directory does not exist.
	 */
	public ArrayList<String> GetContentsByExtension(String directoryName, final String extension)
	{
		File dir = new File(directoryName);
		if (!dir.exists() || !dir.isDirectory())
		{
			return null;
		}

		FilenameFilter extensionFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(extension);
			}
		};
		String[] names = dir.list(extensionFilter);
		if (names == null)
		{
			return null;
		}
		ArrayList<String> contents = new ArrayList<String>(Arrays.asList(names));
		Collections.sort(contents);
		return contents;
	}


	/**
	 * Deletes a file
	 * @param filename The file to delete.
	 * @return Status code.
	 */
	public int deleteFile(String filename)
	{
		File f = new File(filename);
		if (!f.exists())
		{
			return NOT_FOUND;
		}
		if (f.isDirectory())
		{
			return NOT_A_FILE;
		}
		if (f.delete())
		{
			return SUCCESS;
		}
		else
		{
			return DELETE_ERROR;
		}
	}


	/**
	 * Deletes a directory.
	 * @param dirname The name of the directory to delete.
	 * @param deleteIfNotEmpty If true, the directory and its contents are deleted even if it is not empty.
	 * @return Status code.
	 */
	public int deleteDirectory(String dirname, boolean deleteIfNotEmpty)
	{
		File f = new File(dirname);
		if (!f.exists())
		{
			return NOT_FOUND;
		}
		if (!f.isDirectory())
		{
			return NOT_A_DIRECTORY;
		}
		String[] names = f.list();
		if (names != null && names.length > 0)
		{
			if (!deleteIfNotEmpty)
			{
				return IS_NOT_EMPTY;
			}
			for (String s : names)
			{
				File entry = new File(f, s);
				int ret;
				if (entry.isDirectory())
				{
					ret = deleteDirectory(entry.getPath(), true);
				}
				else
				{
					ret = deleteFile(entry.getPath());
				}
				if (ret != SUCCESS)
				{
					return ret;
				}
			}
		}
		if (f.delete())
		{
			return SUCCESS;
		}
		else
		{
			return DELETE_ERROR;
		}
	}


	/**
	 * Returns the name of the file or directory of the path.
	 */
	public String getNameFromPath(String path)
	{
		return new File(path).getName();
	}


	/**
	 * Returns the name of the file of the path, without its directory and extension.
	 */
	public String getNameNoExtension(String path)
	{
		String name = new File(path).getName();
		return name.replaceFirst("[.][^.]+$", "");
	}


	/**
	 * Returns the directory that contains the path.
	 */
	public String getParentDirectory(String path)
	{
		return new File(path).getAbsoluteFile().getParent();
	}


	/**
	 * Returns the usable space of the volume in the given unit
	 * (0 to 4 : bytes to terabytes), or -1 if it could not be determined.
	 */
	public double getVolumeUsableSpace(String path, int unit)
	{
		if (!directoryExists(path) || unit < BYTE || unit > TERABYTE)
		{
			return -1;
		}
		long s = new File(path).getUsableSpace();
		return s / Math.pow(2, 10*unit);
	}


	/**
	 * Returns the total space of the volume in the given unit
	 * (0 to 4 : bytes to terabytes), or -1 if it could not be determined.
	 */
	public double getVolumeTotalSpace(String path, int unit)
	{
		if (!directoryExists(path) || unit < BYTE || unit > TERABYTE)
		{
			return -1;
		}
		long s = new File(path).getTotalSpace();
		return s / Math.pow(2, 10*unit);
	}


	/**
	 * Returns the free space of the volume in the given unit
	 * (0 to 4 : bytes to terabytes), or -1 if it could not be determined.
	 */
	public double getVolumeFreeSpace(String path, int unit)
	{
		if (!directoryExists(path) || unit < BYTE || unit > TERABYTE)
		{
			return -1;
		}
		long s = new File(path).getFreeSpace();
		return s / Math.pow(2, 10*unit);
	}


	/**
	 * Returns the size of a directory and its contents in the given unit
	 * (0 to 4 : bytes to terabytes), or -1 if it could not be determined.
	 */
	public double getDirectorySize(String path, int unit)
	{
		if (!directoryExists(path) || unit < BYTE || unit > TERABYTE)
		{
			return -1;
		}
		try
		{
			return getDirectoryBytes(new File(path)) / Math.pow(2, 10*unit);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}


	private long getDirectoryBytes(File dir)
	{
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null)
		{
			return size;	// a directory that cannot be read adds nothing
		}
		for (File file : files)
		{
			if (file.isFile())
			{
				size += file.length();
			}
			else
			{
				size += getDirectoryBytes(file);
			}
		}
		return size;
	}


	/**
	 * Returns the size of a file in the given unit
	 * (0 to 4 : bytes to terabytes), or -1 if it could not be determined.
	 */
	public double getFileSize(String path, int unit)
	{
		if (!fileExists(path) || unit < BYTE || unit > TERABYTE)
		{
			return -1;
		}
		long s = new File(path).length();
		return s / Math.pow(2, 10*unit);
	}


	/**
	 * Opens a dialog window for selecting a directory.
	 * @param startDir The directory shown first, may be null.
	 * @param title The title of the dialog.
	 * @return The absolute path of the selected directory, or null if the action was cancelled.
	 */
	public String openSelectDirectoryDialog(String startDir, String title)
	{
		return openSelectDialog(startDir, title, JFileChooser.DIRECTORIES_ONLY);
	}


	/**
	 * Opens a dialog window for selecting a file.
	 * @param startDir The directory shown first, may be null.
	 * @param title The title of the dialog.
	 * @return The absolute path of the selected file, or null if the action was cancelled.
	 */
	public String openSelectFileDialog(String startDir, String title)
	{
		return openSelectDialog(startDir, title, JFileChooser.FILES_ONLY);
	}


	private String openSelectDialog(String startDir, String title, int mode)
	{
		JFileChooser chooser = new JFileChooser();
		if (startDir != null)
		{
			chooser.setCurrentDirectory(new File(startDir));
		}
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(mode);

		int sel = chooser.showOpenDialog(null);
		if (sel == JFileChooser.APPROVE_OPTION)
		{
			return chooser.getSelectedFile().getAbsolutePath();
		}
		else
		{
			return null;
		}
	}

}
