package research.ch.cern.unicos.core.extended.bo.merge;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.core.extended.bo.SpecsBO;
import research.ch.cern.unicos.core.extended.bo.merge.logger.IMergeDifferenceLogger;
import research.ch.cern.unicos.core.extended.bo.merge.logger.differences.SpecSource;
import research.ch.cern.unicos.core.extended.bo.merge.rules.MergeRulesBO;
import research.ch.cern.unicos.core.extended.exception.InstanceDataException;
import research.ch.cern.unicos.core.extended.model.generated.merge.MergeRulesDTO;
import research.ch.cern.unicos.plugins.interfaces.ICodeGenerationPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.ISpecChange;
import research.ch.cern.unicos.utilities.ISpecDocumentation;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;
import research.ch.cern.unicos.utilities.specs.SpecConstants;

/**
 * Specifications merger base class. In addition to the utility methods, it implements the template method.
 * 
 */
public abstract class SpecsMerger
{
  /**
   * Uab logger
   */
  protected final UABLogger logger;

  /**
   * The reference specification file: new version
   */
  protected IInstancesFacade refSpecs;

  /**
   * The old specification file
   */
  protected IInstancesFacade oldSpecs;

  /**
   * Specs utilities
   */
  protected SpecsBO specUtils;

  /**
   * Merge rules manager
   */
  protected MergeRulesBO mergeRules;

  /**
   * True if empty values in reference specs will be ignored
   */
  protected boolean skipEmptyValues;

  /**
   * If true, extra configuration elements are considered
   */
  protected boolean processExtraConfiguration;

  /**
   * Number of instances where added
   */
  protected int instancesNum;

  /**
   * The plugin for this merger
   */
  protected ICodeGenerationPlugin plugin;

  /**
   * Starts with the count at zero, empty values kept, extra configuration off and default merge
   * rules. The count is never reset afterwards, so it accumulates over every merge and copy done
   * with this object.
   */
  public SpecsMerger(SpecsBO specUtils, IInstancesFacade refSpecs, IInstancesFacade oldSpecs)
  {
    this.refSpecs = refSpecs;
    this.oldSpecs = oldSpecs;
    skipEmptyValues = false;
    instancesNum = 0;
    logger = UABLogger.getLogger("UABLogger");
    this.specUtils = specUtils;
    mergeRules = new MergeRulesBO();
  }

  public IInstancesFacade getRefSpecs()
  {
    return refSpecs;
  }

  public IInstancesFacade getOldSpecs()
  {
    return oldSpecs;
  }

  /**
   * Returns the difference logger.
   * 
   * @return the difference logger or null if undetermined
   */
  public IMergeDifferenceLogger getMergeDifferenceLogger()
  {
    // This returns null only after setMergeRules(null). Callers that record differences use the
    // result without checking it.
    if (mergeRules != null) {
      return mergeRules.getDifferenceLogger();
    }

    return null;
  }

  /**
   * Sets the difference logger for the merges.
   * 
   * @param logger
   *          to set
   */
  public void setMergeDifferenceLogger(IMergeDifferenceLogger logger)
  {
    // The logger is stored inside mergeRules, so replacing the rules with either setMergeRules
    // overload drops it. Set the rules first, then the logger.
    if (mergeRules != null) {
      mergeRules.setDifferenceLogger(logger);
    }
  }

  /**
   * Sets the merge rules.
   * 
   * @param mergeRules
   *          the merge rules to use
   */
  public void setMergeRules(MergeRulesBO mergeRules)
  {
    this.mergeRules = mergeRules;
  }

  /**
   * Sets the merge rules.
   * 
   * @param mergeRules
   *          to use
   */
  public void setMergeRules(MergeRulesDTO mergeRules)
  {
    this.mergeRules = new MergeRulesBO(mergeRules);
  }

  /**
   * Sets the plugin for the merger.
   * 
   * @param plugin
   *          to set
   */
  public void setPlugin(ICodeGenerationPlugin plugin)
  {
    this.plugin = plugin;
  }

