package research.ch.cern.unicos.core.extended.persistence.impl;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Base of the data access objects that read files with JAXB.
 */
public abstract class AJAXBBaseDAO {

  /** The context of the bound classes, built by {@link #getContext()}. */
  protected JAXBContext context;

  protected abstract JAXBContext getContext() throws JAXBException;

  protected Unmarshaller getUnmarshaller() throws JAXBException {
    return getContext().createUnmarshaller();
  }
}
