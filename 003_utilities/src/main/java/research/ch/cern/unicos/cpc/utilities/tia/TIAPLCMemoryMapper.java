/*
 * Builds the symbol and address tables for a TIA Siemens PLC from the technical parameters and the
 * instances spec. The constructor reads the first TIA PLC declaration, then createAddressMapping
 * fills symbolResources: baseline DBs first, then per-device-type DBs in the order of the device
 * order file, and finally rejects any two DB resources with the same address. If the plugin's
 * ComputeFullAddress parameter is "true", createFullAddressMap also fills fullAddresses with an
 * address for each instance pin. computeAddress, getResource and the other lookups only read these
 * two maps afterwards, through the optional address formatter.
 */
package research.ch.cern.unicos.cpc.utilities.tia;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.jxpath.ri.model.NodePointer;
import org.springframework.context.ApplicationContext;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.utilities.siemens.AddressCounter;
import research.ch.cern.unicos.cpc.utilities.siemens.S7Functions;
import research.ch.cern.unicos.cpc.utilities.tia.exception.InvalidSymbolNatureException;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.parametershandling.TiaPLC;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeFamilyType;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.resourcespackage.DeviceType;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.CouldNotGetPLCAddressException;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCAddressFormatter;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

public class TIAPLCMemoryMapper implements IPLCMemoryMapper {


  /**
   * Static, yet assigned in each constructor from the bean context, so every instance shares
   * whichever logger was fetched last.
   */
  private static UABLogger UABLOGGER;
  
  /**
   * Source of every PLC, application and technical parameter read here; set in the constructor
   * before any mapping is built.
   */
  private XMLConfigMapper config;


  /** The instances file */
  protected IInstancesFacade specFile;


  /**
   * Name of the first TIA PLC declaration; it prefixes every application parameter key read during
   * mapping.
   */
  private String plcName;

  /**
   * Optional; while null, computeAddress returns addresses unformatted.
   */
  private IPLCAddressFormatter addressFormatter;

  private IDeviceTypeFactory deviceTypeFactory;
  
  // symbolResources is the list of the DBs for the resources
  Map<String, TiaSymbolResource> symbolResources = new LinkedHashMap<String, TiaSymbolResource>();

  /**
   * Keyed by "<instance name>_<pin>", for example "TT1_PosSt", and filled only when full address
   * computation is enabled.
   */
  protected Map<String, String> fullAddresses = new HashMap<String, String>();


  /**
   * Constructor
   * 
   * @throws Exception
   */
  public TIAPLCMemoryMapper(IInstancesFacade specFile, String pluginId) throws Exception {

    // UABLOGGER must be set before anything else here, because addResource and later steps log
    // through it.
    ApplicationContext context = CoreManager.getCoreBeansFactory();
    UABLOGGER = context.getBean(UABLogger.class);
    
    ITechnicalParameters technicalParameters = context.getBean(ITechnicalParameters.class);
    config = technicalParameters.getXMLConfigMapper();

    this.specFile = specFile;
    deviceTypeFactory = DeviceTypeFactory.getInstance();

    List<TiaPLC> tiaDeclarations = config.getTiaPLCDeclarations();
    // Only the first declaration is used; an empty declaration list makes get(0) throw.
    plcName = tiaDeclarations.get(0).getName();

    UABLOGGER.fine("TiaPLCMemoryMapper init");
    createAddressMapping();

    // Boolean.valueOf yields true only for "true" in any case, so a missing or other value skips
    // the full address map.
    boolean computeFullAddress =
            Boolean.valueOf(config.getTechnicalParameter(pluginId + ":GeneralData:ComputeFullAddress"));

    if (computeFullAddress) {
      createFullAddressMap();
    }

    UABLOGGER.fine("createAddressMapping is done");
  }

  /**
   * Retrieves the PLC type size from application parameters
   * 
   * @param attributePrimitiveType
   * @return
   */
  public String getTypeMemorySize(String attributePrimitiveType) {

    List<TiaPLC> tiaDeclarations = config.getTiaPLCDeclarations();
    // Looked up again on each call rather than using plcName, with the same result: the first
    // declaration's name.
    String thePLCName = tiaDeclarations.get(0).getName();
    return config.getApplicationParameter(thePLCName + ":SiemensSpecificParameters:TypeMemorySize:"
            + attributePrimitiveType);
  }

