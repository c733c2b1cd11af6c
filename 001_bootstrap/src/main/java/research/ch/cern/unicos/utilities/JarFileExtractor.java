/*
 * Copies each jar entry to the same relative path under the target folder, creating directories as
 * needed. The try-with-resources closes the jar even when a copy fails, so the caller hands over
 * the JarFile.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Extracts jar files.
 */
public final class JarFileExtractor {

  private JarFileExtractor() {
  }

  /**
   * Extracts every entry of the jar into the folder, replacing existing files, and closes the jar.
   */
  public static void extract(JarFile jar, String folder) throws IOException {
    try (JarFile source = jar) {
      for (Enumeration<JarEntry> entries = source.entries(); entries.hasMoreElements();) {
        JarEntry entry = entries.nextElement();
        File target = new File(folder, entry.getName());
        if (entry.isDirectory()) {
          Files.createDirectories(target.toPath());
        } else {
          // Parent folders are created for every file, because a directory entry may come later
          // than its files or be missing.
          Files.createDirectories(target.getParentFile().toPath());
          try (InputStream input = source.getInputStream(entry)) {
            Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }
}
