/*
 * Turns each merge difference into one line of text, keeps it in an in-memory list and also logs
 * it at INFO to the user report. Lines begin with a kind: MISSING_INSTANCE, VALUE, INDEX, or the
 * caller's kind for device type differences. Instances are named by their device type and the
 * value of that type's unique identifier attribute.
 */
package research.ch.cern.unicos.core.extended.bo.merge.logger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.core.extended.bo.merge.logger.differences.SpecSource;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.specs.SpecConstants;

/**
 * Keeps the differences of a merge as text and puts each one in the user report.
 */
public class MergeDifferenceLogger implements IMergeDifferenceLogger {

  /**
   * The list keeps growing across merges until clearDifferences; getDifferences hands out this
   * live list rather than a copy.
   */
  private final List<String> differences = new ArrayList<>();
  private final UABLogger logger = UABLogger.getLogger();

  public List<String> getDifferences() {
    return differences;
  }

  private void add(String difference) {
    differences.add(difference);
    logger.log(Level.INFO, "Merge difference: " + difference, UserReportGenerator.type.PROGRAM);
  }

  private static String name(IDeviceInstance instance) {
    return instance.getDeviceTypeName() + " "
        + instance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(instance.getDeviceType()));
  }

  @Override
  public void clearDifferences() {
    differences.clear();
  }

  @Override
  public void addMissingInstance(IDeviceInstance instance, SpecSource source) {
    add("MISSING_INSTANCE " + name(instance) + " only in " + source);
  }

  @Override
  public void addInstanceValueDifference(IDeviceInstance refInstance, IDeviceInstance oldInstance,
      String specsPath, String newValue) {
    // Both values are read from the instances at call time, giving "'ref' / 'old' -> 'merged'".
    add("VALUE " + name(refInstance) + " " + specsPath + ": '" + refInstance.getAttributeData(specsPath) + "' / '"
        + oldInstance.getAttributeData(specsPath) + "' -> '" + newValue + "'");
  }

  @Override
  public void addInstanceValueDifference(String deviceTypeName, String kind, String specsPath, String refValue,
      String oldValue) {
    // Reads from the reference value to the old one, with the caller's kind, such as a renamed
    // spare, in front.
    add(kind + " " + deviceTypeName + " " + specsPath + ": '" + refValue + "' -> '" + oldValue + "'");
  }

  @Override
  public void addIncorrectIndex(IDeviceInstance refInstance, IDeviceInstance oldInstance) {
    // Shows the reference instance number, then the old one.
    add("INDEX " + name(refInstance) + ": " + refInstance.getInstanceNumber() + " / " + oldInstance.getInstanceNumber());
  }
}
