package research.ch.cern.unicos.resources;

import java.util.Comparator;

import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Orders artifact versions as Maven does: "1.10.0" after "1.9.2", "1.0-SNAPSHOT" before "1.0".
 */
public class ArtifactVersionComparator implements Comparator<String> {

  @Override
  public int compare(String version1, String version2) {
    return new ComparableVersion(version1).compareTo(new ComparableVersion(version2));
  }
}
