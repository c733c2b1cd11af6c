package research.ch.cern.unicos.core.extended.model.generated.merge;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{http://www.merge.generated.model.extended.core.unicos.cern.ch.research}data"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
                                 "name",
                                 "data"
})
public class MergeDeviceTypeDTO {

  // MergeRulesBO compares this name exactly with the device type name of the instances being
  // merged.
  @XmlElement(required = true)
  protected String name;
  // Holds the rule rows of this device type; MergeRulesBO reads only the first row.
  @XmlElement(required = true)
  protected MergeDeviceTypeDataDTO data;

  /**
   * Gets the value of the name property.
   * 
   * @return
   *         possible object is
   *         {@link String }
   *         
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value allowed object is
   *          {@link String }
   *          
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the data property.
   * 
   * @return
   *         possible object is
   *         {@link MergeDeviceTypeDataDTO }
   *         
   */
  public MergeDeviceTypeDataDTO getData() {
    return data;
  }

  /**
   * Sets the value of the data property.
   * 
   * @param value allowed object is
   *          {@link MergeDeviceTypeDataDTO }
   *          
   */
  public void setData(MergeDeviceTypeDataDTO value) {
    this.data = value;
  }

}
