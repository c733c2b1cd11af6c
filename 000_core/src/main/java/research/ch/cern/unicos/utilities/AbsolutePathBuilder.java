package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;

/**
 * Makes paths of the current application absolute.
 */
public final class AbsolutePathBuilder {

  private AbsolutePathBuilder() {
  }

  /**
   * @return the path itself when absolute, else the path resolved against the folder of the current
   *         application configuration file
   */
  public static String getAbsolutePath(String path) {
    File file = new File(path);
    if (file.isAbsolute()) {
      return file.getPath();
    }
    try {
      File appFolder = CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class).getXMLConfigMapper()
          .getConfigResource().getFile().getParentFile();
      return new File(appFolder, path).getPath();
    } catch (IOException e) {
      throw new IllegalStateException("The application configuration is not a file", e);
    }
  }
}
