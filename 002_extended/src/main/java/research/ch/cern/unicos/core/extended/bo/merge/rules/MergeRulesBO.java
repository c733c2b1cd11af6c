package research.ch.cern.unicos.core.extended.bo.merge.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;

import research.ch.cern.unicos.core.extended.bo.merge.logger.IMergeDifferenceLogger;
import research.ch.cern.unicos.core.extended.bo.merge.rules.parser.RulesParser;
import research.ch.cern.unicos.core.extended.bo.merge.rules.selector.RuleAttributeValueExtractor;
import research.ch.cern.unicos.core.extended.model.generated.merge.MergeDeviceTypeDTO;
import research.ch.cern.unicos.core.extended.model.generated.merge.MergeDeviceTypeDataAttributeDTO;
import research.ch.cern.unicos.core.extended.model.generated.merge.MergeDeviceTypeDataInstanceDTO;
import research.ch.cern.unicos.core.extended.model.generated.merge.MergeRulesDTO;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;

/**
 * Merges two instances of one device type into one value list, attribute by attribute. A parsed
 * rule decides an attribute's value; without one, equal values keep the reference value and
 * differing ones are joined with DEFAULT_SEPARATOR.
 */
public class MergeRulesBO {

  private MergeRulesDTO rules;
  private IMergeDifferenceLogger differenceLogger;
  private final RulesParser rulesParser = new RulesParser();

  /**
   * Joins unresolved differences, e.g. "10" and "12" give "10||12". A value that already holds it
   * is compared as text in areEqual.
   */
  public static final String DEFAULT_SEPARATOR = "||";

  /**
   * Create a MergeRulesBO
   * 
   * @param rules - The parsed merge rules.
   */
  public MergeRulesBO(MergeRulesDTO rules) {
    this.rules = rules;
  }

  public MergeRulesBO() {

  }

  public MergeRulesDTO getRules() {
    return rules;
  }

  public void setRules(MergeRulesDTO rules) {
    this.rules = rules;
  }

  public IMergeDifferenceLogger getDifferenceLogger() {
    return differenceLogger;
  }

  public void setDifferenceLogger(IMergeDifferenceLogger differenceLogger) {
    this.differenceLogger = differenceLogger;
  }

  /**
   * Gets the merge rules of a device type
   * 
   * @param dtName the name of the device type
   * @return the rule attribute value extractor of each attribute
   */
  public Map<String, RuleAttributeValueExtractor> getDeviceTypeRules(String dtName) {
    // Without rules an empty map is returned, so every attribute goes through mergeSimple.
    if (rules != null) {
      MergeDeviceTypeDTO deviceType = getDeviceTypeByName(dtName);
      // A matched device type must have at least one row, since get(0) throws on an empty list.
      if (deviceType != null) {
        // Only the first row is used
        return extractRules(deviceType.getData().getInstances().get(0).getAttributes());
      }
    }

    return new HashMap<String, RuleAttributeValueExtractor>();
  }

  /**
   * Gets a device type by its name from the merge rules.
   * 
   * @param dtName the name of the device type
   * @return the matching device type, or {@code null} if there is none
   */
  private MergeDeviceTypeDTO getDeviceTypeByName(String dtName) {
    // Names are compared case-sensitively and the first match wins.
    List<MergeDeviceTypeDTO> deviceTypes = rules.getDeviceTypes();
    for (MergeDeviceTypeDTO dt : deviceTypes) {
      if (dt.getName().equals(dtName)) {
        return dt;
      }
    }
    return null;
  }

  /**
   * Extracts the merge rules of the attributes of an instance. The rules are parsed automatically.
   * 
   * @param rulesDto the merge rule attributes of the instance.
   * @return map containing the rule attribute value extractor for each attribute
   */
  private Map<String, RuleAttributeValueExtractor> extractRules(
                                                               List<MergeDeviceTypeDataAttributeDTO> rulesDto) {
    return rulesParser.getRules(rulesDto);
  }

