package research.ch.cern.unicos.cpc.interfaces;

/**
 * A supplier whose call may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedSupplier<T, E extends Exception> {

  T get() throws E;
}
