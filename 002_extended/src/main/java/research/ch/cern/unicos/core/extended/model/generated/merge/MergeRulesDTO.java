package research.ch.cern.unicos.core.extended.model.generated.merge;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Rules to merge two folders
 * 
 * <p>
 * Java class for MergeRulesDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="MergeRulesDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
 *       &lt;sequence>
 *         &lt;element name="resourcepackage" type="{http://www.merge.generated.model.extended.core.unicos.cern.ch.research}ResourcePackageDTO"/>
 *         &lt;element name="devicetype" type="{http://www.merge.generated.model.extended.core.unicos.cern.ch.research}MergeDeviceTypeDTO" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
         propOrder = {
                      "resourcePackage",
                      "deviceTypes"
})
@XmlRootElement(name = "MergeRulesDTO")
public class MergeRulesDTO {

  // Required by the schema and written before the device types, as fixed by propOrder.
  @XmlElement(name = "resourcepackage",
              required = true)
  protected ResourcePackageDTO resourcePackage;
  // One entry per device type. The list may be empty, and MergeRulesBO uses only the first entry
  // with a given name, so later duplicates have no effect.
  @XmlElement(name = "devicetype")
  protected List<MergeDeviceTypeDTO> deviceTypes;
  // Optional attribute; null when absent from the XML.
  @XmlAttribute(name = "version")
  protected String version;

  /**
   * Gets the value of the resourcePackage property.
   * 
   * @return
   *         possible object is
   *         {@link ResourcePackageDTO }
   *         
   */
  public ResourcePackageDTO getResourcePackage() {
    return resourcePackage;
  }

  /**
   * Sets the value of the resourcePackage property.
   * 
   * @param value allowed object is
   *          {@link ResourcePackageDTO }
   *          
   */
  public void setResourcePackage(ResourcePackageDTO value) {
    this.resourcePackage = value;
  }

  /**
   * 
   * One element per device type
   * 
   * Gets the value of the deviceTypes property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the deviceTypes property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getDeviceTypes().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link MergeDeviceTypeDTO }
   * 
   * 
   */
  public List<MergeDeviceTypeDTO> getDeviceTypes() {
    // Created on first access, so callers such as MergeRulesBO can iterate it without a null
    // check. The returned list is the stored one.
    if (deviceTypes == null) {
      deviceTypes = new ArrayList<MergeDeviceTypeDTO>();
    }
    return this.deviceTypes;
  }

  /**
   * Gets the value of the version property.
   * 
   * @return
   *         possible object is
   *         {@link String }
   *         
   */
  public String getVersion() {
    return version;
  }

  /**
   * Sets the value of the version property.
   * 
   * @param value allowed object is
   *          {@link String }
   *          
   */
  public void setVersion(String value) {
    this.version = value;
  }

}
