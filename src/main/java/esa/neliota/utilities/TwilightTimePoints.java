package esa.neliota.utilities;

/**
 * Represents important time points related to twilight on a given day
 * at a given location.
 */
public class TwilightTimePoints {
    /**
     * Time point of sunrise.
     */
    public TimePoint sunrise;
    
    /**
     * Time point where civil twilight in the morning ends.
     */
    public TimePoint civilTwilightStart;
    
    /**
     * Time point where nautical twilight in the morning ends.
     */
    public TimePoint nauticalTwilightStart;
    
    /**
     * Time point where astronomical twilight in the morning ends.
     */
    public TimePoint astronomicalTwilightStart;
    
    /**
     * Time point where astronomical twilight in the evening starts.
     */
    public TimePoint astronomicalTwilightEnd;
    
    /**
     * Time point where nautical twilight in the evening starts.
     */
    public TimePoint nauticalTwilightEnd;
    
    /**
     * Time point where civil twilight in the evening starts.
     */
    public TimePoint civilTwilightEnd;
    
    /**
     * Time point of sunset.
     */
    public TimePoint sunset;
}
