package research.ch.cern.unicos.core.extended.bo.merge;

import java.util.List;

import research.ch.cern.unicos.core.extended.bo.SpecsBO;
import research.ch.cern.unicos.core.extended.bo.merge.logger.differences.SpecSource;
import research.ch.cern.unicos.core.extended.exception.InstanceDataException;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;

/**
 * Union merger: the instances of both specifications end in the result. Instances in both are
 * merged; instances and device types found in one specification only are copied and recorded as
 * differences, with the REVERSED source for those of the old specification.
 */
public class SpecsUnionMerger extends SpecsMerger
{

  public SpecsUnionMerger(SpecsBO specUtils, IInstancesFacade refSpecs, IInstancesFacade oldSpecs)
  {
    super(specUtils, refSpecs, oldSpecs);
  }

  /**
   * Merges as the base class does, then copies the device types that only the old specification
   * holds.
   */
  @Override
  public int merge(IInstancesFacade resultSpecs) throws InstanceDataException
  {
    super.merge(resultSpecs);
    for (IDeviceType oldDeviceType : oldSpecs.getAllDeviceTypes()) {
      String deviceTypeName = oldDeviceType.getDeviceTypeName();
      if (refSpecs.getDeviceType(deviceTypeName) == null) {
        copyOldInstances(oldDeviceType.getAllDeviceTypeInstances(), resultSpecs.getDeviceType(deviceTypeName));
      }
    }
    return instancesNum;
  }

  /**
   * Merges the common instances, then copies the old instances that no reference instance matched.
   */
  @Override
  protected int handleCommonDT(
      List<IDeviceInstance> refInstances, List<IDeviceInstance> oldInstances, IDeviceType resultDeviceType)
      throws InstanceDataException
  {
    super.handleCommonDT(refInstances, oldInstances, resultDeviceType);
    copyOldInstances(oldInstances, resultDeviceType);
    return instancesNum;
  }

  /**
   * Copies the instances of a device type that only the reference specification holds.
   */
  @Override
  protected int handleNotCommonDT(List<IDeviceInstance> instances, IDeviceType resultDeviceType)
      throws InstanceDataException
  {
    for (IDeviceInstance instance : instances) {
      handleNotCommonInstance(instance, resultDeviceType, SpecSource.REFERENCE);
    }
    return instancesNum;
  }

  private void copyOldInstances(List<IDeviceInstance> oldInstances, IDeviceType resultDeviceType)
      throws InstanceDataException
  {
    for (IDeviceInstance oldInstance : oldInstances) {
      if (resultDeviceType == null) {
        logIgnoredInstance(oldInstance, "the result specification has no such device type");
      } else {
        handleNotCommonInstance(oldInstance, resultDeviceType, SpecSource.REVERSED);
      }
    }
  }
}
