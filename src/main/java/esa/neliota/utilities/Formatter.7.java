package esa.neliota.utilities;

import esa.neliota.dataModels.EventRecord;
import esa.neliota.external.MetInfo;
import esa.neliota.external.TelescopeCoords;
import java.io.IOException;
import java.util.ArrayList;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;

public class Formatter {
    
     //for error reporting
    private String message;
    
    //the event record filled from the fits files.
    private EventRecord event;
    
    //fits files to be parsed into the event object
    private Fits fitsR;
    private Fits fitsI;
    
    /*
    these hold a fits file and header that are not part of the event
    object. The images are read from them by loadImagesFromFits.
    */
    private Fits fitsStruct;
    private ImageHDU hduStruct;
    private Header headerStruct;
    
    private int parseHeader(){
        int status = 1;
        ImageHDU hdu = null;
        Header hdr = null;
        Header hdrR = null;
        Header hdrI = null;
        
        // read the header from the R filter fits file
        if(fitsR != null){
            try {
                hdu = (ImageHDU) fitsR.getHDU(0);
                hdr = hdu.getHeader();
                hdrR = hdu.getHeader();
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                // could not load the header from the R filter fits.
                message += "Could not load the header from R filter fits file.\n";
                status = -2;
            }
        }
        
        // the event info is only loaded when the I filter fits file is present
        if(fitsI!=null){
            try {
                hdu = (ImageHDU) fitsI.getHDU(0);
                hdr = hdu.getHeader();
                hdrI = hdu.getHeader();
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                // could not load the header from the I filter fits.
                message += "Could not load the header from I filter fits file.\n";
                status = -2;
            }
            
            // load the header information into the event object.
            try{
                // read the event flags of the R and I files
                if(hdrR != null)
                    event.flagR = hdrR.getBooleanValue("EVENT");
                else
                    event.flagR = false;
                if(hdrI != null)
                    event.flagI = hdrI.getBooleanValue("EVENT");
                else
                    event.flagI = false;
                
                // read the event date and time
                String dateTimeStr = hdr.getStringValue("EVNTTIME");
                TimePoint tp = TimePoint.parseFitsDateTime(dateTimeStr);
                if(tp != null){
                    event.eventDate = new FullDate(tp.date);
                    event.eventTime = new FullTime( tp.time);
                }else{
                    message += "Could not load the event date and time from the header field " + dateTimeStr;
                    return -2;
                }
                
                // read and save the duration and the position of the event
                event.eventDuration = hdr.getDoubleValue("DURATION");
                
                // the header positions have their x and y axes swapped and
                // reversed relative to the event image, so they are mapped here.
                if(hdrR != null){
                    event.setNFramesR(hdrR.getIntValue("NFRAMESR"));
                    event.mean_eventPosR[0]=event.width - hdrR.getDoubleValue("POSY") - 1.0; 
                    event.mean_eventPosR[1]=event.height - hdrR.getDoubleValue("POSX") - 1.0; 
                    ROI roiR = new ROI();
                    roiR.xmax = event.width - hdrR.getIntValue("ROIYMIN") - 1;
                    roiR.xmin = event.width - hdrR.getIntValue("ROIYMAX") - 1;
                    roiR.ymax = event.height - hdrR.getIntValue("ROIXMIN") - 1;
                    roiR.ymin = event.height - hdrR.getIntValue("ROIXMAX") - 1;
                    event.roiR = roiR;
                }else{
                    event.roiR = new ROI(-99, -99, -99, -99);
                    event.mean_eventPosR[0]=-99.0;
                    event.mean_eventPosR[1]=-99.0; 
                }
                if(hdrI != null){
                    event.setNFramesI(hdrI.getIntValue("NFRAMESI"));
                    event.mean_eventPosI[0]=event.width - hdrI.getDoubleValue("POSY") - 1.0; 
                    event.mean_eventPosI[1]=event.height - hdrI.getDoubleValue("POSX") - 1.0;
                    ROI roiI = new ROI();
                    roiI.xmax = event.width - hdrI.getIntValue("ROIYMIN") - 1;
                    roiI.xmin = event.width - hdrI.getIntValue("ROIYMAX") - 1;
                    roiI.ymax = event.height - hdrI.getIntValue("ROIXMIN") - 1;
                    roiI.ymin = event.height - hdrI.getIntValue("ROIXMAX") - 1;
                    event.roiI = roiI;
                }else{
                    event.roiI = new ROI(-99, -99, -99, -99);
                    event.mean_eventPosI[0]=-99.0;
                    event.mean_eventPosI[1]=-99.0; 
                }
                
                // read the number of header frames
                event.nHeadFrames = hdr.getIntValue("NHEADIMG") - 1;
                  
                // read the event magnitude and magnitude uncertainty
                if(hdrR != null){
                    event.Rmagnitude = hdrR.getDoubleValue("RMAG");
                    event.Rmagnitude_err = hdrR.getDoubleValue("ERMAG");
                }
                if(hdrI != null){
                    event.Imagnitude = hdrI.getDoubleValue("IMAG");
                    event.Imagnitude_err = hdrI.getDoubleValue("EIMAG");
                }
                
                // read the name of the star used as reference for light curve
                event.standardStarName = hdr.getStringValue("STSTARID");
                
                // read exposure time
                event.exposureTime = hdr.getDoubleValue("EXPTIME");
                
                // read lunar longitutde and latitude
                event.lunarLong = hdr.getDoubleValue("EVNTLONG");
                event.lunarLat = hdr.getDoubleValue("EVNTLAT");
                
                // read the event classification
                event.operator_class = hdr.getStringValue("OPERCLAS");
                event.software_class = hdr.getStringValue("SWCLASS");
                event.operator_flag = hdr.getBooleanValue("OPERFLAG");
                event.software_flag = hdr.getBooleanValue("SWFLAG");
                
                // read the telescope position info
                event.coords = loadTelescopePosition(hdr);
                
                // read the meteo info
                event.meteoInfo = loadMeteoInfo(hdr);
                
                // done parsing the header
                status = 0;
            }catch(Exception e){
                // unresolved exception
                message += "Unresolved exception while loading event info from header. Stack trace : \n"
                        + ExceptionPrintWriter.printExceptionStackTrace(e);
                status = 1;
            }
            return status;
        }
        
        message += "Could not load header from any fits file.\n";
        return status;
    }
    
