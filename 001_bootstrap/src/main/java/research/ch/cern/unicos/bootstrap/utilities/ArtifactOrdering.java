package research.ch.cern.unicos.bootstrap.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.ArtifactVersionComparator;

/**
 * Utility class for filtering the list of artifacts.
 */
public final class ArtifactOrdering {

	/**
	 * Shared by arrange and getComponentsToInstall. Each step replaces it, so it holds only the
	 * most recent grouping.
	 */
	private static Map<String, List<IInstallable>> map = new HashMap<>();

	private static ArtifactVersionComparator versionComparator = new ArtifactVersionComparator();

	/**
	 * Groups by group, artifact, major and minor version. For example, version 1.2.3 of g:a gives
	 * "g:a:1:2".
	 */
	private static final Function<IInstallable, String> GROUP_ARTIFACT_MAJOR_MINOR_KEY =
			component -> {
				DefaultArtifactVersion version = new DefaultArtifactVersion(component.getVersion());
				return StringUtils.join(
						new Object[]{ component.getGroupId(), component.getArtifactId(), version.getMajorVersion(),
								version.getMinorVersion() }, ":");
			};

	/**
	 * Same key without the minor version, so 1.2.3 of g:a gives "g:a:1".
	 */
	private static final Function<IInstallable, String> GROUP_ARTIFACT_MAJOR_KEY =
			component -> {
				DefaultArtifactVersion version = new DefaultArtifactVersion(component.getVersion());
				return StringUtils.join(
						new Object[]{ component.getGroupId(), component.getArtifactId(), version.getMajorVersion() },
						":");
			};

	private static final Function<IInstallable, String> GROUP_ARTIFACT_KEY =
			component -> component.getGroupId()
					+ ":" + component.getArtifactId();

	private ArtifactOrdering() {
		// Utility class; not meant to be instantiated.
	}

	/**
	 * Reduces the artifacts received as a parameter to the last installed and the last available version of each
	 * group, artifact, major and minor version, and sorts them.
	 *
	 * @param artifacts the list of artifacts that should be arranged. <b>Attention!!</b> The parameter is modified.
	 * @return true if a version newer than the last installed one is available for some artifact
	 */
	public static boolean arrange(List<IInstallable> artifacts) {

		boolean retValue = false;

		map.clear();

		map = mapping(artifacts, GROUP_ARTIFACT_MAJOR_MINOR_KEY);

		artifacts.clear();

		// Groups are never empty, so lastVersion is never null. For each group, keep the highest
		// installed version, and keep the highest available version only when it is not installed
		// itself. For example, with 1.2.0 installed and 1.2.1 and 1.2.3 available, 1.2.0 and 1.2.3
		// are kept and 1.2.1 is dropped.
		for (Map.Entry<String, List<IInstallable>> entry : map.entrySet()) {
			List<IInstallable> list = entry.getValue();
			IInstallable lastVersionInstalled = getLastVersionInstalled(list);
			IInstallable lastVersion = getLastVersion(list);

			if (lastVersionInstalled != null) {
				artifacts.add(lastVersionInstalled);
			}

			if (!lastVersion.isInstalled()) {
				artifacts.add(lastVersion);
			}
		}

		// Regroup the reduced list across all major and minor versions. A group with no installed
		// version cannot make the result true.
		map.clear();
		map = mapping(artifacts, GROUP_ARTIFACT_KEY);

		for (Map.Entry<String, List<IInstallable>> entry : map.entrySet()) {
			List<IInstallable> list = entry.getValue();
			IInstallable lastVersionInstalled = getLastVersionInstalled(list);
			IInstallable lastVersion = getLastVersion(list);

			if (lastVersionInstalled != null) {
				if (versionComparator.compare(lastVersion.getVersion(), lastVersionInstalled.getVersion()) > 0) {
					retValue = true;
				}
			}
		}
		// groupingBy gives no defined order, so the result is sorted by the natural order of
		// IInstallable.
		Collections.sort(artifacts);
		return retValue;
	}

	/**
	 * Maps the elements of the artifacts list under the key, according to the function received as parameter.
	 *
	 * @param artifacts   the list of elements to be mapped
	 * @param keyFunction the function used to generate to mapping under the key
	 * @return the map of the parameter list, under a key generated as specified in the function received as parameter
	 */
	private static Map<String, List<IInstallable>> mapping(List<? extends IInstallable> artifacts,
			Function<IInstallable, String> keyFunction) {
		return artifacts.stream().collect(Collectors.groupingBy(keyFunction));
	}

