package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import research.ch.cern.unicos.parametershandling.TiaPLC;

/**
 * The application configuration file. Its root holds three sections: TechnicalParameters (one
 * element per plugin), ApplicationParameters and PLCDeclarations (TiaPLC elements and the
 * parameters common to the PLCs). Every element of a section is named by its {@code name} child, and
 * a parameter path such as "TiaProjectGenerator:GeneralData:Version" walks those names from the
 * section. A parameter's value is the text of its {@code value} child; a list is the texts of all
 * its {@code value} children, or else the names of its named children.
 */
public class XMLConfigMapper {

  private static final String TECHNICAL_PARAMETERS = "TechnicalParameters";
  private static final String APPLICATION_PARAMETERS = "ApplicationParameters";
  private static final String PLC_DECLARATIONS = "PLCDeclarations";
  private static final String NAME = "name";
  private static final String VALUE = "value";

  private final Resource configResource;
  private final Document document;

  public XMLConfigMapper(Resource configResource) throws IOException {
    this.configResource = configResource;
    try (InputStream input = configResource.getInputStream()) {
      this.document = parse(input);
    }
  }

  /**
   * Loads the configuration anew from the resource.
   */
  public static XMLConfigMapper getFreshXMLConfig(Resource configResource) throws IOException {
    return new XMLConfigMapper(configResource);
  }

  /**
   * Parses an XML stream, leaving out the whitespace between elements.
   */
  public static Document parse(InputStream input) throws IOException {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
      NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath()
          .evaluate("//text()[normalize-space()='']", document, XPathConstants.NODESET);
      for (int i = 0; i < blanks.getLength(); i++) {
        blanks.item(i).getParentNode().removeChild(blanks.item(i));
      }
      return document;
    } catch (Exception e) {
      throw new IOException("Cannot read the configuration: " + e.getMessage(), e);
    }
  }

  public Resource getConfigResource() {
    return configResource;
  }

  public Document getDocument() {
    return document;
  }

  /**
   * @return the element reached by the parameter path from the section, or null
   */
  public static Element findNode(Element section, String path) {
    Element node = section;
    for (String name : path.split(":")) {
      node = node == null ? null : getNamedChild(node, name);
    }
    return node;
  }

  private static Element getNamedChild(Element parent, String name) {
    for (Element child : getChildren(parent, null)) {
      if (name.equals(getChildText(child, NAME))) {
        return child;
      }
    }
    return null;
  }

  /**
   * @return the child elements with that tag, or all child elements when the tag is null
   */
  public static List<Element> getChildren(Element parent, String tag) {
    List<Element> children = new ArrayList<>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && (tag == null || tag.equals(child.getNodeName()))) {
        children.add((Element) child);
      }
    }
    return children;
  }

  private static String getChildText(Element parent, String tag) {
    List<Element> children = getChildren(parent, tag);
    return children.isEmpty() ? null : children.get(0).getTextContent().trim();
  }

  private Element getSection(String sectionName) {
    List<Element> sections = getChildren(document.getDocumentElement(), sectionName);
    if (sections.isEmpty()) {
      Element section = document.createElement(sectionName);
      document.getDocumentElement().appendChild(section);
      return section;
    }
    return sections.get(0);
  }

  private String getValue(String sectionName, String path) {
    Element node = findNode(getSection(sectionName), path);
    return node == null ? null : getChildText(node, VALUE);
  }

  private List<String> getStringList(String sectionName, String path) {
    List<String> list = new ArrayList<>();
    Element node = findNode(getSection(sectionName), path);
    if (node != null) {
      getChildren(node, VALUE).forEach(value -> list.add(value.getTextContent().trim()));
      if (list.isEmpty()) {
        getChildren(node, null).stream().map(child -> getChildText(child, NAME)).filter(name -> name != null)
            .forEach(list::add);
      }
    }
    return list;
  }

  public boolean doesPluginConfigExist(String pluginId) {
    return findNode(getSection(TECHNICAL_PARAMETERS), pluginId) != null;
  }

  public boolean doesTechnicalParameterExist(String path) {
    return findNode(getSection(TECHNICAL_PARAMETERS), path) != null;
  }

  /**
   * @return the value of the technical parameter, or null if there is none
   */
  public String getTechnicalParameter(String path) {
    return getValue(TECHNICAL_PARAMETERS, path);
  }

  public List<String> getTechnicalParameterStringList(String path) {
    return getStringList(TECHNICAL_PARAMETERS, path);
  }

  /**
   * @return the value of the application parameter, or null if there is none
   */
  public String getApplicationParameter(String path) {
    return getValue(APPLICATION_PARAMETERS, path);
  }

  public List<String> getApplicationParameterStringList(String path) {
    return getStringList(APPLICATION_PARAMETERS, path);
  }

  /**
   * @return the values of the named children of the application parameter, by name
   */
  public Map<String, Object> getApplicationParametersMap(String path) {
    Map<String, Object> map = new LinkedHashMap<>();
    Element node = findNode(getSection(APPLICATION_PARAMETERS), path);
    if (node != null) {
      for (Element child : getChildren(node, null)) {
        if (getChildText(child, NAME) != null) {
          map.put(getChildText(child, NAME), getChildText(child, VALUE));
        }
      }
    }
    return map;
  }

  /**
   * @return the value of the parameter under PLCDeclarations, e.g. "PLC1:PLCType", or null
   */
  public String getPLCParameter(String path) {
    return getValue(PLC_DECLARATIONS, path);
  }

  public List<TiaPLC> getTiaPLCDeclarations() {
    List<TiaPLC> plcs = new ArrayList<>();
    for (Element plc : getChildren(getSection(PLC_DECLARATIONS), "TiaPLC")) {
      String name = getChildText(plc, NAME);
      plcs.add(new TiaPLC(name, getPLCParameter(name + ":PLCName"), getPLCParameter(name + ":PLCType")));
    }
    return plcs;
  }

  /**
   * Adds the plugin section held by the root element of the given file to the technical
   * parameters.
   */
  public void addPluginConfig(String pluginId, String pluginConfigPath) throws IOException {
    try (InputStream input = new java.io.FileInputStream(pluginConfigPath)) {
      Element pluginSection = parse(input).getDocumentElement();
      getSection(TECHNICAL_PARAMETERS).appendChild(document.importNode(pluginSection, true));
    }
  }

  /**
   * Sets the value of the node that the XPath selects.
   *
   * @throws IllegalArgumentException if the XPath selects no element
   */
  public void setNodeValue(String xpath, String value) {
    Element node;
    try {
      node = (Element) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      throw new IllegalArgumentException("Invalid XPath " + xpath, e);
    }
    if (node == null) {
      throw new IllegalArgumentException("No configuration node at " + xpath);
    }
    List<Element> values = getChildren(node, VALUE);
    Element valueNode = values.isEmpty() ? (Element) node.appendChild(document.createElement(VALUE)) : values.get(0);
    valueNode.setTextContent(value);
  }

  /**
   * Writes the configuration back to its file.
   */
  public void saveXML() {
    try {
      File file = configResource.getFile();
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(new DOMSource(document), new StreamResult(file));
    } catch (Exception e) {
      throw new IllegalStateException("Cannot save the configuration " + configResource + ": " + e.getMessage(), e);
    }
  }
}
