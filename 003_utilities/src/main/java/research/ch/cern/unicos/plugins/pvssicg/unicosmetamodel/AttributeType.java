package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An attribute of a device type definition. The flags are false when the definition leaves them
 * out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeType {

  private String attributeName;
  private String primitiveType;
  private Boolean isCommunicated = Boolean.FALSE;
  private Boolean isEventAttribute = Boolean.FALSE;

  public String getAttributeName() {
    return attributeName;
  }

  public String getPrimitiveType() {
    return primitiveType;
  }

  public Boolean getIsCommunicated() {
    return isCommunicated;
  }

  public Boolean getIsEventAttribute() {
    return isEventAttribute;
  }
}
