/*
 * Does file-system work for the storage layer through java.io, Apache Commons IO and ImageIO,
 * reporting outcomes as numeric codes rather than thrown exceptions. Most methods first check
 * their paths and return a negative code: -10 for a missing or wrong-kind path,
 * INVALID_DESTINATION, WRONG_INPUT_FORMAT, -6 when an output file already exists, or -2 for I/O
 * failures. They return 0 on success. Listing methods pick FITS files by a filter-specific name
 * suffix. Size methods recurse through directories, and volume methods scale byte counts by powers
 * of 1024.
 */
package esa.neliota.external;

import esa.neliota.utilities.FilesSimilarityTester;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

/**
 * Storage helper class using external libraries (Apache Commons API)
 */
public class ArcStoIF extends StoIF {

	// Errors
    public static final int WRONG_INPUT_FORMAT = -12;
	/**
	 * Only copyDirectory returns this code.
	 */
	public static final int INVALID_DESTINATION = -20;
	
	// Filters
	public static final int RED_FILTER = 200;
	/**
	 * Filter selectors for the listing and path methods, where any other value yields null or "".
	 */
	public static final int NIR_FILTER = 201;
	
    // Supported image formats
    public static final String _JPEG = "jpg";
    public static final String _PNG = "png";

	public int copyDirectory(String sourceDirname, String destDirname)
	{
		// Source must exist and be a directory
		File sourceDir = new File(sourceDirname);
		if( !sourceDir.exists() || !sourceDir.isDirectory() )
			return -10;
		
		// Destination must exist and be a directory 
		File destDir = new File(destDirname);
		if( !destDir.exists() || !destDir.isDirectory() )
			return INVALID_DESTINATION;
		
		int retCode = -1;
		
		// copyDirectoryToDirectory puts the source directory itself inside the destination, so
		// copying /a/run1 to /b gives /b/run1 with its contents.
		try {
			// The following appends resources of source directory to destination directory
			FileUtils.copyDirectoryToDirectory(sourceDir, destDir);
			retCode = 0;
		} catch (IOException e) {
			e.printStackTrace();
			
			retCode = -2;
		} 
		
		return retCode;
	}
	
	private int findMatchInList( String str, ArrayList<String> dirsList)
	{
		boolean found = false;
		int match = -1;
		for( int i = 0; i < dirsList.size() && !found; i++)
		{
			if( str.compareTo(dirsList.get(i)) == 0 )
			{
				match = i;
				found = false;
			}		
		}
		
		return match;
	}
	
	/**
	 * Pairs files by their position in the two GetContents lists, so both listings must come back
	 * in matching order; the result is true only when the counts match and every pair passes
	 * checkSimilarFitsFiles.
	 */
	private boolean directoriesIdentical(String dir1, String dir2) {
		
		// Check the two directories have the same number and name of files
		ArrayList<String> cont1 = GetContents(dir1);
		ArrayList<String> cont2 = GetContents(dir2);
		
		boolean identical = false;
		
		// Must have same number of items
		if( cont1.size() != cont2.size() )
			return false;
		
		// Count the pairs of files at the same position that are similar
		int n = 0;
		for( int i = 0; i < cont1.size(); i++)
		{
			// Check files have same content
			String file1 = dir1 + "/" + cont1.get(i);
			String file2 = dir2 + "/" + cont2.get(i);
			boolean filesIdentical = FilesSimilarityTester.checkSimilarFitsFiles(file1, file2);
			
			if( filesIdentical)
				n++;
		}
		
		if( n == cont1.size() )
			identical = true;
		
		return identical;
	}

	public int copyFile(String sourceFilename, String destFilename)
	{
		return -1;
	}
	