  /**
   * Gets the plugin for the merger.
   * 
   * @return the plugin of the merger
   */
  public ICodeGenerationPlugin getPlugin()
  {
    return plugin;
  }

  /**
   * Merges the instances of the reference and old specs into the output specs. The specs documentation is copied from
   * the old specs.
   * 
   * @param resultSpecs
   *          specs file receiving the merged instances
   * @return number of instances added
   * @throws InstanceDataException
   *           if instances cannot be added or specification doc
   */
  public int merge(IInstancesFacade resultSpecs) throws InstanceDataException
  {
    // Make sure the difference logger list is cleared before starting the merge.
    if (getMergeDifferenceLogger() != null) {
      getMergeDifferenceLogger().clearDifferences();
    }

    // result is merged form of OLD and REF specs
    copySpecsDoc(oldSpecs, resultSpecs);

    // use the ref specs as an input for device type list
    List<IDeviceType> refDeviceTypes = refSpecs.getAllDeviceTypes();
    // Only device types of the reference specs are visited, so a type present only in the old
    // specs does not reach the result. The result specs are expected to already hold a device type
    // for each reference type name.
    for (IDeviceType refDeviceType : refDeviceTypes) {
      if (plugin != null) {
        // The plugin is told the current type before any of that type's instances are merged or
        // copied.
        plugin.setCurrentDeviceType(refDeviceType);
      }

      String deviceTypeName = refDeviceType.getDeviceTypeName();
      IDeviceType oldDeviceType = oldSpecs.getDeviceType(deviceTypeName);
      IDeviceType resultDeviceType = resultSpecs.getDeviceType(deviceTypeName);

      List<IDeviceInstance> refInstances = refDeviceType.getAllDeviceTypeInstances();
      // if device type is missing from OLD, it is new and must be copied from ref specs
      if (oldDeviceType == null) {
        handleNotCommonDT(refInstances, resultDeviceType);
      } else {
        List<IDeviceInstance> oldInstances = oldDeviceType.getAllDeviceTypeInstances();

        // handleCommonDT removes matched entries from the old instance list it is given.
        handleCommonDT(refInstances, oldInstances, resultDeviceType);
      }
    }

    // This runs after all device types, so extra configuration is merged last.
    mergeExtraConfiguration(resultSpecs);

    // This is the running total since construction, not only this call's additions.
    return instancesNum;
  }

  public void mergeExtraConfiguration(IInstancesFacade resultSpecs) throws InstanceDataException
  {
    if (processExtraConfiguration) {
      // The result's Configuration section is cleared first, so running this again replaces its
      // instances instead of appending to them. The reference specs must have a Configuration
      // section. Only the old one may be missing, and then every reference instance is treated as
      // new.
      resultSpecs.getExtraConfiguration("Configuration").clear();
      IDeviceType resultExtraConfiguration = resultSpecs.getExtraConfiguration("Configuration");
      List<IDeviceInstance> refExtraConfigurationInstances = refSpecs.getExtraConfiguration("Configuration")
          .getAllDeviceTypeInstances();

      if (oldSpecs.getExtraConfiguration("Configuration") == null) {
        handleNotCommonDT(refExtraConfigurationInstances, resultExtraConfiguration);
      } else {
        List<IDeviceInstance> oldExtraConfigurationInstances = oldSpecs.getExtraConfiguration("Configuration")
            .getAllDeviceTypeInstances();
        handleCommonDT(refExtraConfigurationInstances, oldExtraConfigurationInstances, resultExtraConfiguration);
      }
    }
  }

