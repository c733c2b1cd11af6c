package research.ch.cern.unicos.utilities.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads values of the HKEY_LOCAL_MACHINE registry with the system's registry tool, "reg query".
 */
public final class WindowsRegistryReader {

  private static final String DEFAULT_VALUE = "(Default)";

  /** A value line of reg's output: its name, its REG_ type and its data. */
  private static final Pattern VALUE_LINE = Pattern.compile("^\\s*(.*?)\\s+REG_[A-Z_]+\\s+(.*)$");

  private WindowsRegistryReader() {
  }

  /**
   * @param accessMask
   *          the access asked for; the value is only read (KEY_READ, 131097)
   * @param key
   *          the key below HKEY_LOCAL_MACHINE, e.g. "SOFTWARE\Classes\...\command\"
   * @param valueName
   *          the name of the value, "(Default)" for the key's default value
   * @return the data of the value
   * @throws IOException
   *           if reg cannot be run or the key has no such value
   */
  public static String getRegistryComponentValue(int accessMask, String key, String valueName) throws IOException {
    String keyPath = "HKLM\\" + (key.endsWith("\\") ? key.substring(0, key.length() - 1) : key);
    List<String> command = new ArrayList<>(List.of("reg", "query", keyPath));
    if (DEFAULT_VALUE.equals(valueName)) {
      command.add("/ve");
    } else {
      command.add("/v");
      command.add(valueName);
    }
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String data = null;
    try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      for (String line = output.readLine(); line != null; line = output.readLine()) {
        Matcher matcher = VALUE_LINE.matcher(line);
        if (data == null && matcher.matches()) {
          data = matcher.group(2);
        }
      }
    }
    try {
      if (process.waitFor() != 0 || data == null) {
        throw new IOException("The registry has no value " + valueName + " in " + keyPath);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException("Interrupted while reading the registry", e);
    }
    return data;
  }
}
