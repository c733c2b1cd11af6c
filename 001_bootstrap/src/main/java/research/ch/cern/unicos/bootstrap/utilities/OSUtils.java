/*
 * Tests the os.name system property: Windows by a case-sensitive prefix, Linux by a
 * case-insensitive substring anywhere in the name.
 */
package research.ch.cern.unicos.bootstrap.utilities;

/**
 * The operating system that runs the bootstrap.
 */
public final class OSUtils {

  private OSUtils() {
  }

  public static String getOSName() {
    return System.getProperty("os.name");
  }

  public static boolean isWindows() {
    return getOSName().startsWith("Windows");
  }

  public static boolean isLinux() {
    return getOSName().toLowerCase().contains("linux");
  }
}
