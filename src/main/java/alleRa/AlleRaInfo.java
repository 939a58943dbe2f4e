/*
 * Holds a camera status that is copied from a CameraStatus when the object is built, refreshed
 * from later status reports and turned into text fields. updateInfo only accepts a report whose
 * serial matches the one already held. toStrings sizes its array from getNumberOfFields, so the
 * two must change together.
 */
package alleRa;

import sydeDor.CameraInfo;
import sydeDor.CameraWorkerInterface;

import esa.neliota.external.CameraStatus;
import esa.neliota.utilities.TimePoint;

public class AlleRaInfo extends CameraStatus implements CameraInfo {
	public AlleRaInfo(CameraStatus stat){
		super(stat);
	}
	

	/**
	 * Returns SUCCESS after copying every field when the serials match exactly (compareTo returns
	 * 0, so case matters). Otherwise it returns UNRESOLVED_ERROR and nothing changes. Strings and
	 * the zero-point TimePoint are copied into new objects rather than shared.
	 */
	public int updateInfo(CameraStatus status){
		if ( status.serial.compareTo(this.serial)==0 ){
			
			this.serial=new String(status.serial);
			this.filterID = new String(status.filterID);
			this.width=status.width;
			this.height=status.height;
			this.pixelEncoding=status.pixelEncoding;
			this.binning = status.binning; 
			this.imageSizeBytes = status.imageSizeBytes;
			this.exposureTime = status.exposureTime;
			this.frameRate = status.frameRate;
			this.temperature=status.temperature;
			this.metadataEnabled = status.metadataEnabled;
			this.timestampEnabled = status.timestampEnabled;
			this.timestampZeroPoint = new TimePoint( status.timestampZeroPoint);
			this.isAcquiring=status.isAcquiring;
		
			
			return CameraWorkerInterface.SUCCESS;
		}		
			return CameraWorkerInterface.UNRESOLVED_ERROR;
	}


	/**
	 * Entries are serial, filter, width, height, encoding, binning, image bytes, exposure, frame
	 * rate, temperature, the two enable flags, zero point and the acquiring flag, which makes 14.
	 */
	@Override
	public String[] toStrings() {
		String strings[] = new String[this.getNumberOfFields()];
		strings[0] = new String(this.serial);
		strings[1] = new String( this.filterID);
		strings[2] = Integer.toString( this.width);
		strings[3] = Integer.toString( this.height);
		strings[4] = Integer.toString( this.pixelEncoding );
		strings[5] = Integer.toString( this.binning);
		strings[6] = Integer.toString( this.imageSizeBytes); 
		strings[7] = Double.toString( this.exposureTime );
		strings[8] = Double.toString( this.frameRate );
		strings[9] = Double.toString( this.temperature);
		strings[10] = Boolean.toString(  this.metadataEnabled );
		strings[11] = Boolean.toString( this.timestampEnabled );
		strings[12] = this.timestampZeroPoint.toString();
		strings[13] = Boolean.toString( this.isAcquiring );
		return strings;
	}

	/* (non-Javadoc)
	 * @see sydeDor.CameraInfo#getNumberOfFields()
	 */
	@Override
	public int getNumberOfFields() {
		// Must equal the highest index written in toStrings plus one, or toStrings overruns its
		// array.
		return 14;
	}
}
