/*
 * Empty recording slot type for this camera family; it carries no data.
 */
package alleRa;

import sydeDor.CameraWorkerRecordingSlot;

public class AlleRaRecordingSlot implements CameraWorkerRecordingSlot{

}
