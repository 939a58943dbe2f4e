package sydeDor;

/**
 * 
 *  Defining a specific acquisition slot-type for the CameraWorkerInterface.
 *  
 *  For example. Having as attribute an Acquisition Slot, a CameraWorkerInterface can 
 *  perform the executeSlot(slot) function. 
 */
public interface CameraWorkerAcquisitionSlot {

	
}
