package research.ch.cern.unicos.utilities;

/**
 * Gives the definitions of the device types.
 */
public interface IDeviceTypeFactory {

  IUNICOSMetaModel getDeviceType(String deviceTypeName) throws BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException;
}
