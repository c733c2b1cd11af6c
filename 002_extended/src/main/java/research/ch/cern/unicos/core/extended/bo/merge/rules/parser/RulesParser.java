package research.ch.cern.unicos.core.extended.bo.merge.rules.parser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import research.ch.cern.unicos.core.extended.bo.merge.rules.selector.RuleAttributeValueExtractor;
import research.ch.cern.unicos.core.extended.bo.merge.rules.selector.conditional.EmptyPredicate;
import research.ch.cern.unicos.core.extended.bo.merge.rules.selector.conditional.Predicate;
import research.ch.cern.unicos.core.extended.model.generated.merge.MergeDeviceTypeDataAttributeDTO;

/**
 * Parses the rule text of the cols of a merge rules row. Keywords ignore case:
 *
 * <pre>
 * rule      := selector | IF EMPTY ( selector ) THEN rule ELSE rule
 * selector  := REF | OLD
 * </pre>
 *
 * REF takes the reference value, OLD the old one; e.g. "IF EMPTY(REF) THEN OLD ELSE REF".
 */
public class RulesParser {

  private static final Pattern TOKEN = Pattern.compile("[()]|[^\\s()]+");

  /**
   * @return the parsed rule of each col with a rule text, by attribute
   * @throws IllegalArgumentException if a rule text is malformed
   */
  public Map<String, RuleAttributeValueExtractor> getRules(List<MergeDeviceTypeDataAttributeDTO> rulesDto) {
    Map<String, RuleAttributeValueExtractor> rules = new HashMap<>();
    for (MergeDeviceTypeDataAttributeDTO col : rulesDto) {
      if (col != null && StringUtils.isNotBlank(col.getRule())) {
        rules.put(col.getName(), parse(col.getRule()));
      }
    }
    return rules;
  }

  /**
   * @throws IllegalArgumentException if the rule text is malformed
   */
  public RuleAttributeValueExtractor parse(String ruleText) {
    Deque<String> tokens = new ArrayDeque<>();
    Matcher matcher = TOKEN.matcher(ruleText);
    while (matcher.find()) {
      tokens.add(matcher.group().toUpperCase());
    }
    RuleAttributeValueExtractor rule = parseRule(tokens, ruleText);
    if (!tokens.isEmpty()) {
      throw invalid(ruleText);
    }
    return rule;
  }

  private RuleAttributeValueExtractor parseRule(Deque<String> tokens, String ruleText) {
    if (!"IF".equals(tokens.peek())) {
      return parseSelector(tokens, ruleText);
    }
    tokens.poll();
    expect(tokens, "EMPTY", ruleText);
    Predicate predicate = new EmptyPredicate();
    expect(tokens, "(", ruleText);
    RuleAttributeValueExtractor selector = parseSelector(tokens, ruleText);
    expect(tokens, ")", ruleText);
    expect(tokens, "THEN", ruleText);
    RuleAttributeValueExtractor thenRule = parseRule(tokens, ruleText);
    expect(tokens, "ELSE", ruleText);
    RuleAttributeValueExtractor elseRule = parseRule(tokens, ruleText);
    return (refValue, oldValue) -> predicate.isConditionTrue(refValue, oldValue, selector)
        ? thenRule.getValue(refValue, oldValue) : elseRule.getValue(refValue, oldValue);
  }

  private RuleAttributeValueExtractor parseSelector(Deque<String> tokens, String ruleText) {
    String token = tokens.poll();
    if ("REF".equals(token)) {
      return (refValue, oldValue) -> refValue;
    }
    if ("OLD".equals(token)) {
      return (refValue, oldValue) -> oldValue;
    }
    throw invalid(ruleText);
  }

  private void expect(Deque<String> tokens, String expected, String ruleText) {
    if (!expected.equals(tokens.poll())) {
      throw invalid(ruleText);
    }
  }

  private IllegalArgumentException invalid(String ruleText) {
    return new IllegalArgumentException("Invalid merge rule '" + ruleText + "'");
  }
}
