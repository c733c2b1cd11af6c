package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * File helpers.
 */
public final class FileUtils {

  private FileUtils() {
  }

  /**
   * @return the extension of the file's name without its dot, "" if it has none
   */
  public static String getFileExtension(File file) {
    return FilenameUtils.getExtension(file.getName());
  }

  /**
   * Copies the files and folders (with their content) into the directory, creating it if needed.
   */
  public static void copyFilesToDirectory(File[] files, File directory) throws IOException {
    org.apache.commons.io.FileUtils.forceMkdir(directory);
    for (File file : files) {
      if (file.isDirectory()) {
        org.apache.commons.io.FileUtils.copyDirectoryToDirectory(file, directory);
      } else {
        org.apache.commons.io.FileUtils.copyFileToDirectory(file, directory);
      }
    }
  }
}
