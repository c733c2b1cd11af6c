package research.ch.cern.unicos.core.extended.model.generated.merge;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the research.ch.cern.unicos.core.extended.model.generated.merge package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes
   * for package: research.ch.cern.unicos.core.extended.model.generated.merge
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link NewDataSet }
   * 
   */
  public NewDataSet createNewDataSet() {
    // Registered with @XmlRegistry so JAXB can find the classes of this package. Each method
    // returns a new empty object whose list fields stay null until their getter creates them.
    return new NewDataSet();
  }

  /**
   * Create an instance of {@link MergeRulesDTO }
   * 
   */
  public MergeRulesDTO createMergeRulesDTO() {
    return new MergeRulesDTO();
  }

  /**
   * Create an instance of {@link ResourcePackageDTO }
   * 
   */
  public ResourcePackageDTO createResourcePackageDTO() {
    return new ResourcePackageDTO();
  }

  /**
   * Create an instance of {@link MergeDeviceTypeDTO }
   * 
   */
  public MergeDeviceTypeDTO createMergeDeviceTypeDTO() {
    return new MergeDeviceTypeDTO();
  }

  /**
   * Create an instance of {@link MergeDeviceTypeDataDTO }
   * 
   */
  public MergeDeviceTypeDataDTO createMergeDeviceTypeDataDTO() {
    return new MergeDeviceTypeDataDTO();
  }

  /**
   * Create an instance of {@link MergeDeviceTypeDataInstanceDTO }
   * 
   */
  public MergeDeviceTypeDataInstanceDTO createMergeDeviceTypeDataInstanceDTO() {
    return new MergeDeviceTypeDataInstanceDTO();
  }

  /**
   * Create an instance of {@link MergeDeviceTypeDataAttributeDTO }
   * 
   */
  public MergeDeviceTypeDataAttributeDTO createMergeDeviceTypeDataAttributeDTO() {
    // Creates the attribute entries that make up the "col" list of a row.
    return new MergeDeviceTypeDataAttributeDTO();
  }

}
