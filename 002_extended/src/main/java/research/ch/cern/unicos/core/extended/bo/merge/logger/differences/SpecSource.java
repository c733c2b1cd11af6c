package research.ch.cern.unicos.core.extended.bo.merge.logger.differences;

/**
 * The specification an instance comes from: the reference one, or the other side of the merge.
 */
public enum SpecSource {
  REFERENCE, REVERSED
}
