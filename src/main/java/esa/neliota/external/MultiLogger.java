/*
 * Sends each message to up to two outputs: a log4j logger that can write to a rolling file, and a
 * GUI display that receives the plain text. setupFileLogger must run before redirectToFile,
 * because redirectToFile uses fileLogger without a null check. Every log method checks both
 * outputs for null, so either one may be missing. The level chosen only affects the file output;
 * the display gets the message text alone.
 */
package esa.neliota.external;

import esa.neliota.utilities.ExceptionPrintWriter;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

public class MultiLogger
{
	private Logger fileLogger;
	private NeliotaGuiLogger displayLogger;

	public static final int STANDARD = 100;
	public static final int WARNING = 101;
	public static final int ERROR = 102;
	public static final int EXCEPTION = 103;

	/**
	 * The named logger is fetched before configuring so that the redirect has a logger to attach
	 * to. Any exception is caught and only printed to standard output, leaving fileLogger set but
	 * possibly unconfigured.
	 */
	public void setupFileLogger(String name, String logFilename, String propertyFile)
	{
		fileLogger = Logger.getLogger(name);

		try
		{
			//Load the properties from the file and configure the logger
			PropertyConfigurator.configure(propertyFile);

			//Redirect the log output to a file
			this.redirectToFile(logFilename);
		}
		catch (Exception e)
		{
			//Most probably, the logger couldn't be configured with the file name and / or the file could not be created
			System.out.println(new StringBuilder("Could not setup logger from property file ").append(propertyFile).toString());
		}
	}
	
	/**
	 * Logs through logMessage right after assigning, so the display gets the confirmation, and so
	 * does the file if a file logger exists.
	 */
	public void assignDisplayLogger(NeliotaGuiLogger logger)
	{
		this.displayLogger = logger;
		logMessage("Added display logging.");
	}

	public void redirectToFile(String filename)
	{
		try
		{
			// The false argument opens the file without appending, so an existing file of that
			// name is overwritten. The pattern writes a timestamp, the level padded to five
			// characters, the short logger name and the line number.
			RollingFileAppender appender = new RollingFileAppender(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p %c{1}:%L - %m%n"), filename, false);
			// Once the file passes 256MB it is rolled over, keeping up to 10 backups.
			appender.setMaxBackupIndex(10);
			appender.setMaxFileSize("256MB");
			fileLogger.addAppender(appender);
			logMessage(new StringBuilder("Redirecting logs to file ").append(filename).toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logError(new StringBuilder("Could not redirect logs to file ").append(filename).toString());
		}
	}

	public void changeConfiguration(Properties conf)
	{
		PropertyConfigurator.configure(conf);
	}

	/**
	 * EXCEPTION is logged as a plain error without a stack trace. Any unknown type, for example 0,
	 * falls back to a standard message.
	 */
	public void log(String message, int type)
	{
		if(type == MultiLogger.STANDARD)
		{
			logMessage(message);
		}
		else if(type == MultiLogger.WARNING)
		{
			logWarning(message);
		}
		else if(type == MultiLogger.ERROR)
		{
			logError(message);
		}
		else if(type == MultiLogger.EXCEPTION)
		{
			logError(message);
		}
		else
		{
			logMessage(message);
		}
	}

	public void logMessage(String message)
	{
		if(fileLogger != null)
		{
			fileLogger.info(message);
		}
		if(displayLogger != null)
		{
			displayLogger.updateLogText(message);
		}
	}

	public void logWarning(String message)
	{
		if (fileLogger != null)
		{
			fileLogger.warn(message);
		}
		if(displayLogger != null)
		{
			displayLogger.updateLogText(message);
		}
	}

	public void logError(String message)
	{
		if (fileLogger != null)
		{
			fileLogger.error(message);
		}
		if(displayLogger != null)
		{
			displayLogger.updateLogText(message);
		}
	}

	/**
	 * The message reaches both outputs through logError, but the stack trace text goes only to the
	 * file.
	 */
	public void logException(Exception e, String message)
	{
		this.logError(message);
		if(fileLogger != null)
		{
			fileLogger.error(ExceptionPrintWriter.printExceptionStackTrace(e));
		}
	}
}
