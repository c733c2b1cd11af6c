package research.ch.cern.unicos.utilities;

/**
 * One change record of a specification's documentation.
 */
public interface ISpecChange {
}
