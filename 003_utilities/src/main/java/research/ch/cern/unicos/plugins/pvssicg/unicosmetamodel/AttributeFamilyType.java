package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An attribute family of a device type definition, e.g. FEDeviceOutputs, with its attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeFamilyType {

  private String attributeFamilyName;
  private List<AttributeType> attribute = new ArrayList<>();

  public String getAttributeFamilyName() {
    return attributeFamilyName;
  }

  public List<AttributeType> getAttribute() {
    return attribute;
  }
}