	/**
	 * Gets a list of artifacts that should be installed.
	 *
	 * @param artifacts the list of available components
	 * @return the list of highest versions of each artifact that has to be installed
	 */
	public static List<IInstallable> getComponentsToInstall(List<IComponent> artifacts) {

		List<IInstallable> componentsToInstall = new ArrayList<>();

		map.clear();

		map = mapping(artifacts, GROUP_ARTIFACT_MAJOR_KEY);

		// A group with no version flagged for installation adds nothing.
		for (Map.Entry<String, List<IInstallable>> entry : map.entrySet()) {
			List<IInstallable> list = entry.getValue();
			IInstallable lastVersionToInstall = getLastVersionToInstall(list);

			if (lastVersionToInstall != null) {
				componentsToInstall.add(lastVersionToInstall);
			}
		}

		Collections.sort(componentsToInstall);

		return componentsToInstall;
	}

	/**
	 * Gets the last version of the component, specified by the parameters received.
	 *
	 * @param artifacts  the list of components
	 * @param groupId    the groupID of the component
	 * @param artifactId the artifactID of the component
	 * @return the highest version of this component
	 */
	public static IInstallable getLastVersion(List<IComponent> artifacts, String groupId, String artifactId) {
		List<IInstallable> selectedArtifacts = new ArrayList<>();

		// Returns null when no artifact matches both ids.
		for (IInstallable artifact : artifacts) {
			if (artifact.getGroupId().equals(groupId) && artifact.getArtifactId().equals(artifactId)) {
				selectedArtifacts.add(artifact);
			}
		}
		return getLastVersion(selectedArtifacts);
	}

	/**
	 * Gets the last installed version from a list of components.
	 *
	 * @param artifacts the list of components to be processed
	 * @return the latest installed version from the list, or null if none is installed
	 */
	private static IInstallable getLastVersionInstalled(List<IInstallable> artifacts) {
		// Returns null if nothing is installed. Because the comparison is strict, equal versions
		// keep the earlier element.
		IInstallable lastVersionInstalled = null;

		for (int i = 0; i < artifacts.size(); i++) {
			IInstallable artifact = artifacts.get(i);

			if (artifact.isInstalled()) {
				if (lastVersionInstalled == null) {
					lastVersionInstalled = artifact;
				} else if (versionComparator.compare(lastVersionInstalled.getVersion(), artifact.getVersion()) < 0) {
					lastVersionInstalled = artifact;
				}
			}
		}
		return lastVersionInstalled;
	}

	/**
	 * Gets the last (highest) version from a list of components.
	 *
	 * @param artifacts the list of components to be processed
	 * @return the latest version from the list, or null if the list is empty
	 */
	public static IInstallable getLastVersion(List<IInstallable> artifacts) {
		// An empty list gives null. Among equal versions the first one is kept.
		IInstallable lastVersionArtifact = null;

		for (IInstallable artifact : artifacts) {
			if (lastVersionArtifact == null) {
				lastVersionArtifact = artifact;
			} else if (versionComparator.compare(artifact.getVersion(), lastVersionArtifact.getVersion()) > 0) {
				lastVersionArtifact = artifact;
			}
		}
		return lastVersionArtifact;
	}

	/**
	 * Gets the last (highest) version of a given component, from a list of the components which have been user-selected
	 * for installation from an artifact repository.
	 *
	 * @param artifacts the list of components to be processed
	 * @return the latest installable version from the list
	 */
	private static IInstallable getLastVersionToInstall(List<IInstallable> artifacts) {
		IInstallable lastVersionToInstall = null;

		for (int i = 0; i < artifacts.size(); i++) {
			IInstallable artifact = artifacts.get(i);
			// The first flagged artifact seeds the result. At the second flagged one, the inner
			// loop scans the rest of the list and returns the highest flagged version. The result
			// is null if nothing is flagged.
			if (artifact.isInstall()) {
				if (lastVersionToInstall == null) {
					lastVersionToInstall = artifact;
				} else {
					for (int j = i; j < artifacts.size(); j++) {
						IInstallable candidate = artifacts.get(j);
						if (candidate.isInstall()
								&& versionComparator.compare(lastVersionToInstall.getVersion(), candidate.getVersion()) < 0) {
							lastVersionToInstall = candidate;
						}
					}
					return lastVersionToInstall;
				}
			}
		}
		return lastVersionToInstall;
	}

}
