/**
 * Sets the default XML namespace JAXB uses for this package's mapped types and root elements.
 */
@XmlSchema(namespace = "http://www.merge.generated.model.extended.core.unicos.cern.ch.research")
package research.ch.cern.unicos.core.extended.model.generated.merge;

import javax.xml.bind.annotation.XmlSchema;
