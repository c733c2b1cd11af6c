/*
 * Turns lines of Openness Scripter output into log records. Lines that start with an HH:MM:SS
 * timestamp have their level token mapped to a java.util.logging level and their message logged
 * with a prefix, while other lines go to the default processor. numErrors keeps counting across
 * lines until resetNumErrors is called, so isSuccess reports whether any error line was seen since
 * the last reset.
 */
package research.ch.cern.unicos.plugins.tiapg.client.output;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Named;

import research.ch.cern.unicos.processmanagement.output.DefaultOutputLineProcessor;

@Named
public class TiaOutputLineProcessor extends DefaultOutputLineProcessor
{
  private static final int LEVEL_INDEX = 2;
  private static final int MESSAGE_INDEX = 4;
  /**
   * Group 2 is the first token after the time, group 3 a skipped token and group 4 the rest;
   * "12:03:44 Error X Disk full" gives level "Error" and message "Disk full".
   */
  private final Pattern logPattern = Pattern.compile("(\uFEFF)?[0-9][0-9]:[0-9][0-9]:[0-9][0-9]\\s+(.*?)\\s+(.*?)\\s+(.*)");
  private final Pattern ignorePattern = Pattern.compile("Line [0-9]+");
  private int numErrors;

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processLine(String line)
  {
    String sanitizedLine = line.replace("\t", " ");
    Matcher matcher = logPattern.matcher(sanitizedLine);
    if (matcher.find())
    {
      String level = matcher.group(LEVEL_INDEX);
      // Levels not mapped below are logged at INFO.
      if (level.contains("Debug"))
      {
        level = "FINER";
      }
      else if (level.contains("Error"))
      {
        level = "SEVERE";
        // The error is counted before the ignore filter, so an ignored message still makes
        // isSuccess false.
        numErrors++;
      }
      else if (level.contains("Warning"))
      {
        level = "WARNING";
      }
      else
      {
        level = "INFO";
      }

      String message = matcher.group(MESSAGE_INDEX);
      if (!ignorePattern.matcher(message).find())
      {
        log(Level.parse(level), "OpennessScripter: " + message);
      }
    }
    else
    {
      super.processLine(sanitizedLine);
    }
  }
  
  public void resetNumErrors()
  {
    numErrors=0;
  }
  
  public boolean isSuccess()
  {
    return numErrors==0;
  }
}
