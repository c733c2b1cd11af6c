package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Loads resources by Spring location patterns such as "classpath*:folder/" or "classpath:file".
 */
public final class PathMatchingResourceLoader {

  private static final PathMatchingResourcePatternResolver RESOLVER = new PathMatchingResourcePatternResolver();

  private PathMatchingResourceLoader() {
  }

  /**
   * @return the existing resources matching the pattern, possibly none
   */
  public static Resource[] loadResources(String locationPattern) {
    try {
      return Arrays.stream(RESOLVER.getResources(locationPattern)).filter(Resource::exists).toArray(Resource[]::new);
    } catch (IOException e) {
      return new Resource[0];
    }
  }

  /**
   * @return the resource at the location, or null if it does not exist
   */
  public static Resource loadResource(String location) {
    return loadFirstMatchingResourceIfExist(location).orElse(null);
  }

  public static Optional<Resource> loadFirstMatchingResourceIfExist(String locationPattern) {
    return Arrays.stream(loadResources(locationPattern)).findFirst();
  }
}
