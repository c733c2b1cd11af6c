package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies streams to files.
 */
public final class StreamCopier {

  private StreamCopier() {
  }

  /**
   * Writes the stream to the file, replacing it, and closes the stream.
   */
  public static void copy(InputStream input, File target) throws IOException {
    try (InputStream in = input) {
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
