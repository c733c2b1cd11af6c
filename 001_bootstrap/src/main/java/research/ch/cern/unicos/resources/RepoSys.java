/*
 * Implements IRepoSys on maven-resolver. One RepositorySystem and one session, bound at
 * construction to the given local repository folder, serve every call. The remote repositories set
 * by setRepositories are passed to each request. Artifact ids come from the first group metadata
 * file that parses, versions from resolving the open range [0,) across all repositories, and jars
 * and POMs are resolved into the local repository.
 */
package research.ch.cern.unicos.resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.metadata.DefaultMetadata;
import org.eclipse.aether.metadata.Metadata;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.repository.RepositoryPolicy;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.resolution.MetadataRequest;
import org.eclipse.aether.resolution.MetadataResult;
import org.eclipse.aether.resolution.VersionRangeRequest;
import org.eclipse.aether.resolution.VersionRangeResolutionException;
import org.eclipse.aether.resolution.VersionRangeResult;
import org.eclipse.aether.supplier.RepositorySystemSupplier;
import org.w3c.dom.NodeList;

/**
 * The repository system on maven-resolver. Remote metadata is read anew on every request.
 */
public class RepoSys implements IRepoSys {

  private final RepositorySystem system = new RepositorySystemSupplier().get();
  private final DefaultRepositorySystemSession session = MavenRepositorySystemUtils.newSession();
  /**
   * Empty until setRepositories is called; in that state getArtifactIds throws its default message
   * and resolution has no remote source.
   */
  private List<RemoteRepository> repositories = new ArrayList<>();

  public RepoSys(File localRepository) {
    session.setLocalRepositoryManager(system.newLocalRepositoryManager(session, new LocalRepository(localRepository)));
    session.setUpdatePolicy(RepositoryPolicy.UPDATE_POLICY_ALWAYS);
  }

  @Override
  public void setRepositories(List<RemoteRepository> repositories) {
    this.repositories = repositories;
  }

  @Override
  public String getArtifactDescription(String groupId, String artifactId, String version) {
    try {
      File pom = resolve(new DefaultArtifact(groupId, artifactId, "pom", version)).getFile();
      NodeList descriptions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pom)
          .getDocumentElement().getElementsByTagName("description");
      // Takes the first description element in document order at any depth, trimmed. Any failure,
      // from resolving the POM to parsing it, is caught and yields null.
      return descriptions.getLength() == 0 ? null : descriptions.item(0).getTextContent().trim();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public List<String> getArtifactIds(String groupId) throws IOException {
    List<MetadataRequest> requests = new ArrayList<>();
    for (RemoteRepository repository : repositories) {
      requests.add(new MetadataRequest(new DefaultMetadata(groupId, "maven-metadata.xml", Metadata.Nature.RELEASE),
          repository, null));
    }
    List<String> artifactIds = new ArrayList<>();
    // Starts as a generic failure so that an empty repository list still throws. Each failed
    // result that carries an exception replaces it, so the last such exception becomes the cause.
    Exception failure = new IOException("No repository to read the group " + groupId + " from");
    // Returns on the first result whose file parses, so artifact ids from other repositories are
    // never merged in.
    for (MetadataResult result : system.resolveMetadata(session, requests)) {
      if (result.getException() != null || result.getMetadata() == null) {
        failure = result.getException() == null ? failure : result.getException();
        continue;
      }
      try {
        // Every artifactId element at any depth is collected, trimmed, in document order; a parse
        // error moves on to the next result.
        NodeList ids = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(result.getMetadata().getFile())
            .getDocumentElement().getElementsByTagName("artifactId");
        for (int i = 0; i < ids.getLength(); i++) {
          artifactIds.add(ids.item(i).getTextContent().trim());
        }
        return artifactIds;
      } catch (Exception e) {
        failure = e;
      }
    }
    throw new IOException("Cannot read the artifacts of the group " + groupId + ": " + failure.getMessage(), failure);
  }

  @Override
  public List<String> getVersions(String groupId, String artifactId) throws IOException {
    try {
      VersionRangeResult result = system.resolveVersionRange(session,
          new VersionRangeRequest(new DefaultArtifact(groupId, artifactId, "jar", "[0,)"), repositories, null));
      // Only an empty result with errors fails. If any repository supplied versions, errors from
      // the others are ignored, and an empty result without errors gives an empty list.
      if (result.getVersions().isEmpty() && !result.getExceptions().isEmpty()) {
        throw new IOException("Cannot read the versions of " + groupId + ":" + artifactId, result.getExceptions().get(0));
      }
      List<String> versions = new ArrayList<>();
      // The resolver returns versions in ascending order, which gives the oldest-first order.
      result.getVersions().forEach(version -> versions.add(version.toString()));
      return versions;
    } catch (VersionRangeResolutionException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  @Override
  public Artifact resolveArtifact(String groupId, String artifactId, String version) throws IOException {
    return resolve(new DefaultArtifact(groupId, artifactId, "jar", version));
  }

  /**
   * Resolution errors are rewrapped as IOException, keeping the resolver's message and cause.
   */
  private Artifact resolve(Artifact artifact) throws IOException {
    try {
      return system.resolveArtifact(session, new ArtifactRequest(artifact, repositories, null)).getArtifact();
    } catch (ArtifactResolutionException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
