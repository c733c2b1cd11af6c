package research.ch.cern.unicos.utilities;

import org.apache.commons.jxpath.JXPathContext;

/**
 * A device type definition, walked with JXPath.
 */
public interface IUNICOSMetaModel {

  /**
   * @return a JXPath context on the definition's attributeFamily/attribute nodes
   */
  JXPathContext getContext();
}
