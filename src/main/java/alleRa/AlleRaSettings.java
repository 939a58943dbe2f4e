/*
 * Empty settings class for this camera family, with no fields yet.
 */
package alleRa;

public class AlleRaSettings {

}