  private void createFullAddressMap()
          throws BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException, GenerationException {
    // Selects communicated attributes of the three families that createFullAddressMap can place;
    // any other family name reaching the loop raises a GenerationException.
    String xpath =
            "/attributeFamily[attributeFamilyName='FEDeviceOutputs' or attributeFamilyName='FEDeviceManualRequests' or attributeFamilyName='FEDeviceParameters']/attribute[isCommunicated='true']";

    for (IDeviceType deviceType : specFile.getAllDeviceTypes()) {
      String representationName =
              S7Functions.getTargetDeviceInformationParam("RepresentationName", deviceType.getDeviceTypeName());

      IUNICOSMetaModel dtd = deviceTypeFactory.getDeviceType(deviceType.getDeviceTypeName());
      Iterator<NodePointer> iterator = dtd.getContext().iteratePointers(xpath);

      // order is important
      Map<String, FullAddressCounter> pins = new LinkedHashMap<String, FullAddressCounter>();
      // Per-DB running counters shared by all pins of one device type; each put for an already
      // seen DB name resets it to the same start value.
      Map<String, Integer> counters = new HashMap<String, Integer>();

      while (iterator.hasNext()) {
        NodePointer node = iterator.next();
        AttributeType attribute = (AttributeType) node.getNode();
        String attributeName = attribute.getAttributeName();

        String parentNodeName = ((AttributeFamilyType) node.getParent().getNode()).getAttributeFamilyName();

        // Manual requests and parameters share one ManRequest DB per representation name.
        if ("FEDeviceManualRequests".equals(parentNodeName) || "FEDeviceParameters".equals(parentNodeName)) {
          pins.put(attributeName,
                  new FullAddressCounter("DB_" + representationName + "_ManRequest", attribute.getPrimitiveType(),
                          this));
          counters.put(pins.get(attributeName).getDbName(), 0);
        } else if ("FEDeviceOutputs".equals(parentNodeName)) {
          // An event attribute gets two pins: its binary status in the bin Status DB and an INT32
          // "Ev" pin in the Event DB, whose counter starts at 2 rather than 0.
          if (attribute.getIsEventAttribute() != null && attribute.getIsEventAttribute()) {
            pins.put(attributeName,
                    new FullAddressCounter("DB_bin_Status_" + representationName, attribute.getPrimitiveType(), this));

            counters.put(pins.get(attributeName).getDbName(), 0);

            pins.put("Ev" + attributeName, new FullAddressCounter("DB_Event_" + representationName, "INT32", this));

            counters.put(pins.get("Ev" + attributeName).getDbName(), 2);
          } else {
            pins.put(attributeName,
                    new FullAddressCounter("DB_ana_Status_" + representationName, attribute.getPrimitiveType(), this));
            counters.put(pins.get(attributeName).getDbName(), 0);
          }

        } else {
          throw new GenerationException("unknown attribute's family name: " + parentNodeName);
        }
      }

      // For each instance, every pin reads its address from the shared counters and then advances
      // them, so the next instance continues where this one ended.
      for (IDeviceInstance instance : deviceType.getAllDeviceTypeInstances()) {
        String name = instance.getAttributeData("DeviceIdentification:Name");

        for (String pin : pins.keySet()) {
          FullAddressCounter addrCounter = pins.get(pin);
          fullAddresses.put(name + "_" + pin, addrCounter.getFullAddress(counters));
          addrCounter.increment(counters);
        }
      }
    }
  }

  public Collection<TiaSymbolResource> getResources() {
    return symbolResources.values();
  }

  /**
   * Creates the mapping for baseline resources and device instances
   */
  protected void createAddressMapping() throws Exception {
    // Baseline resources start at the configured first DB; device type resources use a separate
    // counter starting 40 higher.
    int firstDB = Integer.parseInt(config
            .getApplicationParameter(plcName + ":SiemensSpecificParameters:PLCMemory:1stDB"));
    AddressCounter addressCounter = new AddressCounter(0, 0, firstDB, 0, 1);

    createResources("BaselineResources", addressCounter);

    addressCounter = new AddressCounter(0, 0, firstDB + 40, 0, 1);

    createDeviceInstanceResources(addressCounter);


    // Runs after both counters have assigned addresses, so collisions between baseline and device
    // DBs are caught too.
    checkMemoryOverlap();
  }


