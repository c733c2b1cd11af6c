package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Copies the files of a classpath folder, in a jar or a directory, to a folder on disk.
 */
public final class ClassPathResourcesCopier {

  private ClassPathResourcesCopier() {
  }

  /**
   * Copies every file of the folder, overwriting existing ones.
   */
  public static void copyResources(URI folder, String targetPath) throws IOException {
    copyResources(folder, targetPath, true, null);
  }

  /**
   * Copies the files of the folder and its subfolders whose extension is one of the given ones
   * (all files when null), keeping their relative paths. Existing files are overwritten only when
   * asked.
   */
  public static void copyResources(URI folder, String targetPath, Boolean overwrite, String[] extensions)
      throws IOException {
    String root = folder.toString().endsWith("/") ? folder.toString() : folder + "/";
    for (Resource resource : new PathMatchingResourcePatternResolver().getResources(root + "**/*")) {
      String relativePath = resource.getURL().toString().substring(root.length());
      if (relativePath.isEmpty() || relativePath.endsWith("/") || !resource.isReadable()
          || !hasExtension(relativePath, extensions)) {
        continue;
      }
      File target = new File(targetPath, relativePath);
      if (overwrite || !target.exists()) {
        target.getParentFile().mkdirs();
        StreamCopier.copy(resource.getInputStream(), target);
      }
    }
  }

  private static boolean hasExtension(String path, String[] extensions) {
    if (extensions == null) {
      return true;
    }
    for (String extension : extensions) {
      if (path.toLowerCase().endsWith("." + extension.toLowerCase())) {
        return true;
      }
    }
    return false;
  }
}