  /**
   * Copies specs change records from source specs file into destination specs file.
   * 
   * @param sourceSpecs
   *          the specs to copy documentation from
   * @param resultSpecs
   *          the specs to copy documentation to
   */
  public void copySpecsDoc(IInstancesFacade sourceSpecs, IInstancesFacade resultSpecs)
  {
    ISpecDocumentation outSpecsDoc = resultSpecs.getProjectDocumentation();
    ISpecDocumentation sourceSpecsDoc = sourceSpecs.getProjectDocumentation();

    // Change records are appended. Records already in the result stay, and calling this twice
    // duplicates them.
    for (ISpecChange sourceSpecChange : sourceSpecsDoc.getSpecChanges()) {
      outSpecsDoc.addSpecChange(sourceSpecChange);
    }
  }

  /**
   * Merges the given instances and add the result to the specified device type in the result specification.
   * 
   * @param refInstance
   *          The instance of the reference specification
   * @param oldInstance
   *          The instance of the old specification
   * @param resultDeviceType
   *          The device type in the result specification
   * @throws InstanceDataException
   */
  public void mergeDTInstance(IDeviceInstance refInstance, IDeviceInstance oldInstance, IDeviceType resultDeviceType)
      throws InstanceDataException
  {
    // The merge rules produce the data list, and skipEmptyValues is passed through to them.
    addInstance(mergeRules.merge(refInstance, oldInstance, skipEmptyValues), resultDeviceType);
  }

  /**
   * Copies attribute data from refInstance into a new instance of the specified resultDeviceType
   * 
   * @param refInstance
   *          the instance in the reference specs to copy
   * @param resultDeviceType
   *          the device type in the result specs 'file'
   * @throws InstanceDataException
   */
  public void copyDTInstance(IDeviceInstance refInstance, IDeviceType resultDeviceType) throws InstanceDataException
  {
    // Values are collected in the order of the result type's attributes, so the list lines up
    // position by position with those attributes.
    List<ISpecificationAttribute> specAttrList = resultDeviceType.getSpecificationAttributes();
    List<String> dataList = new ArrayList<String>();

    for (ISpecificationAttribute specAttr : specAttrList) {
      String specAttrPath = specAttr.getSpecsPath();
      String data = refInstance.getAttributeData(specAttrPath);

      dataList.add(data);
    }

    addInstance(dataList, resultDeviceType);
  }

  /**
   * Copies all attribute data from refInstances into a new instance of the specified resultDeviceType. Basically
   * invokes "copyDTInstance" for all instances in the list.
   * 
   * @param refInstances
   *          instances to copy
   * @param resultDeviceType
   *          the device type in the result specs 'file'
   * @return number of instances copied
   * @throws InstanceDataException
   */
  public int copyDTInstances(List<IDeviceInstance> refInstances, IDeviceType resultDeviceType)
      throws InstanceDataException
  {
    for (IDeviceInstance refInstance : refInstances) {
      copyDTInstance(refInstance, resultDeviceType);
    }

    // This returns the running total, not the number copied by this call.
    return instancesNum;
  }

  /**
   * Returns the number of instances merged/copied.
   * 
   * @return the number of instances added.
   */
  public int getInstancesNum()
  {
    return instancesNum;
  }

  /**
   * @return true to skip copying empty values, false otherwise
   */
  public boolean isSkipEmptyValues()
  {
    return skipEmptyValues;
  }

  /**
   * Sets the skip empty value flag.
   * 
   * @param skip
   *          true to skip empty values, false otherwise
   */
  public void setSkipEmptyValues(boolean skip)
  {
    skipEmptyValues = skip;
  }

  public void setProcessExtraConfiguration(boolean processExtraConfiguration)
  {
    this.processExtraConfiguration = processExtraConfiguration;
  }

  /**
   * Logs the ignored instance
   * 
   * @param ignoredInstance
   *          the ignored instance
   * @param reason
   *          why the instance was ignored
   */
  protected void logIgnoredInstance(IDeviceInstance ignoredInstance, String reason)
  {
    String dtName = ignoredInstance.getDeviceTypeName();
    String instanceID = ignoredInstance.getAttributeData(
        SpecConstants.getUniqueAttributeIdentifier(ignoredInstance.getDeviceType()));

    String msg = "The object '" + instanceID + "' (of type '" + dtName + "') was ignored: "
        + reason;
    logger.log(Level.WARNING, msg, UserReportGenerator.type.PROGRAM);
  }

