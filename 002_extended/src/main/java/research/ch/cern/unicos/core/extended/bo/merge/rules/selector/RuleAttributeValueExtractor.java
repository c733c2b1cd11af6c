package research.ch.cern.unicos.core.extended.bo.merge.rules.selector;

/**
 * A parsed merge rule: gives an attribute's merged value from its reference and old values.
 */
@FunctionalInterface
public interface RuleAttributeValueExtractor {

  String getValue(String refValue, String oldValue);
}
