/*
 * Reads a merge-rules XML file from a path and binds it into a MergeRulesDTO with JAXB, parsing
 * through a StAX stream reader that does not resolve external entities. The JAXB context for
 * MergeRulesDTO is created once and kept in the inherited context field.
 */
package research.ch.cern.unicos.core.extended.persistence.impl;

import java.io.FileReader;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.core.extended.model.generated.merge.MergeRulesDTO;
import research.ch.cern.unicos.core.extended.persistence.IMergeRulesDAO;
import research.ch.cern.unicos.core.extended.persistence.UABDAOException;

@Service
public class JAXBMergeRulesDAO extends AJAXBBaseDAO implements IMergeRulesDAO {

   @Override
   public MergeRulesDTO getMergeRules(final String path) throws UABDAOException {

      MergeRulesDTO mergeDTO = null;

      final XMLInputFactory factory = XMLInputFactory.newInstance();
      // Do not resolve external entities from the parsed file
      factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

      try (FileReader reader = new FileReader(path)) {
         // Unmarshalling the file; closing the stream reader leaves the file reader to be closed here
         final XMLStreamReader xmlStream = factory.createXMLStreamReader(reader);
         // Unmarshalling with a declared type binds the document root to MergeRulesDTO whatever
         // the root element is called.
         final JAXBElement<MergeRulesDTO> mergeJAXB = getUnmarshaller().unmarshal(xmlStream, MergeRulesDTO.class);
         mergeDTO = mergeJAXB.getValue();

         xmlStream.close();
         return mergeDTO;
      } catch (JAXBException | XMLStreamException | IOException e) {
         // A missing file, malformed XML or a binding failure all reach callers as one
         // UABDAOException.
         throw new UABDAOException(e);
      }
   }

   @Override
   protected JAXBContext getContext() throws JAXBException {
      // The context is built on the first call and reused after that, since creating a JAXBContext
      // is costly.
      if (context == null) {
         context = JAXBContext.newInstance(MergeRulesDTO.class);
      }
      return context;
   }

}
