package research.ch.cern.unicos.core.extended.model.generated.merge;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A "col" of a rules row: the attribute it is for, and its rule text, e.g.
 * &lt;col name="FEDeviceParameters:Range Max"&gt;IF EMPTY(REF) THEN OLD ELSE REF&lt;/col&gt;
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class MergeDeviceTypeDataAttributeDTO {

  @XmlAttribute(name = "name", required = true)
  protected String name;

  @XmlValue
  protected String rule;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getRule() {
    return rule;
  }

  public void setRule(String value) {
    this.rule = value;
  }
}