  /**
   * Handles a Common DeviceType
   * 
   * @param refInstances
   *          the reference instances
   * @param oldInstances
   *          the old instances
   * @param resultDeviceType
   *          the output deviceType
   * @return the number of merged instances
   * @throws InstanceDataException
   */
  protected int handleCommonDT(
      List<IDeviceInstance> refInstances, List<IDeviceInstance> oldInstances, IDeviceType resultDeviceType)
      throws InstanceDataException
  {
    // if the Device Type is common, the instances should be inspected
    for (IDeviceInstance refInstance : refInstances) {
      // The identifier attribute is chosen from the result device type and read from the reference
      // instance.
      String refInstanceID = refInstance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(resultDeviceType));
      IDeviceInstance oldInstance = specUtils.containsInstance(refInstanceID, oldInstances);

      // check if the instance exists in the old specs
      if (oldInstance != null) {
        // if exists in old specs, merge and copy to result instances,
        // remove the old instance from the list -> this should allow to notice when there are
        // two instances in ref with the same identifier but only one in old, or vice versa
        mergeDTInstance(refInstance, oldInstance, resultDeviceType);
        // Removing the match means each old instance pairs with at most one reference instance.
        // Old instances still in the list afterwards are not added by this method.
        oldInstances.remove(oldInstance);
      } else {
        // if doesn't exist in old specs, copy the ref one
        handleNotCommonInstance(refInstance, resultDeviceType, SpecSource.REFERENCE);
      }
    }
    // Like the other handlers, this returns the running total instancesNum.
    return instancesNum;
  }

  /**
   * Handles a not common DeviceType
   * 
   * @param instances
   *          the instances
   * @param resultDeviceType
   *          the output deviceType
   * @return the number of copied instances
   * @throws InstanceDataException
   */
  protected abstract int handleNotCommonDT(List<IDeviceInstance> instances, IDeviceType resultDeviceType)
      throws InstanceDataException;

  /**
   * The instance exists in only one of the specifications, so it is copied to the resultDeviceType. Meanwhile a
   * difference is added to the difference logger of missing instances.
   * 
   * @param instance
   *          the instance to add
   * @param resultDeviceType
   *          the device type to add it to
   * @param source
   *          the specification the instance comes from
   * @return the number of instances
   * @throws InstanceDataException
   */
  protected int handleNotCommonInstance(IDeviceInstance instance, IDeviceType resultDeviceType, SpecSource source)
      throws InstanceDataException
  {
    // Copying increments instancesNum. A difference logger must be set, because it is called
    // directly below.
    copyDTInstance(instance, resultDeviceType);
    IMergeDifferenceLogger mergeDifferenceLogger = this.getMergeDifferenceLogger();
    mergeDifferenceLogger.addMissingInstance(instance, source);
    this.logger.warning("Found extra instance in " + source.name() + " spec: "
        + resultDeviceType.getDeviceTypeName()
        + ". "
        + instance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(resultDeviceType)));
    return instancesNum;
  }

  /**
   * Adds a new instance of the given deviceType to this specs file.
   * 
   * @param dataList
   *          is a list of data values associated with the attributes of the specs file.
   * @param resultDeviceType
   *          is the DeviceTypeID.
   * @throws InstanceDataException
   */
  private void addInstance(List<String> dataList, IDeviceType resultDeviceType) throws InstanceDataException
  {
    try {
      // The counter goes up only once setData returns. Any exception, including runtime ones, is
      // rethrown as InstanceDataException.
      resultDeviceType.newDeviceInstance().setData(dataList);
      instancesNum++;
    } catch (Exception e) {
      throw new InstanceDataException(e);
    }
  }

}
