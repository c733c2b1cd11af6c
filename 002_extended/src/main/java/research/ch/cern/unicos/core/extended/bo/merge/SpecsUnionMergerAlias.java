package research.ch.cern.unicos.core.extended.bo.merge;

import java.util.ArrayList;
import java.util.List;

import research.ch.cern.unicos.core.extended.bo.SpecsBO;
import research.ch.cern.unicos.core.extended.bo.merge.logger.differences.SpecSource;
import research.ch.cern.unicos.core.extended.exception.InstanceDataException;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.specs.SpecConstants;

/**
 * This class acts like a standard instance merger, but it is used for rare cases where the "Alias" is not systematically
 * conserved between each specification iteration (i.e. the alias might change at each iteration).
 * 
 * The instances are first matched by alias. Instances without a matching alias are matched by index position when one
 * of them is a spare device: the input specifications might include spare devices that have been renamed without
 * informing UAB.
 * 
 * The user should confirm that the instances are correctly aligned, and that the instances have actually been renamed.
 * 
 */
public class SpecsUnionMergerAlias extends SpecsUnionMerger
{

  /**
   * Constructor of the class.
   * 
   * @param specUtils
   *          the current SpecBO object
   * @param refSpecs
   *          the reference specifications
   * @param oldSpecs
   *          the old specifications
   */
  public SpecsUnionMergerAlias(SpecsBO specUtils, IInstancesFacade refSpecs, IInstancesFacade oldSpecs)
  {
    super(specUtils, refSpecs, oldSpecs);
  }

  @Override
  protected int handleCommonDT(List<IDeviceInstance> refInstances, List<IDeviceInstance> oldInstances,
      IDeviceType resultDeviceType)
      throws InstanceDataException
  {
    // SpecsMerger.merge passes the reference instances first, so here left is the reference list
    // and right is the old list. Matched entries are removed from the right list.
    mergeUsingAlias(refInstances, oldInstances, resultDeviceType);
    return this.instancesNum;
  }

  /**
   * This method iterates through the left alias and checks the existence of each alias in the right alias list. If an
   * alias exists, then the instances are merged; otherwise, if the instance at the same position is a spare, the
   * instances are merged as renamed spares; otherwise the left instance is added to the result file. Finally the not
   * matched right instances are added to the result file with the reversed source (so that the user knows which spare
   * objects have not been used in the left iteration).
   * 
   * @param left
   *          list of instances from the left specification iteration
   * @param right
   *          list of instances from the right specification iteration
   * @param resultDeviceType
   *          the device type in the result file
   * @throws InstanceDataException
   */
  private void mergeUsingAlias(List<IDeviceInstance> left, List<IDeviceInstance> right, IDeviceType resultDeviceType)
      throws InstanceDataException
  {

    // Matches are removed only after the loop so that right.get(i) keeps pointing at the i-th old
    // instance. Removing inside the loop would shift the positional pairing.
    List<IDeviceInstance> matchedRightInstances = new ArrayList<IDeviceInstance>();
    for (int i = 0; i < left.size(); i++) {
      IDeviceInstance leftInstance = left.get(i);
      String leftInstanceAlias =
          leftInstance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(resultDeviceType));

      IDeviceInstance rightInstance = specUtils.containsInstance(leftInstanceAlias, right);
      // if exists in old specs, merge and copy to the instances that will be added to the result file
      // the matched instance is remembered so that it can be removed from the right list afterwards.
      if (rightInstance != null) {
        mergeInstancesMatchedByAlias(right, resultDeviceType, leftInstance, rightInstance);
        matchedRightInstances.add(rightInstance);

      } else {
        // Positional pairing uses the same index in both lists, unless the old instance there is
        // matched by alias to a reference instance, earlier or later. Because one of the two is a
        // spare here, one inner branch always runs. When both are spares, the reference-spare branch
        // wins.
        if (right.size() > i && specUtils.containsInstance(right.get(i).getAttributeData(
            SpecConstants.getUniqueAttributeIdentifier(resultDeviceType)), left) == null
            && (isSpare(leftInstance) || isSpare(right.get(i)))) {
          rightInstance = right.get(i);

          if (isSpare(leftInstance)) {
            mergeRenamedSpare(rightInstance, resultDeviceType, leftInstance, leftInstanceAlias);
            matchedRightInstances.add(rightInstance);

          } else if (isSpare(rightInstance)) {
            mergeNewSpare(rightInstance, resultDeviceType, leftInstance, leftInstanceAlias);
            matchedRightInstances.add(rightInstance);

          }

        } else {
          // if doesn't exist in old specs, add the left instance to the result file
          handleNotCommonInstance(leftInstance, resultDeviceType, SpecSource.REFERENCE);

        }
      }

    }

