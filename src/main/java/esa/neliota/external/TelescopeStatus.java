package esa.neliota.external;

/**
 * Contains methods for the status of the real telescope
 * 
 */
public class TelescopeStatus {

    /** Telescope is initialized */
    public boolean initialized;

    /**
     * The next is: Status.l.ag Telescope is started up and uses autoguider *
     */
    public boolean guide;

    /** Whether the telescope is tracking! */
    public boolean track;

    /** Goodstate.fun.enable Slew enabled */
    public boolean slewEnabled;

    /** Goodstate.fun.idome Dome not open yet */
    public boolean dome;

    /**
     * Alert.Limit.Alt Object position is getting close to altitude limit
     */
    public boolean limitApproaching;

    /** Alert.Limit.AltLim Object hits altitude limit exactly */
    public boolean finalLimit;

    /** Status.mount.action Telescope is busy slewing */
    public boolean slewing;

    /** Status.ts.setting Telescope is currently slewing to park position */
    public boolean setting;

    /**
     * Trailed spectra: not sensible to take images during slewing
     */
    public boolean trailing;

    /**
     * Third character of toString_StatH.
     */
    public boolean domeMoving;

    /**
     * Fourth character of toString_StatH.
     */
    public boolean domeOK;

    /** Altitude out of range */
    public boolean targetOutOfRange;

    /** Tracking corrections are on */
    public boolean cosdec;

    /** Tracking offsets are zero, should be zero */
    public boolean rateCorr;

    /** Telescope is in a strange mode, do not use! */
    public boolean drives;

    /**
     * First character of toString_StatLH.
     */
    public boolean mirrorDoorsOpen;

    /** Dome is in tracking mode */
    public boolean domeTrackOrFree;

    /** Dome is outside the nominal slot */
    public boolean north, south, east, west;

    /**
     * This information will be needed shortly so don't try to write a parameter into mount.rates or
     * j.offsets!
     */
    public boolean nextObjectActive;

    /** 1 = aux tracking rate set */
    public boolean auxTrackRate;

    /**
     * All flags start false, so a new instance prints 24 zeros.
     */
    public TelescopeStatus() {}

    @Override
    public String toString() {
        // Always 24 characters of '1' or '0', eight per group, in the order of the three methods
        // below. Each position stands for one field, so moving a check shifts the meaning of every
        // later position.
        return (toString_StatL() + toString_StatH() + toString_StatLH());
    }

    /**
     * Return Status.l.Status as a String
     * 
     * @return String
     */
    public String toString_StatL() {
        // Order: initialized, guide, track, slewEnabled, dome, limitApproaching, finalLimit,
        // slewing. For example, only initialized and track set gives "10100000".
        String str = "";

        if (initialized) {
            str += "1";
        } else {
            str += "0";
        }

        if (guide) {
            str += "1";
        } else {
            str += "0";
        }

        if (track) {
            str += "1";
        } else {
            str += "0";
        }

        if (slewEnabled) {
            str += "1";
        } else {
            str += "0";
        }

        if (dome) {
            str += "1";
        } else {
            str += "0";
        }

        if (limitApproaching) {
            str += "1";
        } else {
            str += "0";
        }

        if (finalLimit) {
            str += "1";
        } else {
            str += "0";
        }

        if (slewing) {
            str += "1";
        } else {
            str += "0";
        }

        return str;
    }

    /**
     * Return Status.i.Status as a String
     * 
     * @return String
     */
    public String toString_StatH() {
        // Order: setting, trailing, domeMoving, domeOK, targetOutOfRange, cosdec, rateCorr,
        // drives.
        String str = "";

        if (setting) {
            str += "1";
        } else {
            str += "0";
        }

        if (trailing) {
            str += "1";
        } else {
            str += "0";
        }

        if (domeMoving) {
            str += "1";
        } else {
            str += "0";
        }

        if (domeOK) {
            str += "1";
        } else {
            str += "0";
        }

        if (targetOutOfRange) {
            str += "1";
        } else {
            str += "0";
        }

        if (cosdec) {
            str += "1";
        } else {
            str += "0";
        }

        if (rateCorr) {
            str += "1";
        } else {
            str += "0";
        }

        if (drives) {
            str += "1";
        } else {
            str += "0";
        }

        return str;
    }

    /**
     * Return Status.lh.Status as a String
     * 
     * @return String
     */
    public String toString_StatLH() {
        // Order: mirrorDoorsOpen, domeTrackOrFree, north, south, east, west, nextObjectActive,
        // auxTrackRate.
        String str = "";

        if (mirrorDoorsOpen) {
            str += "1";
        } else {
            str += "0";
        }

        if (domeTrackOrFree) {
            str += "1";
        } else {
            str += "0";
        }

        if (north) {
            str += "1";
        } else {
            str += "0";
        }

        if (south) {
            str += "1";
        } else {
            str += "0";
        }

        if (east) {
            str += "1";
        } else {
            str += "0";
        }

        if (west) {
            str += "1";
        } else {
            str += "0";
        }

        if (nextObjectActive) {
            str += "1";
        } else {
            str += "0";
        }

        if (auxTrackRate) {
            str += "1";
        } else {
            str += "0";
        }

        return str;
    }
}
