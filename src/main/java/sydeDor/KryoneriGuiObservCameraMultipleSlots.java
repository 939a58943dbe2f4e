package sydeDor;

import javax.swing.JPanel;

/**
 * A Panel class for visualizing a camera GUI. 
 */
public class  KryoneriGuiObservCameraMultipleSlots extends JPanel {

}