	/**
	 * Archives only the top-level names ending in .fits or .txt, each under its bare name, without
	 * descending into subdirectories. The result is 0 when at least one file was zipped with no
	 * error, and -1 when no file matched.
	 */
	public int zipDirectory(String inputDirname, String outputZippedFilename)
	{	
		int BUFSIZE = 2048;
		
		// If the zip file name does not end with string ".zip", add it
		if( !outputZippedFilename.endsWith(".zip") )
			outputZippedFilename += ".zip";
			
		
		// Create the output zip file
		File outputFile = new File( outputZippedFilename );		
		boolean createOK = false;
		try {
			// createNewFile returns false for an existing file, so an existing archive is never
			// overwritten and -6 is returned.
			createOK = outputFile.createNewFile();
			if( !createOK)
				return -6;
			
		} catch (IOException e1) {
			e1.printStackTrace();
			
			return -6;
		}
	
		
		BufferedInputStream input = null;   
		FileOutputStream output = null;
		
		try {
			output = new FileOutputStream( outputZippedFilename ); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
			return -1; 			
		}   
		ZipOutputStream out = new ZipOutputStream(output);
		byte data[] = new byte[ BUFSIZE ];
	    
		int retCode = -1;
		
		// Loop over the files and add each file to the output zipped file
		File f = new File(inputDirname);
		// list returns null for a non-directory or an I/O error, and that is treated as an empty
		// directory, which gives an archive with no entries.
		String[] files = f.list();
		if( files == null)
			files = new String[0];
		for( int i = 0; i < files.length; i++)
		{
			// Open the file (only .fits and .txt files)
			String filename = new File( f, files[i]).getPath();
			if( !filename.endsWith(".fits") && !filename.endsWith(".txt") )
				continue;			
			
			try {
				    FileInputStream fis = new FileInputStream( filename ); 
				    input = new BufferedInputStream( fis, BUFSIZE );   
			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			}
            
			ZipEntry entry = new ZipEntry( files[i]);
			
			int count = -1;
			boolean ok = true;
			boolean zipping = true;
			
		    try {
			    
				out.putNextEntry(entry);
			} catch (IOException e1) {
				e1.printStackTrace();
				
				return -2;
			}  
	        
			// Copies in BUFSIZE chunks until read returns -1; for example, a 5000-byte file is
			// read as 2048, 2048 and 904 bytes.
			while(zipping) {
				
		         try {
					 count = input.read(data, 0, BUFSIZE);
				} catch (IOException e) {
					e.printStackTrace();
					
					ok = false;
					retCode = -2;
					zipping = false;
					count = -1;
				}
		         
				if(count != -1) {
					try {
						 out.write(data, 0, count);
					} catch (IOException e) {
						e.printStackTrace();
						
						retCode = -2;
						ok = false;
						zipping = false;
					}    
			     }
				else {
					   zipping = false;
				}
			}
			
			// Once retCode is -2 it stays -2, so one failed file makes the whole result -2 even if
			// later files succeed.
			if( ok && retCode != -2)
				retCode = 0;
				
			try {
				   input.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				
				retCode = -2;
			} 
		}
		
		try {
			   // Closing finishes the archive, so a failure here also marks the result -2.
			   out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			
			retCode = -2;
		} 
		
		return retCode;
	}

	
	public ArrayList<String> getFitsFilesByFilter(String directoryName, int filter) {
		
		ArrayList<String> contents = null;
		
		File dir = new File( directoryName);
		if( !dir.exists() )
			return null;
		
		if( !dir.isDirectory() )
			return null;
		
		
		// Create the extension for filtering
		String extension;
		// The suffix decides membership: "_R.fits" matches "m1_R.fits" but not "m1_R_back.fits",
		// so the plain, background and difference listings never overlap.
		if( filter == RED_FILTER)
				extension = "_R.fits";
		else if( filter == NIR_FILTER)
				extension = "_I.fits";
		else
				return null;
		
		  
		// extension is assigned exactly once on each path that reaches here, so it is effectively
		// final and the anonymous filter can capture it.
		FilenameFilter extensionFilter = new FilenameFilter() {
							                      
								public boolean accept(File dir, String name) {
														String ext_ = extension;
														if (name.endsWith(ext_)) {
																return true;
														} else {
														  			return false;
														  		}
							                    }
		};
		
		contents = new ArrayList<String>( Arrays.asList( dir.list( extensionFilter) ) );
		
		return contents;
	}
	
	public ArrayList<String> getBackgroundFilesByFilter(String directoryName, int filter) {
		
		ArrayList<String> contents = null;
		
		File dir = new File( directoryName);
		if( !dir.exists() )
			return null;
		
		if( !dir.isDirectory() )
			return null;
		
		
		// Create the extension for filtering
		String extension;
		// Background files are named by filter letter followed by "_back.fits".
		if( filter == RED_FILTER)
				extension = "_R_back.fits";
		else if( filter == NIR_FILTER)
				extension = "_I_back.fits";
		else
				return null;
		
		  
		FilenameFilter extensionFilter = new FilenameFilter() {
							                      
								public boolean accept(File dir, String name) {
														String ext_ = extension;
														if (name.endsWith(ext_)) {
																return true;
														} else {
														  			return false;
														  		}
							                    }
		};
		
		contents = new ArrayList<String>( Arrays.asList( dir.list( extensionFilter) ) );
		
		return contents;
	}
	