  /**
   * Merges the attribute values of two instances of the same device type.
   * 
   * @param refInstance - the reference data instance
   * @param oldInstance - the old data instance
   * @param skipEmptyValues true for skipping equality check when one or both values are empty
   * 
   * @return The values from the {@code refInstance} and {@code oldInstance} merged.
   */
  public List<String> merge(IDeviceInstance refInstance,
                            IDeviceInstance oldInstance,
                            boolean skipEmptyValues) {

    // Rules are chosen by the reference type name only, so both names must match first.
    if (!refInstance.getDeviceTypeName().equals(oldInstance.getDeviceTypeName())) {
      throw new UnsupportedOperationException("The instances to merge must share the same device type");
    }

    Map<String, RuleAttributeValueExtractor> instanceMergeRules =
        getDeviceTypeRules(refInstance.getDeviceTypeName());

    // The result has one entry per specification attribute of the reference type, in that order.
    List<ISpecificationAttribute> specAttrList = refInstance.getDeviceType()
                                                            .getSpecificationAttributes();

    List<String> dataList = new ArrayList<>();

    for (ISpecificationAttribute specAttr : specAttrList) {

      String specAttrPath = specAttr.getSpecsPath();

      String refData = refInstance.getAttributeData(specAttrPath);
      String finalValue = refData;

      // An attribute missing from the old instance keeps the reference value unchanged.
      if (oldInstance.doesSpecificationAttributeExist(specAttrPath)) {

        String oldData = oldInstance.getAttributeData(specAttrPath);

        RuleAttributeValueExtractor mergeRule = instanceMergeRules.get(specAttrPath);

        // A rule takes precedence over skipEmptyValues and the equality check.
        if (mergeRule != null) {
          finalValue = mergeUsingRules(mergeRule, refData, oldData);
        } else {
          finalValue = mergeSimple(refInstance, oldInstance, skipEmptyValues, specAttr, refData, oldData);
        }
      }

      dataList.add(finalValue);
    }

    return dataList;
  }

  /**
   * Equal values keep refData. With skipEmptyValues and one side blank, the non-blank side wins:
   * ref "5" and old "" give "5", ref "" and old "7" give "7". Otherwise the result is "5||7" and
   * the difference is logged.
   */
  private String mergeSimple(IDeviceInstance refInstance, IDeviceInstance oldInstance, boolean skipEmptyValues,
          ISpecificationAttribute specAttr, String refData, String oldData) {
    String mergedValue = refData;
    if (!areEqual(specAttr, refData, oldData)) {

      if (ignoringEmptyValues(skipEmptyValues, oldData, refData)) {
        mergedValue = (StringUtils.isEmpty(oldData.trim())) ? refData : oldData;
      } else {
        mergedValue = refData + DEFAULT_SEPARATOR + oldData;
        logDifference(refInstance, oldInstance, specAttr, mergedValue);
      }
    }
    return mergedValue;
  }

  /**
   * Blank means empty after trim, so whitespace-only values count as empty.
   */
  private boolean ignoringEmptyValues(boolean skipEmptyValues, String oldData, String refData) {
    return skipEmptyValues && (oldData.trim().isEmpty() || refData.trim().isEmpty());
  }

  /**
   * Merge the values of the two instances using the given merger.
   * 
   * @param merger - the rule used to merge the values
   * @param refData - the RefInstance data value
   * @param oldData - the other instance data value
   * 
   * @return the merged value
   */
  private String mergeUsingRules(RuleAttributeValueExtractor merger, String refData, String oldData) {
    return merger.getValue(refData, oldData);
  }

