package research.ch.cern.unicos.core.extended.bo.merge.rules.selector.conditional;

import research.ch.cern.unicos.core.extended.bo.merge.rules.selector.RuleAttributeValueExtractor;

/**
 * The condition of a conditional merge rule, tested on what a selector yields.
 */
public interface Predicate {

  boolean isConditionTrue(String left, String right, RuleAttributeValueExtractor selector);
}
