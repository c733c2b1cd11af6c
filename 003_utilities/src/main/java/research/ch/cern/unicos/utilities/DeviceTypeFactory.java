/*
 * Resolves a device type name to its definition file. On each call it reads the application
 * parameter GeneralData:DeviceTypesFolder from the technical parameters bean and makes that folder
 * absolute. It then hands the file <name>.xml in that folder to the inherited readDefinition.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;

/**
 * Gives the device type definitions of the current application: the files "&lt;type&gt;.xml" of the
 * folder named by its application parameter GeneralData:DeviceTypesFolder.
 */
public final class DeviceTypeFactory extends BaseDeviceTypeFactory {

  /**
   * Created eagerly. The private constructor leaves getInstance as the only way to reach it.
   */
  private static final DeviceTypeFactory INSTANCE = new DeviceTypeFactory();

  private DeviceTypeFactory() {
  }

  public static DeviceTypeFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public IUNICOSMetaModel getDeviceType(String deviceTypeName) throws DeviceTypeDefinitionMissingException {
    // The folder is looked up on every call and is not cached in this class.
    String folder = CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class).getXMLConfigMapper()
        .getApplicationParameter("GeneralData:DeviceTypesFolder");
    // Without the parameter no file can be named, so the missing-definition exception is raised
    // with no cause.
    if (folder == null) {
      throw new DeviceTypeDefinitionMissingException("The application parameter GeneralData:DeviceTypesFolder is missing",
          null);
    }
    // For example, the name AnalogInput gives <absolute folder>/AnalogInput.xml; whether that file
    // exists is left to readDefinition.
    return readDefinition(new File(AbsolutePathBuilder.getAbsolutePath(folder), deviceTypeName + ".xml"));
  }
}