  /**
   * Logs the difference encountered in one of the field of the instance. This method should be
   * called only if the two data values are not equal.
   * 
   * @param refInstance - the reference data instance
   * @param otherInstance - the old data instance
   * @param attr - the attribute that caused the issue.
   * @param newValue - the new value
   * 
   */
  private void logDifference(IDeviceInstance refInstance,
                             IDeviceInstance otherInstance,
                             ISpecificationAttribute attr,
                             String newValue) {

    // The logger is optional; without it a difference only shows in the joined value.
    if (differenceLogger == null) {
      return;
    }
    differenceLogger.addInstanceValueDifference(refInstance, otherInstance, attr.getSpecsPath(), newValue);
  }

  /**
   * Only exact "" counts as empty here; whitespace-only values go on to the typed comparison.
   */
  private boolean areEqual(ISpecificationAttribute attr, String refValue, String oldValue) {
    // If both of them are empty they are considered to be equal
    if ("".equals(refValue) && "".equals(oldValue)) {
      return true;
    }

    // Only one of them is empty, so they can't be equal
    if ("".equals(refValue) || "".equals(oldValue)) {
      return false;
    }

    String primitiveType = attr.getPrimitiveType();
    String refValueTrimmed = refValue.trim();
    String oldValueTrimmed = oldValue.trim();

    // Text such as "5||7" cannot be parsed as a number, so it is compared as a string.
    if (refValueTrimmed.contains(DEFAULT_SEPARATOR)
        || oldValueTrimmed.contains(DEFAULT_SEPARATOR)) {
      primitiveType = "STRING";
    }

    if (primitiveType == null) {
      UABLogger.getLogger("UABLogger")
               .log(Level.WARNING,
                    "The specs attribute '" + attr.getSpecsPath()
                        + "' does not contain the primitive type information. It will be treated as String.");
      primitiveType = "STRING";
    }
    boolean equal = false;

    try {
      switch (primitiveType) {
        case "BOOLEAN":
          // parseBoolean is true only for "true" ignoring case, so "no" and "0" are equal.
          equal = Boolean.parseBoolean(oldValueTrimmed) == Boolean.parseBoolean(refValueTrimmed);
          break;
        case "SHORTINT16":
        case "WORD":
          // The old value is parsed as float and truncated, and ref must be a plain integer: old
          // "3.9" equals ref "3", while ref "3.0" throws and is compared as text.
          equal = (int) Float.parseFloat(oldValueTrimmed) == Integer.parseInt(refValueTrimmed);
          break;
        case "FLOAT32":
          // "1.50" and "1.5" are equal.
          equal = Float.parseFloat(oldValueTrimmed) == Float.parseFloat(refValueTrimmed);
          break;
        case "STRING":
        default:
          // Numeric equality first, so "1" and "1.0" match; otherwise exact text.
          equal = tryNumericComparison(refValueTrimmed, oldValueTrimmed);
          if (!equal) {
            equal = oldValueTrimmed.equals(refValueTrimmed);
          }
      }
    } catch (NumberFormatException e) {
      UABLogger.getLogger("UABLogger")
               .log(Level.WARNING,
                    "Cannot do casting of values: Ref. value = '" + refValueTrimmed
                        + "', Old value = '"
                        + oldValueTrimmed
                        + "' to type '" + primitiveType + "'. It will be treated as String.");
      equal = refValue.trim().equals(oldValue.trim());
    }

    return equal;

  }

  /**
   * Try numeric comparison.
   * 
   * @param refValueTrimmed - the reference value
   * @param oldValueTrimmed - the old value
   * 
   * @return {@code boolean} - {@code true} if the values are numeric and are equal. Otherwise
   *         {@code false} will be returned.
   */
  private boolean tryNumericComparison(String refValueTrimmed, String oldValueTrimmed) {
    try {
      float ref = Float.parseFloat(refValueTrimmed);
      float old = Float.parseFloat(oldValueTrimmed);

      return ref == old;
    } catch (NumberFormatException ex) {
      // The value might just be a plain string (non-numeric)
      return false;
    }
  }

}