  /**
   * Adds a resource in hash table using as key the name of the resource.
   * 
   * @param resource the resource to add
   */
  public void addResource(TiaSymbolResource resource) {
    // Names longer than the limit (24, or 125 on S7-1500) are logged as severe and dropped, not
    // stored; e.g. a 30 character name on a non S7-1500 PLC is never added.
    int maxSymbolNameLength = 24;
    String plcType = config.getPLCParameter(plcName + ":PLCType");
    if ("S7-1500".equalsIgnoreCase(plcType)) {
      maxSymbolNameLength = 125;
    }
    if (resource.getName().length() > maxSymbolNameLength) {
      UABLOGGER.severe("Name of the symbol " + resource.getName() + " is too long. "
              + "Maximum length is " + maxSymbolNameLength + ".");
    } else {
      // A repeated name replaces the earlier resource while keeping its original position in
      // iteration order.
      symbolResources.put(resource.getName(), resource);
    }
  }


  /**
   * Creates the baseline resources
   */
  protected void createResources(String resourcesParameter, AddressCounter addressCounter)
          throws InvalidSymbolNatureException {

    List<String> theBaselineResources = config.getApplicationParameterStringList(
            plcName + ":SiemensSpecificParameters:" + resourcesParameter);

    for (String resourceName : theBaselineResources) {
      Map<String, Object> map = config.getApplicationParametersMap(
              plcName + ":SiemensSpecificParameters:" + resourcesParameter + ":" + resourceName);
      // All four map values must be present, or toString throws; they are trimmed, unlike the
      // device type resources.
      TiaSymbolResource resource = new TiaSymbolResource(map.get("Name").toString().trim(),
              map.get("Nature").toString().trim(), map.get("Description").toString().trim(),
              map.get("Associated").toString().trim(), "");
      // The counter assigns the address by nature, so the list order of baseline resources
      // determines their addresses.
      resource.setAddress(addressCounter.getAddress(resource.getNature()));
      addResource(resource);
    }
  }


  protected void createDeviceInstanceResources(AddressCounter addressCounter) throws ResourcesPackageConfigException,
          BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException, InvalidSymbolNatureException {


    String deviceOrderFilePath =
            config.getPLCParameter("SiemensSpecificParameters:AddressConfig:DeviceOrderFilePath");
    ResourcesPackageConfig deviceOrderConfig =
            ResourcesPackageConfig.getInstanceFromFile(AbsolutePathBuilder.getAbsolutePath(deviceOrderFilePath));

    for (DeviceType deviceType : deviceOrderConfig.getDeviceTypesList()) {
      String typeName = deviceType.getName();

      // Types in the order file that the spec file lacks are skipped and take no addresses.
      IDeviceType currentType = specFile.getDeviceType(typeName);
      if (currentType == null)
        continue;

      IUNICOSMetaModel theDeviceTypeDefinition = deviceTypeFactory.getDeviceType(typeName);

      // Each XPath counts communicated outputs that are event attributes (binary) or not (analog);
      // the result is read as a boolean to decide which status DBs are needed.
      String xpathBinary =
              "count(/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute='true'])>0";
      String xpathAnalog =
              "count(/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute!='true'])>0";

      boolean hasBinCommunication =
              Boolean.parseBoolean(theDeviceTypeDefinition.getContext().getValue(xpathBinary).toString());
      boolean hasAnaCommunication =
              Boolean.parseBoolean(theDeviceTypeDefinition.getContext().getValue(xpathAnalog).toString());

      boolean isOptimized = Boolean.parseBoolean(S7Functions.getTargetDeviceInformationParam("Optimized", typeName));
      String representationName = S7Functions.getTargetDeviceInformationParam("RepresentationName", typeName);

      String resourceKey = plcName + ":SiemensSpecificParameters:";

      // Optimized types take their resource list from OptimizedTypeResources, others from
      // NoOptimizedTypeResources.
      resourceKey += (isOptimized) ? "OptimizedTypeResources" : "NoOptimizedTypeResources";

      List<String> resources = config.getApplicationParameterStringList(resourceKey);

      for (String resourceName : resources) {
        Map<String, Object> map = config.getApplicationParametersMap(resourceKey + ":" + resourceName);

        // if no bin*, do not add binary DBs
        if ((!hasBinCommunication && (resourceName.equals("DB_bin_Status_Type")
                || resourceName.equals("DB_bin_Status_Type_old")))
                // if no analog, do not add analog DBs
                || (!hasAnaCommunication && (resourceName.equals("DB_ana_Status_Type")
                        || resourceName.equals("DB_ana_Status_Type_old")))) {
          continue;
        }

        // Every "Type" in the name and associated value becomes the representation name; e.g.
        // "DB_bin_Status_Type" with representation "AnaDO" becomes "DB_bin_Status_AnaDO".
        TiaSymbolResource resource =
                new TiaSymbolResource(map.get("Name").toString().replace("Type", representationName),
                        map.get("Nature").toString(), map.get("Description").toString(),
                        map.get("Associated").toString().replace("Type", representationName), "");
        resource.setAddress(addressCounter.getAddress(resource.getNature()));
        addResource(resource);
      }
    }
  }


