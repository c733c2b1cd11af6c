package research.ch.cern.unicos.core.extended.model.generated.merge;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Rules for data of a device instance
 * 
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
 *         &lt;element ref="{http://www.merge.generated.model.extended.core.unicos.cern.ch.research}col" maxOccurs="unbounded" minOccurs="0"/>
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
                                 "attributes"
})
public class MergeDeviceTypeDataInstanceDTO {

  // One entry per "col" element. Because the element is nillable, a col marked xsi:nil is kept as
  // a null entry in this list.
  @XmlElement(name = "col",
              nillable = true)
  protected List<MergeDeviceTypeDataAttributeDTO> attributes;

  /**
   * Gets the value of the attributes property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the attributes property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAttributes().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link MergeDeviceTypeDataAttributeDTO
   * }
   * 
   * 
   */
  public List<MergeDeviceTypeDataAttributeDTO> getAttributes() {
    // Created on first access, so this never returns null; changes to the returned list change
    // this object.
    if (attributes == null) {
      attributes = new ArrayList<MergeDeviceTypeDataAttributeDTO>();
    }
    return this.attributes;
  }

}
