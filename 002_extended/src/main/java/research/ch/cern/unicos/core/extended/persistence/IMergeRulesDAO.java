/*
 * Loads a merge rules file from a path; the JAXB reader raises UABDAOException for a missing or
 * malformed file.
 */
package research.ch.cern.unicos.core.extended.persistence;

import research.ch.cern.unicos.core.extended.model.generated.merge.MergeRulesDTO;

/**
 * Reads merge rules files.
 */
public interface IMergeRulesDAO {

  MergeRulesDTO getMergeRules(String path) throws UABDAOException;
}
