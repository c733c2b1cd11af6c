package research.ch.cern.unicos.core.extended.model.generated.merge;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Rules for data in the features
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
 *         &lt;element ref="{http://www.merge.generated.model.extended.core.unicos.cern.ch.research}row" maxOccurs="unbounded" minOccurs="0"/>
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
                                 "instances"
})
public class MergeDeviceTypeDataDTO {

  // One entry per "row" element. The schema allows zero rows, and then the rule lookup in
  // MergeRulesBO fails on get(0).
  @XmlElement(name = "row")
  protected List<MergeDeviceTypeDataInstanceDTO> instances;

  /**
   * Gets the value of the instances property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the instances property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getData().getInstances().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link MergeDeviceTypeDataInstanceDTO }
   * 
   * 
   */
  public List<MergeDeviceTypeDataInstanceDTO> getInstances() {
    // Created on first access, so this never returns null; the returned list is the stored one,
    // not a copy.
    if (instances == null) {
      instances = new ArrayList<MergeDeviceTypeDataInstanceDTO>();
    }
    return this.instances;
  }

}
