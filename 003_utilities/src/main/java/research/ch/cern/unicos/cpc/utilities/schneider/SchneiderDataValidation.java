package research.ch.cern.unicos.cpc.utilities.schneider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.FilenameUtils;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.registry.WindowsRegistryReader;

/**
 * This class assumes Unity is installed in the filesystem and related schemas are available.
 */
public class SchneiderDataValidation {
  
  /** Logging */
  private static final Logger LOGGER = Logger.getLogger(SchneiderDataValidation.class.getName());
  
  /** Logging */
  private static final UABLogger UABLOGGER = UABLogger.getLogger("UABLogger");
  
  /** Pattern to find Windows paths in a given text */
  private static final Pattern WINDOWS_PATH_PATTERN = Pattern.compile("^[a-zA-Z]:\\\\(((?![<>:\"\\/\\\\|?*]).)+((?<![ .])\\\\)?)*");
  
  /** Private constructor */
  private SchneiderDataValidation() {}
  
  /**
   * Validates given XML content.
   * Validation is always performed against {@link SchneiderDataValidationType}. Refer to it to understand which schema type is used for validation
   * 
   * @param xmlData the XML content
   * @param schneiderDataValidationType the {@link SchneiderDataValidationType} for schema type to be used for validation
   */
  public static void validateOutput(String xmlData, SchneiderDataValidationType schneiderDataValidationType) {
    // Looks up the schema directory again on every call. An empty result means no Unity
    // installation or schema directory was found.
    String unitySchemaDirectoryPath = getUnitySchemaDirectory();
    // Validation is skipped without error when the schema directory or the type's schema file is
    // missing. The directory lookup has already logged why.
    if (!isValidationEnabled(schneiderDataValidationType, unitySchemaDirectoryPath)) {
      return;
    }
    
    // Schema loading, parsing and validation failures are all reported by the catch below, so this
    // method never throws to the caller.
    try {
      SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      Schema schema = schemaFactory.newSchema(new File(unitySchemaDirectoryPath + File.separator + schneiderDataValidationType.getFileName()));
      Validator validator = schema.newValidator();
      // The string is encoded as UTF-8 bytes, so the parser reads the content with one fixed
      // encoding.
      validator.validate(new StreamSource(new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8))));
    }
    catch (Exception e) {
      UABLOGGER
          .showSevereErrorWithStackTrace(e, "The generated data is not valid according to the provided Unity XML validation configuration.");
    }
  }
  
  /**
   * Get the Unity XML schema directory absolute path.
   * 
   * @return the Unity XML schema directory absolute path. If path was not found, returns an empty String.
   */
  private static String getUnitySchemaDirectory() {
    File unitySchemaDirectory = null;
    try {
      // 131097 is the KEY_READ access mask (0x20019)
      String unityExecutableRegistryValue =
          WindowsRegistryReader.getRegistryComponentValue(131097, "SOFTWARE\\Classes\\UnityPro.Application\\shell\\open\\command\\",
                                                          "(Default)");
      // The registry value holds a command line, and only the drive path at its start is kept. If
      // no path is found, the IOException is caught below and the method returns "". Its backslashes
      // become the system's separators, so that the parent folder is found off Windows too.
      File unityExecutableFile = getWindowsPath(unityExecutableRegistryValue) //
          .map(FilenameUtils::separatorsToSystem).map(File::new).orElseThrow(() -> new IOException("Unity registry value format is not parseable."));
      
      if (unityExecutableFile.exists() && unityExecutableFile.isFile()) {
        // The schemas are expected in a SrcXmlSchema folder beside the Unity executable.
        unitySchemaDirectory = Paths.get(unityExecutableFile.getParent(), "SrcXmlSchema").toFile();
      }
      else {
        LOGGER.log(Level.SEVERE, "Unity configuration is invalid. Registry value for Unity executable was found, but the file is not present in the filesystem. "
            + "Check if Unity is installed or if the newer Unity version is still writing the same registry value.");
      }
      // This branch is also reached when the executable is missing, because the directory is still
      // null. Both problems are logged.
      if (unitySchemaDirectory == null || !unitySchemaDirectory.exists() || !unitySchemaDirectory.isDirectory()) {
        LOGGER
            .log(Level.SEVERE, "Unity XML schema directory was not found. " + "Check whether XML schema directory location inside Unity installation folder has changed.");
      }
      else {
        return unitySchemaDirectory.getAbsolutePath();
      }
    }
    catch (IOException e) {
      LOGGER.log(Level.SEVERE, "An error occurred reading Windows registry.", e);
    }
    
    // Every failure path ends here. The empty string is the marker that isValidationEnabled treats
    // as "validation off".
    UABLOGGER.warning("Unable to setup output validation environment. Output validation was not performed.");
    return "";
  }
  
  /**
   * Extracts a path (Windows specific) from a given text.
   * 
   * @param text the text that will be used to extract the path from
   * @return an {@link Optional} containing the path itself. If no path could be extracted, returns {@link Optional#empty()}
   */
  static Optional<String> getWindowsPath(String text) {
    // The ^ anchor means find() matches only at the start of the text. Spaces are allowed inside
    // segments, so "C:\U\x.exe /r" matches "C:\U\x.exe " and stops at the '/'.
    Matcher matcher = WINDOWS_PATH_PATTERN.matcher(text);
    Optional<String> windowsPath = matcher.find() ? Optional.of(matcher.group()) : Optional.empty();
    
    // This removes the trailing space that such a match can carry, giving "C:\U\x.exe".
    return windowsPath.map(SchneiderDataValidation::removeTrailingSpaces);
  }
  
  /**
   * Remove trailing whitespace from the given {@link String}, by stripping the leading whitespace of its reverse.
   * 
   * @param text the {@link String} to have trailing whitespace removed
   * @return a given {@link String} without trailing whitespace
   */
  private static String removeTrailingSpaces(String text) {
    String result = new StringBuffer(text).reverse().toString();
    // Only the single whitespace run at the start of the reversed text, which is the original's
    // end, is removed.
    result = result.replaceFirst("^\\s++", "");
    return new StringBuffer(result).reverse().toString();
  }
  
  /**
   * Check if data validation should be performed. Validation is skipped if:
   * <ul>
   * <li>No schema directory was provided;</li>
   * <li>A schema was not found for a given {@link SchneiderDataValidationType}.</li>
   * </ul>
   * 
   * @param schneiderDataValidationType the schema type to be used for validation
   * @param validationFilePath the path to the validation schemas
   * @return true if schemas are available for validation
   */
  private static boolean isValidationEnabled(SchneiderDataValidationType schneiderDataValidationType, String validationFilePath) {
    // A null or empty path means no schema directory was resolved.
    if (validationFilePath == null || validationFilePath.isEmpty()) {
      return false;
    }
    File file = new File(validationFilePath + File.separator + schneiderDataValidationType.getFileName());
    // The schema must be an existing file, not a directory.
    return file.exists() && !file.isDirectory();
  }
}
