package research.ch.cern.unicos.utilities;

/**
 * An attribute (column) of a device type, e.g. "DeviceIdentification:Name".
 */
public interface ISpecificationAttribute {

  String getSpecsPath();

  /**
   * @return the primitive type (BOOLEAN, FLOAT32, STRING...), or null if unknown
   */
  String getPrimitiveType();
}
