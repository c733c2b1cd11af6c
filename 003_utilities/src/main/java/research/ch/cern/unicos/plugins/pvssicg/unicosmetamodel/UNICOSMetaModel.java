/*
 * JAXB root of a deviceType definition, with its fields bound by name. It also serves itself as a
 * JXPath context, which is how S7Functions reads targetDeviceParameter values and UtilitiesExample
 * walks attributeFamily/attribute. Parameter carries name and value as XML attributes, as in the
 * example above.
 */
package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.jxpath.JXPathContext;

import research.ch.cern.unicos.utilities.IUNICOSMetaModel;

/**
 * A device type definition file: its target device parameters and its attribute families, e.g.
 *
 * <pre>
 * &lt;deviceType&gt;
 *   &lt;targetDeviceParameter name="RepresentationName" value="AI"/&gt;
 *   &lt;attributeFamily&gt;&lt;attributeFamilyName&gt;FEDeviceOutputs&lt;/attributeFamilyName&gt;
 *     &lt;attribute&gt;&lt;attributeName&gt;PosSt&lt;/attributeName&gt;&lt;primitiveType&gt;FLOAT32&lt;/primitiveType&gt;
 *       &lt;isCommunicated&gt;true&lt;/isCommunicated&gt;&lt;/attribute&gt;
 *   &lt;/attributeFamily&gt;
 * &lt;/deviceType&gt;
 * </pre>
 */
@XmlRootElement(name = "deviceType")
@XmlAccessorType(XmlAccessType.FIELD)
public class UNICOSMetaModel implements IUNICOSMetaModel {

  /**
   * Both lists start empty rather than null.
   */
  private List<Parameter> targetDeviceParameter = new ArrayList<>();
  private List<AttributeFamilyType> attributeFamily = new ArrayList<>();

  public List<Parameter> getTargetDeviceParameter() {
    return targetDeviceParameter;
  }

  public List<AttributeFamilyType> getAttributeFamily() {
    return attributeFamily;
  }

  @Override
  public JXPathContext getContext() {
    // Each call builds a new context over this object, so a setting such as setLenient in
    // S7Functions affects only the context it was made on.
    return JXPathContext.newContext(this);
  }

  /**
   * A named parameter value.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Parameter {

    /**
     * Read from the name attribute of a targetDeviceParameter element; JXPath filters on it as the
     * bean property name.
     */
    @XmlAttribute
    private String name;

    @XmlAttribute
    private String value;

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }
}