    private TelescopeCoords loadTelescopePosition(Header hdr){
        double val;
        TelescopeCoords coords = new TelescopeCoords();
        String sval;
        sval = getHeaderValue(hdr, "AIRMASS");
        if(sval != null){
            try{
                val = Double.parseDouble(sval);
                coords.airmass = val;
            }catch(NumberFormatException ex){
                coords.airmass = -99.99;
            }
        }
        coords.altitude = -99.99;
        coords.azimuth = -99.99;
        coords.DEC = -99.99;
        coords.decRate = -99.99;
        coords.epoch = -99.99;
        coords.HA = -99.99;
        coords.RA = -99.99;
        coords.raRate = -99.99;
        coords.siderealTime = -99.99;
        coords.universalTime = -99.99;
        coords.year = -99.99;
        
        
        return coords;
    }
    
    private MetInfo loadMeteoInfo(Header hdr){
        MetInfo info = new MetInfo();
        info.dateUpd = new FullDate(2000,1,1);
        info.humidity = -99.99;
        info.temperature = -99.99;
        info.timeUpd = new FullTime(0,0,0.0);
        info.windAvgSpeed = -99.99;
        info.windDirection = -99.99;
        info.airPressure = -99.99;
        
        
        return info;
    }
    
    private int loadEventImages(EventRecord event, Fits fits, String filter){
        ImageHDU hdu = null;
        Header hdr = null;
        int [] imgDim = new int[4];
        boolean loadedDimension = false;
        
        if(fits != null){
            try {
                hdu = (ImageHDU) fits.getHDU(0);
                hdr = hdu.getHeader();
                if(hdr != null){
                    imgDim = getImageDimensions( hdr );
                    loadedDimension = checkImageDimensions( imgDim );
                    if(!loadedDimension){
                        // the image dimensions are not valid.
                        message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                        return -2;
                    }
                }else{
                    // could not load the header from the image file.
                    message += "The header in the event fits file could not be loaded.";
                    return -2;
                }
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                // could not load the header from the event fits.
                message += "Could not load the header from event fits file.";
                return -2;
            }
            catch(NullPointerException e){
                // null pointer exception
                message += "Null pointer exception while attempting to load event fits file. Stack trace :\n";
                message += ExceptionPrintWriter.printExceptionStackTrace(e);
                return -1;
            }
        }else{
            // event fits file is null
            message += "The event fits file is null.";
            return -2;
        }
            
        // try loading the images themselves
        if(loadedDimension){
            boolean isUnsignedInt=false;
            if(imgDim[0] == 16){
                isUnsignedInt = true;
            }
            ArrayList<int[]> images = loadImages(fits, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
            if(images.size() == 0){
                //the images could not be read successfully.
                return -5;
            }else{
                // images are loaded successfully, so they are added to the event object
                 if(filter.compareToIgnoreCase("R") == 0)
                     event.eventFramesR = images;
                 else
                     event.eventFramesI = images;
                 return 0;
            }
        }else{
            return 1;
        }
    }
    
    private int loadBackgroundImages(EventRecord event, Fits backFits, String filter){
        ImageHDU hdu = null;
        Header hdr = null;
        int [] imgDim = new int[4];
        boolean loadedDimension = false;
        boolean loadedImages = false;
        
        if(backFits != null){
            try {
                hdu = (ImageHDU) backFits.getHDU(0);
                hdr = hdu.getHeader();
                if(hdr != null){
                    imgDim = getImageDimensions( hdr );
                    loadedDimension = checkImageDimensions( imgDim );
                    if(!loadedDimension){
                        // the image dimensions are not valid.
                        message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                        return -2;
                    }
                }else{
                    // could not load the header from the image file.
                    message += "The header in the background fits file could not be loaded.";
                    return -2;
                }
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                message += "Could not load the header from background fits file.";
                return -2;
            }
            catch(NullPointerException e){
                message += "Null pointer exception while attempting to load background fits file. Stack trace :\n";
                message += ExceptionPrintWriter.printExceptionStackTrace(e);
                return -1;
            }
        }else{
            // background fits file is null
            message += "The background fits file is null.";
            return -2;
        }
            
        // try loading the images themselves
        if(loadedDimension){
            boolean isUnsignedInt=false;
            if(imgDim[0] == 16){
                isUnsignedInt = true;
            }
            ArrayList<int[]> images = loadImages(backFits, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
            if(images.size() == 0){
                //the images could not be read successfully.
                return -5;
            }else{
                // only the first image is kept as background
                 if(filter.compareToIgnoreCase("R") == 0){
                     event.backgroundR = images.get(0);
                 }else{
                     event.backgroundI = images.get(0);
                 }
                 return 0;
            }
        }else{
            return 1;
        }
    }
    
    private int loadDifferenceImages(EventRecord event, Fits diffFits, String filter){
        ImageHDU hdu = null;
        Header hdr = null;
        int [] imgDim = new int[4];
        boolean loadedDimension = false;
        boolean loadedImages = false;
        
        if(diffFits != null){
            try {
                hdu = (ImageHDU) diffFits.getHDU(0);
                hdr = hdu.getHeader();
                if(hdr != null){
                    imgDim = getImageDimensions( hdr );
                    loadedDimension = checkImageDimensions( imgDim );
                    if(!loadedDimension){
                        // the image dimensions are not valid.
                        message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                        return -2;
                    }
                }else{
                    // could not load the header from the image file.
                    message += "The header in the difference fits file could not be loaded.";
                    return -2;
                }
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                message += "Could not load the header from difference fits file.";
                return -2;
            }
            catch(NullPointerException e){
                message += "Null pointer exception while attempting to load difference fits file. Stack trace :\n";
                message += ExceptionPrintWriter.printExceptionStackTrace(e);
                return -1;
            }
        }else{
            // difference fits file is null
            message += "The difference fits file is null.";
            return -2;
        }
            
        // try loading the images themselves
        if(loadedDimension){
            boolean isUnsignedInt=false;
            if(imgDim[0] == 16){
                isUnsignedInt = true;
            }
            ArrayList<int[]> images = loadImages(diffFits, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
            if(images.size() == 0){
                //the images could not be read successfully.
                return -5;
            }else{
                // images are loaded successfully, so they are added to the event object
                 if(filter.compareToIgnoreCase("R") == 0){
                     event.differenceR = images;
                 }
                 else{
                     event.differenceI = images;
                 }
                 return 0;
            }
        }else{
            return 1;
        }
    }
    
    public ArrayList<int[]> loadImagesFromFits(){ 
       int status = 1;
       int [] imgDim = new int[4];
       boolean loadedDimension = false;
       ArrayList<int[]> img= new ArrayList<int[]>();
       
       if(fitsStruct != null && headerStruct != null && hduStruct != null){
         try {
            if(headerStruct != null){
                 imgDim = getImageDimensions( headerStruct );
                 loadedDimension = checkImageDimensions( imgDim );
                 
                 if(!loadedDimension){
                     // the image dimensions are not valid.
                     message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                     img = null;
                     return null;
                    }
                }else{
                     // the header is not available.
                     message += "The header in the event fits file could not be loaded.";
                     img = null;
                     return null;
                }
         }catch(NullPointerException e){
                 // null pointer exception
                 message += "Null pointer exception while attempting to load event fits file. Stack trace :\n";
                 message += ExceptionPrintWriter.printExceptionStackTrace(e);
                 img = null;
                 return null;
         }
       }else{
             // the fits structure is not set
             message += "The event fits file is null.";
             img = null;
             return null;
       }
             
      // try loading the images themselves
      if(loadedDimension){
         boolean isUnsignedInt=false;
         if(imgDim[0] == 16)
             isUnsignedInt = true;              
         img = loadImages_NoRotation(fitsStruct, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
      }     
              
      return img;
  }
    
    public int[] getImageDimensions(Header hdr){
        if(message == null)
            message = "";
        int [] dim = new int[6];
        try{
            dim[0] = hdr.getIntValue("BITPIX");
            int ndim = hdr.getIntValue("NAXIS");
            dim[1] = hdr.getIntValue(createAxisKeyword(2));
            dim[2] = hdr.getIntValue(createAxisKeyword(1));
            if(ndim > 2)
                dim[3] = hdr.getIntValue(createAxisKeyword(3));
            else
                dim[3] = -99;
            dim[4] = hdr.getIntValue("BZERO");
            if(hdr.containsKey("BSCALE"))
                dim[5] = hdr.getIntValue("BSCALE");
            else
                dim[5] = 1;
        }catch(Exception e){
            message = "Exception while reading image dimensions from header. Stack trace :\n";
            message += ExceptionPrintWriter.printExceptionStackTrace(e);
            //-99 is used here to indicate something went wrong while reading the
            // header. the dimensions will be zero if the header could be read 
            // but does not contain these fields.
            dim[0] = -99;
            dim[1] = -99;
            dim[2] = -99;
            dim[3] = -99;
            dim[4] = 0;
            dim[5] = 0;
        }
        return dim;
    }
    
    // the image is loaded only if it has more than zero rows and columns.
    public boolean checkImageDimensions(int[] dim){
        if(dim.length != 6)
            return false;
        else if( (dim[0] <= 0) || (dim[1] <= 0) || (dim[2] <= 0) || (dim[3] == 0) || (dim[3] < -1 && dim[3] != -99))
            return false;
        else
            return true;
    }
    
    public String getImageDimensionsStr(int[] dim){
        String str= "[";
        for(int i=0; i<dim.length-1; i++){
            str = str.concat(String.valueOf(dim[i])).concat(" , ");
        }
        if(dim.length > 0)
            str = str.concat(String.valueOf(dim[dim.length-1]));
        str = str.concat("]");
        return str;
    }

    /**
     * Loads an image as a one dimensional vector in case it is not a sequence of images,
     * or as an array of image vectors if it is a sequence.
     * @param f -> nom.tam.fits.Fits object, containing the image to load.
     * @param isUnsignedInt -> true if the image is an unsigned int type, based on value of BITPIX
     * @param width -> number of pixels in each row
     * @param height -> number of pixels in each column
     * @param nFrames -> number of frames in the sequence. Negative for a single frame
     * @param bzero -> value of BZERO
     * @param bscale -> value of BSCALE
     * @return the list of loaded image vectors
     */
    public ArrayList<int []> loadImages(Fits f, boolean isUnsignedInt, int width, int height, int nFrames, int bzero, int bscale){
        // if Message is null then error reporting messages will not be
        // appended. these are used for logging purposes.
        if(message == null)
            message = "";
        
        if(isUnsignedInt){
            // b pix = 16 corresponds to unsigned int. this requires bzero and bscale.
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadUnsignedIntImage(f, width, height, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadUnsignedIntImageSequence(f, width, height, nFrames, bzero, bscale);
        }
        else{
            // default signed int type
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadSignedIntImage(f, width, height, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadSignedIntImages(f, width, height, nFrames, bzero, bscale);
        }   
    }
    
    public ArrayList<int []> loadImages_NoRotation(Fits f, boolean isUnsignedInt, int width, int height, int nFrames, int bzero, int bscale){
        // if Message is null then error reporting messages will not be
        // appended. these are used for logging purposes.
        if(message == null)
            message = "";
        
        if(isUnsignedInt){
            // b pix = 16 corresponds to unsigned int. this requires bzero and bscale.
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadUnsignedIntImage_NoRotation(f, height, width, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadUnsignedIntImageSequence_NoRotation(f, height, width, nFrames, bzero, bscale);
        }
        else{
            // default signed int type
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadSignedIntImage_NoRotation(f, height, width, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadSignedIntImages_NoRotation(f, height, width, nFrames, bzero, bscale);
        }   
    }
}
