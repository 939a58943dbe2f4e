package sydeDor;

/**
 * 
 *  Defining a specific  recording slot-type for the CameraWorkerInterface.
 */
public interface CameraWorkerRecordingSlot {

}
