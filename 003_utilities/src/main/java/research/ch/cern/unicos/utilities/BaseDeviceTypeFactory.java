/*
 * Gives subclasses readDefinition, which unmarshals a definition file into a UNICOSMetaModel. Any
 * JAXB failure becomes a DeviceTypeDefinitionMissingException whose message names the file.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.UNICOSMetaModel;

/**
 * Reads device type definition files.
 */
public abstract class BaseDeviceTypeFactory implements IDeviceTypeFactory {

  /**
   * Thrown when a device type has no readable definition.
   */
  public static class DeviceTypeDefinitionMissingException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeviceTypeDefinitionMissingException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Builds a new JAXBContext on every call. A file JAXB cannot read raises the checked exception,
   * with the JAXB error kept as its cause.
   */
  protected IUNICOSMetaModel readDefinition(File definitionFile) throws DeviceTypeDefinitionMissingException {
    try {
      return (UNICOSMetaModel) JAXBContext.newInstance(UNICOSMetaModel.class).createUnmarshaller()
          .unmarshal(definitionFile);
    } catch (JAXBException e) {
      throw new DeviceTypeDefinitionMissingException("No device type definition in " + definitionFile, e);
    }
  }
}
