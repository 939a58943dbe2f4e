/*
 * Key names and a plain holder for the six system settings; ObsSys uses the same constants both to
 * read and to write obssys.properties, so changing a key string stops older files from loading
 * that value.
 */
package esa.neliota.observation;

public class ObsSysProperties {
	public static final String propertyName_TimeZone = "Timezone";
	public static final String propertyName_PlannerPropertiesPath = "PlannerPropertiesPath";
	public static final String propertyName_StoragePropertiesPath = "StoragePropertiesPath";
	public static final String propertyName_ObserverPropertiesPath = "ObserverPropertiesPath";
	
	public static final String propertyName_LogFilePath = "LogFilePath";
	public static final String propertyName_LoggerPropertiesPath = "LoggerPropertiesPath";
	
	public int timeZone;
	public String plannerPropertiesPath;
	public String storagePropertiesPath;
	public String observerPropertiesPath;
	
	public String logFilePath;
	public String loggerPropertiesPath;
}