    // remove every matched instance from the right list
    right.removeAll(matchedRightInstances);

    // adds the not used spare aliases to the result file.
    for (IDeviceInstance notMatchedRightInstance : right) {
      // if doesn't exist in ref specs, copy the old one to the instances that will be added in the result instances.
      handleNotCommonInstance(notMatchedRightInstance, resultDeviceType, SpecSource.REVERSED);
    }

  }

  /**
   * Merges a spare reference instance into the old instance at the same position, renaming it with the old alias.
   */
  private void mergeRenamedSpare(IDeviceInstance oldInstance, IDeviceType resultDeviceType,
      IDeviceInstance refInstance, String refInstanceAlias)
      throws InstanceDataException
  {

    String oldAlias =
        oldInstance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(resultDeviceType));
    // The reference instance is changed in place. It takes the old alias before merging, so the
    // result keeps the old name.
    refInstance.setAttributeData(SpecConstants.getUniqueAttributeIdentifier(resultDeviceType), oldAlias);

    this.logger.warning("Found renamed spare, from " + refInstanceAlias + " to " + oldAlias);
    this.getMergeDifferenceLogger().addInstanceValueDifference(resultDeviceType.getDeviceTypeName(), "SPARE_RENAME",
        SpecConstants.getUniqueAttributeIdentifier(resultDeviceType), refInstanceAlias, oldAlias);
    mergeDTInstance(refInstance, oldInstance, resultDeviceType);

  }

  private void mergeNewSpare(IDeviceInstance rightInstance, IDeviceType resultDeviceType, IDeviceInstance leftInstance,
      String leftInstanceAlias)
      throws InstanceDataException
  {
    String rightAlias =
        rightInstance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(resultDeviceType));
    // Here the old instance is the spare. The reference instance takes the old alias in place
    // before merging.
    leftInstance.setAttributeData(SpecConstants.getUniqueAttributeIdentifier(resultDeviceType), rightAlias);

    this.logger.warning("Found renamed instance made spare, from " + leftInstanceAlias + " to " + rightAlias);
    this.getMergeDifferenceLogger().addInstanceValueDifference(resultDeviceType.getDeviceTypeName(), "SPARE_RENAME",
        SpecConstants.getUniqueAttributeIdentifier(resultDeviceType), leftInstanceAlias, rightAlias);
    mergeDTInstance(leftInstance, rightInstance, resultDeviceType);
  }

  /**
   * Commits the merge of two matching instances and verifies that the position of objects with the same name has not
   * changed with the new flow.
   * 
   * @param oldInstances
   * @param resultDeviceType
   * @param refInstance
   * @param oldInstance
   * @throws InstanceDataException
   */
  private void mergeInstancesMatchedByAlias(List<IDeviceInstance> oldInstances, IDeviceType resultDeviceType,
      IDeviceInstance refInstance, IDeviceInstance oldInstance)
      throws InstanceDataException
  {
    mergeDTInstance(refInstance, oldInstance, resultDeviceType);

    // An index mismatch is only reported; the merge above stands either way.
    verifyIndex(refInstance, oldInstance);
  }

  /**
   * Some checks that the instance was perhaps substituted by a spare using a different name.
   * 
   * @param instance
   * @return True if the instance is flagged as a spare in its DeviceDocumentation:Description attribute
   */
  private boolean isSpare(IDeviceInstance instance)
  {
    // The attribute's existence is checked before it is read. Matching is case-insensitive and on
    // a substring, so 'Spare valve' and 'SPARE' both count.
    return instance.doesSpecificationAttributeExist("DeviceDocumentation:Description")
        && instance.getAttributeData("DeviceDocumentation:Description").toLowerCase().contains("spare");
  }

  /**
   * Verifies that the instance index has not been changed between the different versions of the specification file.
   * 
   * @param refInstance
   * @param oldInstance
   */
  private void verifyIndex(IDeviceInstance refInstance, IDeviceInstance oldInstance)
  {
    if (oldInstance.getInstanceNumber() != refInstance.getInstanceNumber()) {

      this.getMergeDifferenceLogger().addIncorrectIndex(refInstance, oldInstance);
      this.logger
          .warning("Found non matching index in instance "
              + refInstance.getAttributeData(SpecConstants.getUniqueAttributeIdentifier(refInstance
                  .getDeviceType())));
    }
  }

}
