package modules;

import calmeZo.DateTime;
import calmeZo.Metadata;

import esa.neliota.external.AndorFrameHeader;
import esa.neliota.external.MetInfo;
import esa.neliota.external.MultiLogger;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.OdStoIF;
import esa.neliota.external.RecordingProperties;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.Formatter;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimePoint;

import gui.KryoneriGuiConverterProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class FitsConverter {

    // -------------------------------------------
    //
    // ATTRIBUTES
    //
    // -------------------------------------------
    // input chunk filename or input directory containing chunks
    // (depends on 'convertChunk' flag)
    private String inputChunk;
    private String inputDirectory;
    // target directory, the input directory if empty and the user confirms
    private String outputDir;
    // fits filename prefix, <chunk_filename> if empty
    private String outputFilePrefix;

    private String execDirPath;

    /**
     * True after setInputChunk, false after setInputDirectory. The last setter called wins.
     */
    private boolean convertChunk;
    private boolean directOutputToInput;

    private static String metadataFilename = "acquisitionmetadata.ini"; // Needed by the ANDOR SOLIS camera.

    private static String spoolFilename = "Spooled files.sifx";

    private static String propertiesFilename = "properties.txt";

    private static String spoolExecName = "AndorSifReader.exe";

    private static String converterPropertiesFilename = "converter.properties"; // ExecDirPath: directory of the spool reader.

    /**
     * Both conversion paths read into this shared field, as they do with timestamp. One instance
     * should therefore run only one conversion at a time.
     */
    int[] frame;

    /**
     * Passed to the frame reader when it is opened.
     */
    int maxInputMemory = 512;

    TimePoint timestamp;

    // 	input objects for Andor Zyla
    private static String rawExtension = ".dat";

    private static String propExtension = ".properties";

    private MultiLogger logger;

    private OdStoIF storage;

    private ArrayList<String> chunks;

    private ArrayList<String> neliotaChunks;

    /**
     * Applied to the frame reader only for single-chunk conversion.
     */
    private boolean reverse;

    /**
     * Set to true when a chunk conversion starts and to false when its loop ends.
     */
    private boolean isConverting;

    public FitsConverter(MultiLogger log) {
        this.logger = log;
        this.storage = new OdStoIF();
    }

    public FitsConverter(String input, String outputDir, boolean isChunk, MultiLogger log) {
        // The copy throws NullPointerException if outputDir or input is null, as the setters below
        // do for a null argument.
        this.outputDir = new String(outputDir);
        if (isChunk) {
            setInputChunk(input);
        } else {
            setInputDirectory(input);
        }
        this.logger = log;
        this.storage = new OdStoIF();
    }

    public void assignLogger(MultiLogger log) {
        this.logger = log;
    }

    public void logMessage(String message) {
        if (this.logger != null) {
            this.logger.logMessage(message);
        }
    }

    public void setInputChunk(String input) {
        this.inputChunk = new String(input);
        this.convertChunk = true;
    }

    public void setInputDirectory(String input) {
        this.inputDirectory = new String(input);
        this.convertChunk = false;
    }

    public void setOutputDirectory(String output) {
        this.outputDir = new String(output);
    }

    public void setFilenamePrefix(String prefix) {
        this.outputFilePrefix = new String(prefix);
    }

    /**
     * @return 'true' if the input_chunk filename is not null and its length
     * is not equal to 0, 'false' otherwise.
     */
    private boolean checkInputChunk() {
        if ((inputChunk == null) || (inputChunk.length() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * @return 'true' if the input_dir filename is not null and its length is
     * not equal to 0, 'false' otherwise.
     */
    private boolean checkInputDirectory() {
        if ((inputDirectory == null) || (inputDirectory.length() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * @return 'true' if the output_dir filename is not null and its length is
     * not equal to 0, 'false' otherwise.
     */
    private boolean checkOutputDirectory() {
        if ((outputDir == null) || (outputDir.length() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * @return the same prefix if not empty, else the prefix will be set to the
     * chunk filename.
     */
    private String checkFilePrefix(String prefix, String inputFile) {
        // Only a null or empty prefix is replaced, with the chunk file name without extension.
        if ((prefix == null) || (prefix.length() == 0)) {
            prefix = storage.getNameNoExtension(inputFile);
            logMessage("Setting prefix to " + prefix);
        }
        return prefix;
    } //end checkFilePrefix

    public void setReverseReading(boolean useRev) {
        this.reverse = useRev;
    }

    /**
     * Inputs are checked and the dialog is shown on the calling thread. The conversion itself runs
     * on a new thread, so this method returns at once and the result codes are discarded.
     */
    public void convert() {
        directOutputToInput = false;

        // Passes if either input is set. The convertChunk flag, set by whichever input setter ran
        // last, decides which path runs.
        if (!(checkInputChunk() || checkInputDirectory())) {
            logMessage("Input was not specified.");
            return;
        }
        if (!checkOutputDirectory()) {
            // With no output directory, the user must confirm writing next to the input. Otherwise
            // nothing is converted.
            boolean ans = NeliotaGUI.isConfirmed("Select output", "No output was selected. Write output files to the input directory?");
            if (ans) {
                directOutputToInput = true;
                // For a single chunk the output goes to the chunk's parent directory; for a
                // directory, to that directory itself.
                if (convertChunk) {
                    outputDir = storage.getParentDirectory(inputChunk);
                } else {
                    this.outputDir = new String(this.inputDirectory);
                }
            } else {
                logMessage("No output was specified.");
                return;
            }
        }
        Thread convertThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (convertChunk) {
                    convertChunk(inputChunk, outputDir, outputFilePrefix);
                } else {
                    convertSolisFiles(inputDirectory, outputDir, outputFilePrefix);
                }
            }
        });
        convertThread.start();
    } //end convert

    /**
     * Depackages the specified .dat file to FITS files.
     *
     * The reverse vertical reading direction used for the chunk is the one
     * set with 'setReverseReading()'.
     *
     * @return (int) If the process completed without errors, this function
     * returns 0. Otherwise it returns -1.
     */
    public int convertChunk(String chunkName, String outputDir, String prefix) {

        prefix = checkFilePrefix(prefix, chunkName);

        logMessage("Converting .dat file... Input name : " + chunkName + " Output directory : " + outputDir + " Prefix : " + prefix);

        // The recording properties are expected beside the chunk, under the same name with ".dat"
        // replaced by ".properties". Every occurrence of ".dat" in the path is replaced.
        String propertyFilename = new String(chunkName);
        propertyFilename = propertyFilename.replace(rawExtension, propExtension);

        // A separate reader instance is used for frames, while the telescope and meteo files are
        // loaded through the shared storage field.
        OdStoIF sto = new OdStoIF();

        int loadPropsOK = sto.loadRecordingProperties(propertyFilename);
        if (loadPropsOK != 0) {
            logMessage("Could not load property file " + propertyFilename + " : " + sto.getMessage());
            return -1;
        }
        RecordingProperties props = sto.getRecordingProperties();
        // Telescope, meteo and observation files are optional. Each loader returns null when its
        // file is missing or bad, and conversion proceeds with the null.
        String inputDir = storage.getParentDirectory(chunkName);
        TelescopeCoords coords = loadTelescopeCoords(inputDir);
        MetInfo info = loadMeteoInfo(inputDir);
        Properties obs = loadObservationProperties(inputDir);
        return convertAndorZylaFrames(sto, chunkName, props, outputDir, prefix, coords, info, obs);
    } //end convertChunk

    private TelescopeCoords loadTelescopeCoords(String inputDir) {
        String filename = inputDir + "/" + "tel_position.properties";
        TelescopeCoords c = null;
        int load = storage.loadTelescopeCoords(filename);
        if (load == 0) {
            return storage.getTelescopeCoords();
        } else if (load == -1) {
            logMessage("Unresolved error while loading property file " + filename);
        } else if (load == -4) {
            logMessage("Invalid property format in file " + filename);
        } else if (load == -2) {
            logMessage("IO Exception while loading property file " + filename);
        } else if (load == -3) {
            logMessage("Property file " + filename + " was not found.");
        }
        // Any unlisted code also returns null, without a message.
        return null;
    } //end loadTelescopeCoords

    private MetInfo loadMeteoInfo(String inputDir) {
        String filename = inputDir + "/" + "met_info.properties";
        MetInfo m = null;
        int loadOK = storage.loadMeteoInfo(filename);
        if (loadOK == 0) {
            return storage.getMeteoInfo();
        } else if (loadOK == -1) {
            logMessage("Unresolved error while loading property file " + filename);
        } else if (loadOK == -4) {
            logMessage("Invalid property format in file " + filename);
        } else if (loadOK == -2) {
            logMessage("IO Exception while loading property file " + filename);
        } else if (loadOK == -3) {
            logMessage("Property file " + filename + " was not found.");
        }
        return null;
    } //end loadMeteoInfo

    private Properties loadObservationProperties(String inputDir) {
        String filename = inputDir + "/" + "obs_info.properties";

        Properties p = null;
        InputStream input = null;

        try {
            // Read property file
            input = new FileInputStream(filename);
            // load properties
            p = new Properties();
            // If loading fails partway, p is already created, so a partially filled object is
            // returned instead of null.
            p.load(input);

        } catch (FileNotFoundException e) {
            logMessage("The observation property file " + filename + " was not found.");
        } catch (IOException e) {
            logMessage("The observation properties could not be loaded properly from file " + filename);
        } catch (Exception e) {
            logMessage("Exception while loading observation properties from file " + filename + " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e));
        }

        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                logMessage("Warning : could not close file " + filename + " properly.");
            }
        }
        // Null only when the file could not be opened.
        return p;
    } //end loadObservationProperties

    /**
     * Reads all frames of the given Andor Zyla chunk and writes each one to a
     * FITS file.
     */
    private int convertAndorZylaFrames(OdStoIF storage, String chunkFilename, RecordingProperties props, String outputDirectory, String prefix,
            TelescopeCoords coords, MetInfo info, Properties obsProps) {

        // Get RecordingProperties field values
        int bufferSize = props.ImageSizeBytes;
        int w = props.AOIWidth;
        int h = props.AOIHeight;

        frame = new int[w * h];

        // Get the chunk zero timepoint
        String[] resolveDateR = props.CameraZeroPoint.split(" ");
        // CameraZeroPoint must be a date using "/" and a time using ":", separated by a single
        // space. A value without the space throws here.
        FullDate zeroPointDate = new FullDate(resolveDateR[0], "/");
        FullTime zeroPointTime = new FullTime(resolveDateR[1], ":");
        TimePoint zeroTimepoint = new TimePoint(zeroPointDate, zeroPointTime);

        // Init storage reader
        int openStorage = storage.OpenFramesReader(chunkFilename, bufferSize, w * h, maxInputMemory);
        // The reader is not closed for -11 or -3. It is closed for -2 and for unresolved codes.
        if ((openStorage == -11)) {
            logMessage("Warning: the chunk has not been loaded properly.");
            return -1;
        } else if ((openStorage == -3)) {
            logMessage("The file " + chunkFilename + " was not found.");
            return -1;
        } else if (openStorage == -2) {
            logMessage("IOException while loading frames from file " + chunkFilename);
            storage.CloseFramesReader();
            return -1;
        } else if (openStorage != 0 && openStorage != -10) {
            logMessage("Unresolved error while loading frames from file " + chunkFilename + ". Error code = " + openStorage);
            storage.CloseFramesReader();
            return -1;
        }

        // Set reversing mode and frame buffer size
        storage.setReverseVerticalReadDirection(reverse);
        // Reading direction and buffer size are set after opening and before the first frame is
        // read.
        storage.setImageBufferSize(bufferSize);

        // Init frame buffer
        frame = new int[w * h];

        // Init flags
        int i = 0;
        int nSuccess = 0;
        boolean stillReading = true;

        boolean loadSuccess = false;

        String basename = prefix;

        // Init metatadata and progress object
        Metadata metadata = new Metadata();
        metadata.width = props.AOIWidth;
        metadata.height = props.AOIHeight;
        metadata.imageSizeBytes = props.ImageSizeBytes;
        metadata.bytesPerPixel = 2;
        // The frame count is used only to size the progress display.
        int nFrames = storage.getNumberOfFrames(chunkFilename);
        KryoneriGuiConverterProgress progress = new KryoneriGuiConverterProgress(nFrames);

        // Init isConverting
        isConverting = true;

        // The loop ends only on a read result other than 0. A failed FITS write does not stop it.
        while (stillReading && isConverting) {
            int loadOK = readNextFrame(storage, props.TimeStampClockFrequency, zeroTimepoint);
            // readNextFrame fills the frame and timestamp fields that the write below uses.
            if (loadOK == 0) {
                i++;
                // Save to FITS
                String fitsFilename = outputDirectory + "/" + basename + "_" + zeropadInteger(i, 5) + ".fits";
                int wroteOK = saveAndorToFits(frame, fitsFilename, timestamp, props, coords, info, obsProps);
                if (wroteOK == 0) {
                    nSuccess++;
                    progress.update();
                    logMessage("Wrote " + nSuccess + " frames to FITS files.");
                } else {
                    // The error is reported and the loop continues with the next frame.
                    String mess = "Error writing frame no " + i + " to FITS file.";
                    progress.displayError(mess);
                    logMessage(mess);
                }
            } else if (loadOK == -10) {
                // This is the normal end of the chunk, and the result is success.
                logMessage("Reached the end of file.");
                storage.CloseFramesReader();
                stillReading = false;
                isConverting = false;
                loadSuccess = true;
                progress.displaySuccessfulTermination();
            } else if (loadOK == -11) {
                // An abrupt end of file still counts as success, so frames read before it are kept
                // and 0 is returned.
                String message = "Warning: abrupt EOF while reading frames from file " + chunkFilename;
                try {
                    storage.CloseFramesReader();
                } catch (Exception e) {
                    e.printStackTrace();
                    message += " ; Could not close file.";
                }
                storage.CloseFramesReader();
                stillReading = false;
                isConverting = false;
                progress.displayError("Abrupt EOF indication");
                logMessage(message);
                loadSuccess = true;
            } else {
                // Any other code stops the loop and makes the method return -1. Files already
                // written remain.
                String mess = "ERROR : " + storage.getCodeStr(loadOK);
                progress.displayError(mess);
                logMessage(mess);
                storage.CloseFramesReader();
                stillReading = false;
                isConverting = false;
            }
        } //end file processing loop

        if (!loadSuccess) {
            return -1;
        }

        logMessage("Wrote " + nSuccess + " frames to FITS files. Done!");
        return 0;
    } //end convertAndorZylaFrames

    /**
     * Pads with zeros to at least ndigits: 42 with 5 gives "00042". Values above 99999 get more
     * digits; they are not truncated.
     */
    private String zeropadInteger(int i, int ndigits) {
        String f = "%0" + ndigits + "d";
        return String.format(f, i);
    }

    /**
     * Reads the next frame from the Andor Zyla chunk and computes its
     * timestamp. The method assumes that the chunk is at the correct position
     * to be read.
     *
     * @return (int) If the reading was successful, the function will return
     * 0. Otherwise, it will return the code returned by the storage.
     */
    private int readNextFrame(OdStoIF sto, double freq, TimePoint zero) {
        int retCode = sto.ReadFrame(frame);
        if (retCode == 0) {
            // The last argument is always 0 on this path.
            timestamp = getTimeStamp(sto, freq, zero, 0);
        } else if (retCode != -10) {
            logMessage("Error while reading a frame from the chunk. The storage returned code " + retCode + " : " + sto.getMessage());
        }
        return retCode;
    } //end readNextFrame

    private TimePoint getTimeStamp(OdStoIF sto, double timestampFreq, TimePoint timestampZeroPoint, long timestampZero) {
        TimePoint timestamp = null;
        // Without a valid header the timestamp is null, and that null is passed on to the FITS
        // header step.
        if (sto.hasValidHeader()) {
            timestamp = sto.convertTimestampToDateTime(timestampFreq, timestampZeroPoint, timestampZero);
        }
        return timestamp;
    } //end getTimeStamp

    /**
     * Saves the specified frame with the given settings to a FITS file.
     *
     * @param frame (int[]) The frame with the pixel values.
     * @param filename (String) The FITS file to be written.
     * @param timestamp (TimePoint) The timestamp of the frame.
     * @param props (RecordingProperties) The properties with the observation
     * settings.
     * @param coords (TelescopeCoords) The coordinates of the observation.
     * @param info (MetInfo) The meteo conditions.
     * @param obs (Properties) The observation properties, may be null.
     * @return (int) The error code. Please look at the error codes of
     * {@link Formatter}.
     */
    private int saveAndorToFits(int[] frame, String filename, TimePoint timestamp, RecordingProperties props, TelescopeCoords coords, MetInfo info,
            Properties obs) {

        // A new formatter is created per file, so no header fields carry over between frames.
        Formatter formatter = new Formatter();

        // Each step below returns -1 on its first failure, before any file is written.
        int ok = formatter.createNewFitsStructure(true, props.AOIWidth, props.AOIHeight, frame);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        ok = formatter.addObervationTimestamp(timestamp);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        ok = formatter.addTelescopeFields(1);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        ok = formatter.addTelescopePositionFields(coords);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        ok = formatter.addCameraFields(props.ExposureTime, props.FrameRate, RecordingProperties.getBinningValue(props.binning_optionIndex),
                props.PixelEncoding_optionIndex, props.shutter_optionIndex, props.readoutRate_optionIndex, props.temperature, props.filter);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        ok = formatter.addMeteoInfo(info);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        // Observation keywords are added only when the file was loaded. Missing keys become empty
        // strings.
        if (obs != null) {
            String object = obs.getProperty("OBJECT", "");
            String obsType = obs.getProperty("OBSTYPE", "");
            String observer = obs.getProperty("OBSERVER", "");
            String operator = obs.getProperty("OPERATOR", "");

            ok = formatter.addObservationInfo(object, obsType, observer, operator);
            if (ok != 0) {
                logMessage(formatter.getMessage());
                return -1;
            }
        }

        // The creation timestamp is added last, just before export.
        ok = formatter.addFileCreationTimestamp();
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        // The export code is returned unchanged, with 0 meaning the file was written.
        return formatter.exportToFitsFile(filename);
    } //end saveAndorToFits

// --------------------------------------------
//
//				ANDOR SOLIS
//
// --------------------------------------------
    /**
     * Converts the ANDOR SOLIS files into FITS images.
     *
     * @param inputDir (String) The input directory to be read. The method does
     * not read the subdirectories of the given input.
     * @param outputDir (String) The output directory where the FITS images must
     * be created. It can be the same with the input.
     * @param prefix (String) The prefix used for the filenames.
     * @return (int) 0 if the frames were converted, -1 otherwise.
     */
    public int convertSolisFiles(String inputDir, String outputDir, String prefix) {
        // Read all chunks
        chunks = listChunks(inputDir);
        // A null list aborts the run before any output is written.
        if (chunks == null) {
            //something went wrong reading the chunks
            return -1;
        }

        // Load the metadata
        Metadata metadata = loadMetadata(inputDir);
        if (metadata == null) {
            //could not load the metadata, cannot proceed
            return -1;
        }

        logMessage("Getting properties from Spooled files...");
        // Load date & time from the spooled files
        Properties acqProps = parseDateTimeFromSpooled(inputDir);
        // A null result here only means that DATE-OBS is omitted. Conversion continues.
        String dateTimeStr = formatDateTime(acqProps);

        // Load the frames
        logMessage("Loading frames & creating FITS...");
        // Start converting the file contents
        int loaded = loadFrames(inputDir, outputDir, prefix, metadata, dateTimeStr, acqProps);
        return loaded;
    } //end convertSolisFiles

    private ArrayList<String> listChunks(String inputDir) {
        return storage.GetContentsByExtension(inputDir, rawExtension);
    } //end listChunks

    /**
     * Loads the camera parameters from the metadata file.
     *
     * @param inputDir (String) The directory where the camera metadata file is
     * saved.
     * @return (Metadata) The metadata with the camera parameters. If metadata
     * cannot be retrieved, it returns null.
     */
    private Metadata loadMetadata(String inputDir) {

        // Construct file path
        String metFilename = new String(inputDir + "/" + metadataFilename);

        // Init metatdata filename object
        File metadataFile = new File(metFilename);
        // Returns null on any failure, and convertSolisFiles then stops before any frame is read.
        if (!metadataFile.exists()) {
            logMessage("Could not find metadata file:\n" + metFilename);
            return null;
        }

        // Configure properties
        Properties props = null;
        InputStream input = null;

        Metadata metadata = null;

        try {
            // Read property file
            input = new FileInputStream(metadataFile);
            // load properties
            props = new Properties();
            props.load(input);

            // Get the camera parameters from the metadata
            int width = Integer.parseInt(props.getProperty("AOIWidth", "0"));
            int height = Integer.parseInt(props.getProperty("AOIHeight", "0"));
            String pixelEncoding = props.getProperty("PixelEncoding", "");
            int imageSizeBytes = Integer.parseInt(props.getProperty("ImageSizeBytes", "0"));
            int imgPerFile = Integer.parseInt(props.getProperty("ImagesPerFile", "0"));

            // Initialize the metadata object
            if (width > 0 && height > 0 && imageSizeBytes > 0 && imgPerFile > 0 && pixelEncoding.equalsIgnoreCase("Mono16")) {
                // Reached only when all four counts are positive and the encoding is Mono16,
                // ignoring case. Missing keys default to "0" and so fail this check instead of
                // throwing.
                metadata = new Metadata();
                metadata.width = width;
                metadata.height = height;
                metadata.imageSizeBytes = imageSizeBytes;
                metadata.imgPerFile = imgPerFile;
                metadata.bytesPerPixel = 2;
            } else {
                logMessage("The parameters loaded are not correct");
            }
        } catch (FileNotFoundException e) {
            logMessage("Could not find metadata file:\n" + metFilename);
        } catch (IOException e) {
            logMessage("IO Exception while loading properties.");
        } catch (NumberFormatException nfe) {
            logMessage("Could not parse the numerical values from the metadata file.");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return metadata;
    } //end loadMetadata

    /**
     * Parses the Spooled files and extracts the date and time of the file. The
     * date and time is stored in a temporary properties file, which is read and
     * returned.
     *
     * @return (Properties) The properties containing the date and time string
     * from the .sifx file. Else it returns null.
     */
    private Properties parseDateTimeFromSpooled(String inputDir) {
        // Get spooled file path
        String spoolName = new String(inputDir + "/" + spoolFilename);
        // Without the spooled file, or if any later step fails, null is returned and frames are
        // written without DATE-OBS.
        File spoolFile = new File(spoolName);
        if (!spoolFile.exists()) {
            logMessage("Could not find spooled file:\n" + spoolName);
            return null;
        }
        // Get the directory of the spool reader from the converter properties.
        Properties convProps = new Properties();
        InputStream convInput = null;
        try {
            convInput = new FileInputStream(SystemProperties.getSystemPropertiesPath() + "/" + converterPropertiesFilename);
            convProps.load(convInput);
            convInput.close();
        } catch (IOException e) {
            logMessage("Could not load the converter properties file " + converterPropertiesFilename + ". No date - time will be appended to FITS.");
            return null;
        }
        // A missing key leaves an empty path, so the executable is looked up as "/" +
        // spoolExecName.
        execDirPath = convProps.getProperty("ExecDirPath", "");
        // Construct command.
        String executable = new String(execDirPath + "/" + spoolExecName);
        // Passing an array keeps each path a single argument even when it contains spaces.
        String[] command = {executable, spoolName};

        // Execute command.
        Runtime rt = Runtime.getRuntime();
        try {
            // Launch process.
            Process p = rt.exec(command);
            // Wait for the reader process to terminate and get return value.
            int retVal = p.waitFor();
            // A non-zero exit code is only logged. The output file is still checked and read if
            // present.
            if (retVal != 0) {
                logMessage("Reading the spooled files terminated with error.");
            }

            // Retrieve date & time from the spooler
            String propFilename = new String(inputDir + "/" + propertiesFilename);
            // The reader is expected to write properties.txt into the input directory. Only the
            // file's existence is checked.
            File propFile = new File(propFilename);
            // Check if filename exists.
            if (!propFile.exists()) {
                // Filename not found, the reader execution probably failed in some way.
                logMessage("Properties filename was not produced/found. No date - time will be appended to FITS.");
                return null;
            }

            // Load values into properties.
            Properties acqProps = loadDateTimeStr(propFile);
            return acqProps;

        } catch (IOException e) {
            e.printStackTrace();
            logMessage("IOException while reading the spooled files.");
            return null;
        } catch (Exception e) {
            logMessage("Could not read the spooled files.");
            e.printStackTrace();
            return null;
        }

    } //end parseDateTimeFromSpooled

    /**
     * Loads the date - time string from the given properties file.
     *
     * @param f (File) The properties file.
     * @return (Properties) The properties from the given file. The method
     * returns null if properties where not loaded properly.
     */
    private Properties loadDateTimeStr(File f) {
        Properties props = new Properties();
        InputStream input = null;
        try {
            // Read property file.
            input = new FileInputStream(f);

            // Load properties.
            props.load(input);

        } catch (IOException e) {
            e.printStackTrace();
            logMessage("Could not the properties from the spooled files.");
            return null;
        }
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    } //end loadDateTimeStr

    /**
     * Checks if the property values follow a specific format, otherwise
     * reformats the values.
     *
     * @param props (Properties) The properties to be checked.
     * @return (String) The properties in a format convenient for FITS. Null if
     * no date - time is available.
     */
    private static String formatDateTime(Properties props) {
        if (props == null) {
            return null;
        }
        // The DateTime.DateTimeProperty key is the only value used from the spooled output.
        String originalStr = props.getProperty(DateTime.DateTimeProperty);
        DateTime dt = DateTime.parseDateTimeFromStr(originalStr);
        // If parsing fails, the raw string is still used so that some date ends up in the header.
        if (dt == null) {
            //could not reformat, script output might have changed, try to
            // append the string anyway
            return originalStr;
        }
        return dt.toString();
    } //end formatDateTime

    /**
     * Reads the frames of all chunks and writes each one to a FITS file.
     *
     * @param inputDir (String) The directory to read images from.
     * @param outputDir (String) The directory to save FITS images to.
     * @param prefix (String) The basename to add in front of the file number.
     * @param metadata (Metadata) The parameters from the metadata file of the
     * camera.
     * @param dateTimeStr (String) The date & time string of the file to append
     * to each FITS header.
     * @param additionalProps (Properties) Additional properties to be appended
     * to each FITS header.
     * @return (int) 0 if the frames were extracted to FITS successfully, -1
     * otherwise.
     */
    private int loadFrames(String inputDir, String outputDir, String prefix, Metadata metadata, String dateTimeStr, Properties additionalProps) {
        // Init current chunk
        int currentChunk = 0;

        // Init chunk to be read
        FileInputStream input = openChunk(inputDir + "/" + chunks.get(currentChunk));
        // The first chunk is opened before the loop. Later chunks are opened when the previous one
        // returns 1.
        if (input == null) {
            return -1;
        }

        // Get the parameters from metadata.
        int w = metadata.width;
        int h = metadata.height;
        int bpp = 2;
        int nPixels = w * h;
        // A single buffer of one frame's size on disk is reused for every frame. imageSizeBytes
        // must include the 40-byte footer on top of 2 * width * height pixel bytes.
        byte[] sourceBuffer = new byte[metadata.imageSizeBytes];

        // Init flags.
        boolean loadSuccess = true;
        boolean stillReading = true;
        int nSuccess = 0;

        // Build the prefix
        //the user-defined name
        String basename = prefix;
        // An empty prefix becomes "frame" on this path, whereas a single chunk falls back to its
        // own file name.
        if (basename == null || basename.length() == 0) {
            basename = "frame";
        }

        // Init running counter for frames read.
        int i = 0;

        // Start reading chunks until the end of file.
        while (stillReading) {
            // Try to read next frame
            int loadOK = readNextFrame(input, nPixels, sourceBuffer);
            // A value of 1 closes the current chunk and opens the next one in list order. The
            // frame counter keeps running across chunks, so file names stay unique over the whole
            // directory.
            if (loadOK == 1) {
                // Close current chunk

                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                input = null;

                // Open the next chunk
                currentChunk++;

                // Check if there are no more chunks to read
                if (currentChunk < chunks.size()) {
                    // Open the next file
                    String chunkName = inputDir + "/" + chunks.get(currentChunk);
                    // A chunk that cannot be opened ends the whole run with failure. Files already
                    // written are kept.
                    input = openChunk(chunkName);
                    if (input == null) {
                        //something has gone wrong, abort
                        stillReading = false;
                        loadSuccess = false;
                        logMessage("Error opening chunk " + chunkName);
                    }
                } else {
                    // There are no more frames to read
                    stillReading = false;
                }
            } else if (loadOK == -1) {
                // A read error aborts the run and returns -1.
                stillReading = false;
                loadSuccess = false;
                logMessage("Error loading frame no " + i);
            } else if (loadOK == -2) {
                // A frame with a bad header is skipped without stopping the loop. The counter is
                // not advanced, so the next good frame takes the next number.
                logMessage("Error loading frame no " + i + " : Header information is not correct.");
            } else if (loadOK == 0) {
                // Create the output FITS filename for the frame and write it to FITS
                i++;
                String fitsFilename = outputDir + "/" + basename + "_" + zeropadInteger(i, 5) + ".fits";
                // A failed write is only logged. The loop continues and the result still counts as
                // success if reading finished.
                int wroteOK = saveSolisToFits(frame, metadata, dateTimeStr, additionalProps, fitsFilename);
                // If the frame was written successfully, update progress
                if (wroteOK == 0) {
                    nSuccess++;
                    logMessage("Wrote " + nSuccess + " frames to FITS files.");
                } else {
                    logMessage("Error writing frame no " + i + " to FITS file.");
                }
            }
        } // rof chunks.

        // Return if the files were read successfully or not.
        if (loadSuccess) {
            logMessage("Wrote " + nSuccess + " frames to FITS files. Done!");
            return 0;
        } else {
            return -1;
        }
    } //end loadFrames

    /**
     * Saves the specified frame to a FITS file with the given parameters.
     *
     * @param frame (int[]) The frame with the pixel values.
     * @param met (Metadata) The camera parameters.
     * @param dateTimeStr (String) The date and time string of the file.
     * @param additionalProps (Properties) Other properties to be added.
     * @param filename (String) The FITS file to be written.
     * @return (int) Returns the error code. Please see the error codes in
     * {@link Formatter}.
     */
    private int saveSolisToFits(int[] frame, Metadata met, String dateTimeStr, Properties additionalProps, String filename) {

        Formatter formatter = new Formatter();

        int ok = formatter.createNewFitsStructure(true, met.width, met.height, frame);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        ok = formatter.addTelescopeFields(1);
        if (ok != 0) {
            logMessage(formatter.getMessage());
            return -1;
        }

        // DATE-OBS is added only when a date string is available. The result of the insertion is
        // not checked.
        if (dateTimeStr != null) {
            formatter.insertKeyword("DATE-OBS", dateTimeStr, "date and time of the acquisition");
        }

        return formatter.exportToFitsFile(filename);
    } //end saveSolisToFits

    /**
     * Opens a chunk, to be read frame by frame.
     *
     * @param filename (String) The name of the file to be opened.
     * @return (FileInputStream) The object to read the bytes of the file in
     * buffers, null if the file was not found.
     */
    private FileInputStream openChunk(String filename) {
        File chunk = new File(filename);
        FileInputStream is = null;
        try {
            is = new FileInputStream(chunk);
        } catch (FileNotFoundException e) {
            logMessage("The file " + filename + " was not found.");
            e.printStackTrace();
        }
        return is;
    } //end openChunk

    /**
     * Loads a frame from the specified input stream into 'frame'.
     *
     * @param fis (FileInputStream) The input stream to read the bytes from.
     * @param nPixels (int) The number of pixels to be read.
     * @param sourceBuffer (byte[]) The buffer to read the pixel bytes into.
     * @return (int) 0 on success, 1 at the end of the stream, -2 if the frame
     * could not be parsed and -1 on read errors.
     */
    private int readNextFrame(FileInputStream fis, int nPixels, byte[] sourceBuffer) {
        int retCode = 0;
        // The field is cleared first so that a failed read never leaves the previous frame's
        // pixels to be written again.
        frame = null;
        try {
            // This is a single read call. Any count other than the full buffer length is not
            // retried.
            int n = fis.read(sourceBuffer);
            if (n == sourceBuffer.length) {
                frame = parseFrame(nPixels, sourceBuffer);
                if (frame != null) {
                    retCode = 0;
                } else {
                    retCode = -2;
                }
            } else if (n == -1) {
                retCode = 1;
                frame = null;
            } else {
                // A partial trailing frame is dropped and treated like the end of the chunk, so a
                // chunk shorter than one frame yields no images.
                logMessage("Incomplete frame of " + n + " bytes at the end of the chunk.");
                retCode = 1;
                frame = null;
            }
        } catch (IOException e) {
            logMessage("IO Exception while loading from the chunk.");
            // The stream is closed here on a read error. loadFrames then stops, so it never reads
            // from the closed stream.
            try {
                fis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            retCode = -1;
            frame = null;
        }
        return retCode;
    } //end readNextFrame

    private int[] parseFrame(int nPixels, byte[] sourceBuffer) {
        // This is a local array that shadows the field. The caller stores the result in the field,
        // and null means the frame must not be written.
        int[] frame = new int[nPixels];
        // Image frame.
        AndorFrameHeader header = new AndorFrameHeader();

        // Handle reading error.
        try {
            // Read body (16-bit little endian pixels).
            int i;
            for (i = 0; i < nPixels; ++i) {
                // Each pixel is an unsigned 16-bit little-endian value in 0..65535. For example,
                // bytes 0x34 then 0x12 give 0x1234 = 4660. Both bytes are masked with 0xff so that
                // sign extension does not corrupt the high bits.
                frame[i] = (int) ((sourceBuffer[2 * i] & 0xff) | (sourceBuffer[2 * i + 1] & 0xff) << 8);
                if (frame[i] < 0) {
                    System.out.println(i + " : " + frame[i]);
                }
            }

            // After body, read footer.
            int offset = 2 * nPixels;
            // The footer begins right after the 2 * nPixels pixel bytes and takes 40 bytes in this
            // order: CID (4), frame length (4), timestamp (8), CID (4), tick length (4), stride
            // (2), encoding (2), width (2), height (2), CID (4), file info length (4). The buffer
            // must therefore hold at least 2 * nPixels + 40 bytes, or the out-of-bounds handler
            // below returns null.
            int CID_frame = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8 | (sourceBuffer[offset + 2] & 0xff) << 16
                    | (sourceBuffer[offset + 3] & 0xff) << 24);
            offset += 4;
            header.frameLength = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8 | (sourceBuffer[offset + 2] & 0xff) << 16
                    | (sourceBuffer[offset + 3] & 0xff) << 24);
            offset += 4;
            header.timestamp = 0;
            // Builds an 8-byte little-endian value, with byte j shifted left by 8 * j. The shifted
            // bytes never overlap, so += gives the same result as OR. A top byte of 0x80 or more
            // makes the long negative.
            for (int j = 0; j < 8; j++) {
                header.timestamp += ((long) (sourceBuffer[offset + j] & 0xff) << 8 * j);
            }
            offset += 8;
            int CID_timestamp = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8 | (sourceBuffer[offset + 2] & 0xff) << 16 | (sourceBuffer[offset + 3] & 0xff) << 24);
            offset += 4;
            header.tickLength = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8 | (sourceBuffer[offset + 2] & 0xff) << 16
                    | (sourceBuffer[offset + 3] & 0xff) << 24);
            offset += 4;
            header.AOIStride = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8);
            offset += 2;
            // Only the first byte of the 2-byte encoding field is kept, and the offset below still
            // moves past both bytes.
            header.PixelEncoding = sourceBuffer[offset];
            offset += 2;
            header.AOIWidth = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8);
            offset += 2;
            header.AOIHeight = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8);
            offset += 2;
            int CID_fileinfo = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8 | (sourceBuffer[offset + 2] & 0xff) << 16
                    | (sourceBuffer[offset + 3] & 0xff) << 24);
            offset += 4;
            header.fileInfoLength = (int) ((sourceBuffer[offset] & 0xff) | (sourceBuffer[offset + 1] & 0xff) << 8 | (sourceBuffer[offset + 2] & 0xff) << 16
                    | (sourceBuffer[offset + 3] & 0xff) << 24);

            // Verify header intergrety.
            if (CID_frame != 0 || CID_timestamp != 1 || CID_fileinfo != 7) {
                if (CID_frame != 0) {
                    logMessage("Error while parsing frame. The frame CID field is " + CID_frame + " instead of " + 0);
                }
                if (CID_timestamp != 1) {
                    logMessage("Error while parsing frame. The timestamp CID field is " + CID_timestamp + " instead of " + 1);
                }
                if (CID_fileinfo != 7) {
                    logMessage("Error while parsing frame. The file info CID field is " + CID_fileinfo + " instead of " + 7);
                }
                // This only marks the frame as bad. The stride, size and encoding checks below
                // still run, and the null is returned at the end.
                frame = null;
            }
            // The frame is rejected when stride, width, height or file info length is not
            // positive, or when the encoding is not 0. Header width and height are not compared
            // with nPixels.
            if (header.AOIStride <= 0 || header.AOIWidth <= 0 || header.AOIHeight <= 0 || header.PixelEncoding != 0 || header.fileInfoLength <= 0) {
                if (header.AOIStride <= 0) {
                    logMessage("Error while parsing frame. The AOIStride field is " + header.AOIStride);
                }
                if (header.AOIWidth <= 0) {
                    logMessage("Error while parsing frame. The AOIWidth field is " + header.AOIWidth);
                }
                if (header.AOIHeight <= 0) {
                    logMessage("Error while parsing frame. The AOIHeight field is " + header.AOIHeight);
                }
                if (header.PixelEncoding != 0) {
                    logMessage("Error while parsing frame. The PixelEncoding_optionIndex field is " + header.PixelEncoding);
                }
                frame = null;
                return frame;
            }
            return frame;
        } catch (ArrayIndexOutOfBoundsException e) {
            logMessage("Error while reading frame: out of bounds.");
            frame = null;
            e.printStackTrace();
        } catch (Exception e) {
            logMessage("Unknown exception while reading frame.");
            frame = null;
            e.printStackTrace();
        }
        return frame;
    } //end parseFrame

} //end FitsConverter