  protected void checkMemoryOverlap() throws Exception {
    checkMemoryOverlap("DB");
  }

  /**
   * This method checks for allocation of addresses twice
   * 
   * @throws Exception if overlap
   */
  protected void checkMemoryOverlap(String nature) throws Exception {

    // Only resources whose nature equals the argument, ignoring case, are checked; a null nature
    // is skipped.
    Set<Integer> existingAddresses = new HashSet<Integer>();

    for (TiaSymbolResource resource : getResources()) {
      if (resource.getNature() != null && resource.getNature().equalsIgnoreCase(nature)) {
        Integer resourceAddress = resource.getAddress();
        // The first repeated address throws, naming the later resource in insertion order.
        if (existingAddresses.contains(resourceAddress))
          throw new Exception("Duplicated address for resource: " + resource.getName());
        existingAddresses.add(resourceAddress);
      }
    }
  }

  public void writeMappingStatus(Level level) {
    // do nothing
  }


  /**
   * @param name
   * @return the address of the resource <code>name</code> or empty string if none
   */
  public String getResourceAddress(String name) {

    // Both a missing name and a null address end in the catch, which logs a warning and returns an
    // empty string.
    try {
      return getResource(name).getAddress().toString();
    } catch (Exception e) {
      UABLOGGER.warning("Resource " + name + " has no address assigned.");
      return "";
    }

  }

  public TiaSymbolResource getResource(String name) throws Exception {
    if (symbolResources.containsKey(name)) {
      return symbolResources.get(name);
    }
    // Callers such as getDBAddress receive this exception for unknown names.
    throw new Exception("There's no address registered for: " + name + ".");
  }


  // package visibility

  String getResourceAddress(List<TiaSymbolResource> resourcesVector, String resourceName) {
    // Searches the given list, not symbolResources, and returns null when the resource is not
    // found there.
    TiaSymbolResource resource = findResource(resourcesVector, resourceName);
    if (resource == null) {
      return null;
    }
    
    return resource.getAddress().toString();
  }


  protected TiaSymbolResource findResource(List<TiaSymbolResource> resourcesVector, String resourceName) {
    // Null inputs or an empty name return null without searching; otherwise the first exact name
    // match wins.
    if (resourcesVector == null || resourceName == null || "".equals(resourceName)) {
      return null;
    }
    for (TiaSymbolResource resource : resourcesVector) {
      if (resource.getName().equals(resourceName)) {
        return resource;
      }
    }
    return null;
  }



  public Integer getDBAddress(String resourceName) throws Exception {
    return getResource(resourceName).getAddress();
  }



  public String getAddress(String instanceInfoName) throws CouldNotGetPLCAddressException {
    return null;
  }

  private String formatAddress(String address) {
     if (addressFormatter != null) {
      return addressFormatter.format(address);
    }

    return address;
  }


  public Set<String> getAllKeys() {
    return null;
  }


  @Override
  public String computeAddress(String instanceInfoName) throws CouldNotGetPLCAddressException {
    // Unknown keys still pass through the formatter, as an empty string.
    if (fullAddresses.containsKey(instanceInfoName)) {
      return formatAddress(fullAddresses.get(instanceInfoName));
    }

    return formatAddress("");
  }


  public void setAddressFormatter(IPLCAddressFormatter formatter) {
    addressFormatter = formatter;
  }

}
