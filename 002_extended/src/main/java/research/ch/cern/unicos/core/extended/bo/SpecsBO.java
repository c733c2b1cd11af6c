package research.ch.cern.unicos.core.extended.bo;

import java.util.List;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.specs.SpecConstants;

/**
 * Specification utilities.
 */
public class SpecsBO {

  /**
   * @return the first instance of the list whose unique identifier equals the given one, or null
   */
  public IDeviceInstance containsInstance(String instanceId, List<IDeviceInstance> instances) {
    for (IDeviceInstance instance : instances) {
      if (instance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(instance.getDeviceType()))
          .equals(instanceId)) {
        return instance;
      }
    }
    return null;
  }
}