	public ArrayList<String> getDifferenceFilesByFilter(String directoryName, int filter) {
		
		ArrayList<String> contents = null;
		
		File dir = new File( directoryName);
		if( !dir.exists() )
			return null;
		
		if( !dir.isDirectory() )
			return null;
		
		
		// Create the extension for filtering
		String extension;
		// Difference files are named by filter letter followed by "_difference.fits".
		if( filter == RED_FILTER)
				extension = "_R_difference.fits";
		else if( filter == NIR_FILTER)
				extension = "_I_difference.fits";
		else
				return null;
		
		  
		FilenameFilter extensionFilter = new FilenameFilter() {
							                      
								public boolean accept(File dir, String name) {
														String ext_ = extension;
														if (name.endsWith(ext_)) {
																return true;
														} else {
														  			return false;
														  		}
							                    }
		};
		
		contents = new ArrayList<String>( Arrays.asList( dir.list( extensionFilter) ) );
		
		return contents;
	}
	
	
	/**
	 * Only builds a path without checking that the file exists; for example, ("/d", "m1",
	 * NIR_FILTER) gives "/d/m1_I.fits".
	 */
	public String getFitsFile(String directoryName, String fileBaseName, int filter)
	{
		String extension = "";
		if( filter == RED_FILTER)
				extension = "_R.fits";
		else if( filter == NIR_FILTER)
				extension = "_I.fits";
		else
				return "";
		
		return directoryName + "/" + fileBaseName + extension;
	}

	@Override
	public String getNameFromPath(String path)
	{
		// Takes the last name component without touching the file system.
		File f = new File(path); 
		return f.getName();
	}
	
	public int saveAsJpg( BufferedImage img, String filename)
	{
		int retCode = saveImage(img, filename, _JPEG);
		return retCode;
	}
	
	public int saveAsPng(BufferedImage img, String filename)
	{
		int retCode = saveImage(img, filename, _PNG);
		return retCode;
	}
	
	private int saveImage( BufferedImage img, String filename, String format)
	{
		int retCode = -1;
		
		// Add default extension for image file if none given
		String extension = "." + format;
		// Appends the extension when it is missing; the check is case-sensitive, so "plot.PNG"
		// becomes "plot.PNG.png".
		if( !filename.endsWith(extension) )
			filename += extension;
		
		// Create the output image file
		File outputFile = new File( filename );		
		boolean createOK = false;
		try {
			createOK = outputFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return -2;
		}
		
		// An existing file is not overwritten.
		if( !createOK)
			return -6;
		
		try {
			// ImageIO.write returns false when no writer handles the format; the new file is then
			// deleted and -1 returned.
			boolean writeOK = ImageIO.write( img, format, outputFile );
		    if( writeOK)
		    	retCode = 0;
		    else
		    {
		    	deleteFile(filename);
		    }
				
		} catch (IOException e) {
			deleteFile(filename);
			
			e.printStackTrace();
			retCode = -2;
		}

		return retCode;
	}
	
	public long getFileSize( String filename)
	{
		File f = new File( filename);
		
		// -10 for a missing path or one that is not a regular file.
		if(!f.exists() || !f.isFile())
			return -10L;
		else
			return f.length();
	}
	
	public long getDirectorySize(String dirname)
	{
		File dir = new File( dirname);
		
		if(!dir.exists() || !dir.isDirectory())
			return -10L;
		else
			return getDirectorySize(dir);
	}
	
	/**
	 * Adds file lengths recursively; a listFiles result of null counts as zero bytes.
	 */
	private long getDirectorySize(File dir) {
	    long length = 0;
	    
	    File[] contents = dir.listFiles();
	    
	    if( contents != null )
	    {
		    for (File f : contents) {
		        if (f.isFile()) {
		            length += f.length();
		        } else {
		            length += getDirectorySize(f);
		        }
		    }
	    }
	    
	    
	    return length;
	}

	@Override
	public double getVolumeUsableSpace(String path, int unit) {

		File dir = new File(path);
        
		if(!dir.exists() || !dir.isDirectory())
			return -10.0;
		
		// unit is an exponent of 1024, from 0 for bytes to 4.
		if (!(unit >= 0 && unit <= 4))
			return WRONG_INPUT_FORMAT;
		
		// getUsableSpace counts the bytes available to this virtual machine on the volume.
		long s = dir.getUsableSpace();
		
		// For example, unit 2 divides by 2^20 = 1048576, so 5242880 bytes give 5.0, and double
		// division keeps fractions.
		double f = s / Math.pow(2, 10 * unit);
		
		return f;
	}

	@Override
	public double getVolumeTotalSpace(String path, int unit) {
		
		File dir = new File(path);
        
		if(!dir.exists() || !dir.isDirectory())
			return -10.0;
		
		if (!(unit >= 0 && unit <= 4))
			return WRONG_INPUT_FORMAT;
		
		long s = dir.getTotalSpace();
		
		double f = s / Math.pow(2, 10 * unit);
		
		return f;
		
	}
	
	@Override
	public double getVolumeFreeSpace(String path, int unit) {
		
		File dir = new File(path);
        
		if(!dir.exists() || !dir.isDirectory())
			return -10.0;
		
		if (!(unit >= 0 && unit <= 4))
			return WRONG_INPUT_FORMAT;
		
		// getFreeSpace counts unallocated bytes and can exceed the usable space.
		long s = dir.getFreeSpace();
		
		double f = s / Math.pow(2, 10 * unit);

		return f;
	}
}
