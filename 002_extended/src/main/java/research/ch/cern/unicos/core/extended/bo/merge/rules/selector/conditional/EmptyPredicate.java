package research.ch.cern.unicos.core.extended.bo.merge.rules.selector.conditional;

import org.apache.commons.lang.StringUtils;

import research.ch.cern.unicos.core.extended.bo.merge.rules.selector.RuleAttributeValueExtractor;

/**
 * A predicate that checks whether the result of a rule selector is an empty string.
 *
 */
public class EmptyPredicate implements Predicate {

  /**
   * True when the selector yields null or ""; a whitespace-only result counts as non-empty.
   */
  @Override
  public boolean isConditionTrue(String left, String right, RuleAttributeValueExtractor selector) {
    String selectorResult = selector.getValue(left, right);
    return StringUtils.isEmpty(selectorResult);
  }

}
