package research.ch.cern.unicos.core.extended.bo.merge.logger;

import research.ch.cern.unicos.core.extended.bo.merge.logger.differences.SpecSource;
import research.ch.cern.unicos.utilities.IDeviceInstance;

/**
 * Records the differences found while merging two specifications.
 */
public interface IMergeDifferenceLogger {

  void clearDifferences();

  /**
   * An instance found in one specification only.
   */
  void addMissingInstance(IDeviceInstance instance, SpecSource source);

  /**
   * An attribute whose values differ; newValue is the merged value.
   */
  void addInstanceValueDifference(IDeviceInstance refInstance, IDeviceInstance oldInstance, String specsPath,
      String newValue);

  /**
   * A difference of the given kind in an attribute of a device type, e.g. a renamed spare.
   */
  void addInstanceValueDifference(String deviceTypeName, String kind, String specsPath, String refValue,
      String oldValue);

  /**
   * An instance whose position differs between the two specifications.
   */
  void addIncorrectIndex(IDeviceInstance refInstance, IDeviceInstance oldInstance);
}
