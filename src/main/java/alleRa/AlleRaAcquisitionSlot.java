/*
 * Empty acquisition slot type for this camera family; it holds no data.
 */
package alleRa;

import sydeDor.CameraWorkerAcquisitionSlot;

public class AlleRaAcquisitionSlot implements CameraWorkerAcquisitionSlot{

}
