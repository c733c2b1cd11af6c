package research.ch.cern.unicos.utilities;

import java.util.List;

/**
 * The documentation of a specification: its change records.
 */
public interface ISpecDocumentation {

  List<ISpecChange> getSpecChanges();

  void addSpecChange(ISpecChange specChange);
}
