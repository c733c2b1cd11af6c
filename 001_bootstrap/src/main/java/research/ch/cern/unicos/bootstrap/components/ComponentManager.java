package research.ch.cern.unicos.bootstrap.components;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.model.Component;
import research.ch.cern.unicos.bootstrap.repository.RepositoryQuery;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactOrdering;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.ArtifactVersionComparator;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.resources.IResourcesManager;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.exceptions.CouldNotGetResourcesManagerException;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabRegistry;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.wizard.AWizard;

/**
 * Class that manages the installed components, whether there are available updates or not, sets it into the model and helps the {@link LauncherPanelMap} to set the launcher panels
 * 
 */
@Service
public class ComponentManager {

	/**
	 * Application model
	 */
	@Inject
	private BootstrapWizardModel model;

	@Inject
	private IRegistryManager registryManager;

	@Inject
	private RepositoryQuery repositoryQuery;

	private IRepoSys repoSys;

	@Inject
	private ArtifactVersionComparator artifactVersionComparator;

	private static final Logger LOGGER = Logger.getLogger(ComponentManager.class.getName());

	/**
	 * Initializes the components . This method will retrieve data about the available components in the remote repository and the installed components. It will check if there are any updates
	 * and it will also check if the remote repository is available (for reads) or not.
	 */
	@SuppressWarnings("unchecked")
	public void initializeComponents() {

		// Remote repository components
		List<IComponent> nexusComponents = null;

		try {
			// An IOException is logged at FINE and replaced by an empty list, so the code below
			// can call isEmpty without a null check.
			nexusComponents = repositoryQuery.getUabComponents();
		} catch (IOException e) {
			String message = "IO Exception getting the UAB components from the remote repository: " + e.getMessage();
			LOGGER.log(Level.FINE, message, e);
			nexusComponents = new ArrayList<>();
		}

		// An empty list marks the remote repository unavailable, whether it came from an
		// IOException or from a reachable repository that returned nothing.
		if (nexusComponents.isEmpty()) {// then the query did not work and thus the remote repository is not available (either the url is wrong or we don't have permissions to access it)
			                            // The bootstrap can still work, but will get the components from the local offline repository
			model.setRepositoryAvailable(false);
		} else {
			model.setRepositoryAvailable(true);
		}

		// Installed components (registry file)
		List<IComponent> installedComponents = getInstalledComponents();

		// This runs before the merge below, so descriptions are looked up for installed and remote
		// components alike. There is one repository query per component in each list.
		getComponentDescriptors(installedComponents, nexusComponents);

		// If we find installed components that are not in the managed components, add them to the list, as we will be unable to install them via bootstrap
		nexusComponents = resolveInstalledComponents(installedComponents, nexusComponents);

		// Check if there are component updates available
		boolean areComponentUpdatesAvailable = ArtifactOrdering.arrange((List) nexusComponents);

		model.setComponentUpdatesAvailable(areComponentUpdatesAvailable);

		// This merged list is what LauncherPanelMap.update reads to build the launcher panels.
		model.setUabComponents(nexusComponents);

		// Both checks below query the remote repository, so they are skipped when it was marked
		// unavailable. Neither check ever resets an update flag to false.
		if (model.isRepositoryAvailable()) {// if the remote repository is not available, we will not be able to connect, so no point in checking for resource updates
			// Now we will iterate through the components to check if there are any resource updates
			checkResourcePackageUpdates(nexusComponents);

			checkBootstrapUpdates();
		}
	}

	/**
	 * Sets the repository system instance in order to perform component model queries
	 * 
	 * @param repo
	 *            a remote repository system instance
	 */
	public void setRepoSys(IRepoSys repo) {
		// repoSys is not injected. It must be set before initializeComponents, because
		// getComponentDescriptors dereferences it.
		this.repoSys = repo;
	}

	/**
	 * Retrieves the installed components from the installation registry file. If the file does not exist, an empty list is returned.
	 * 
	 * @return a list with the installed components
	 * @see Component
	 */
	private List<IComponent> getInstalledComponents() {
		File regFile = new File(Bootstrap.getRegistryFileLocation());

		// With no registry file, the checkUpdates flag in the model is left untouched.
		if (!regFile.exists()) { // Then the registry file does not exist - return empty list
			return new ArrayList<>();
		}

		// Get the registry
		UabRegistry registry = registryManager.getUabRegistry();

		model.setCheckUpdates(registry.getConfig().isCheckUpdates());

		List<IComponent> retList = new ArrayList<>();

		List<UabComponent> installedComponents = registry.getUabComponents().getUabComponent();

		// Each registry entry becomes a separate Component marked installed, so duplicate registry
		// entries give duplicate components.
		installedComponents.stream().forEach(uabComponent -> {
			Component component = new Component(uabComponent.getGroupId(), uabComponent.getArtifactId(), uabComponent.getVersion());
			component.setInstalled(true);
			component.setLauncherPanel(uabComponent.getLauncherPanel());
			component.setImageLocation(uabComponent.getImageLocation());
			component.setUabResources(uabComponent.getUabResources());
			component.setExternalResources(uabComponent.getExternalResources());
			retList.add(component);
		});
		return retList;
	}

	/**
	 * Retrieves a {@link Component} descriptor and sets the description of a component if it is not null. The description will be the description of the pom of the component.
	 * 
	 * @param components
	 *            lists of components
	 */
	@SafeVarargs
	private final void getComponentDescriptors(List<IComponent>... components) {
		if (components == null || components.length == 0)
			return;

		// Set the repositories
		repoSys.setRepositories(model.getRemoteRepositories());

		for (int i = 0; i < components.length; i++) {
			List<IComponent> componentList = components[i];
			componentList.forEach(component -> {
				String description = repoSys.getArtifactDescription(component.getGroupId(), component.getArtifactId(), component.getVersion());
				component.setDescription(description);
			});
		}
	}

	/**
	 * If we find installed components that are not in the managed components, add them to the list, as we will be unable to install them via bootstrap. The purpose of this is to display all
	 * components from dependencies like the user dependencies, which are not managed by unicos and are thus not in the Unicos components page (bootstrap repository).
	 * 
	 * @param installedComponents
	 *            list of components that are installed on this machine. This list is basically extracted from the registry file.
	 * @param availableComponents
	 *            list of components that are available in the bootstrap repository
	 * @return the available components list
	 */
	private List<IComponent> resolveInstalledComponents(List<IComponent> installedComponents, List<IComponent> availableComponents) {
		for (IComponent installedComponent : installedComponents) {
			// The match relies on IComponent.equals. On a match, the available entry receives the
			// installed data, and the installed object itself is not added.
			if (availableComponents != null && availableComponents.contains(installedComponent)) {
				availableComponents.stream().filter(component -> component.equals(installedComponent)).findFirst()
				        .ifPresent(component -> this.setInstalledComponentData(installedComponent, component));
			} else {
				Component component = new Component(installedComponent.getGroupId(), installedComponent.getArtifactId(), installedComponent.getVersion());

				this.setInstalledComponentData(installedComponent, component);

				// This mutates the caller's list in place. The returned list is that same
				// instance.
				availableComponents.add(component);
			}
		}

		return availableComponents;
	}

	/**
	 * Sets the installed component data to the available component
	 * 
	 * @param from
	 * @param to
	 */
	private void setInstalledComponentData(IComponent from, IComponent to) {
		// Description and version are not copied, so the target keeps its own.
		to.setInstalled(true);

		to.setUabResources(from.getUabResources());
		to.setExternalResources(from.getExternalResources());
		to.setLauncherPanel(from.getLauncherPanel());
		to.setImageLocation(from.getImageLocation());
	}

	/**
	 * Checks if there are resource package updates available in the remote installation repository checking the remote repository for more recent versions of resource packages.
	 * 
	 * @param uabComponents
	 */
	private void checkResourcePackageUpdates(List<IComponent> uabComponents) {

		// Iterate through UAB components. If we find a resource update, set model
		// resource updates to true. We don't need to continue iterating the rest of components.

		IResourcesManager resourcesManager = null;

		try {
			resourcesManager = ResourcesManager.getInstance();
		} catch (CouldNotGetResourcesManagerException e) {
			String message = "The ResourcesManager instance could not be obtained: " + e.getMessage();
			LOGGER.log(Level.WARNING, message, e);
			return;
		}

		// The loop stops at the first installed component with an update. Components that are not
		// installed are never checked.
		for (IComponent artifact : uabComponents) {

			if (!artifact.isInstalled()) {// then no point in checking if there are resource package updates, because they don't exist
				continue;
			}

			// If there are resource updates, set model updates to true and break loop, because we don't need to continue checking for udpates
			if (areResourceUpdates(artifact, resourcesManager)) {
				model.setResourceUpdatesAvailable(true);
				return;
			}
		}
	}

	/**
	 * Checks if there are resource package updates available in the remote installation repository checking the remote repository for more recent versions of resource packages.
	 * 
	 * @param artifact
	 *            artifact to check if there are resource package updates
	 * @param resourcesManager
	 *            useful to get configured resources
	 * 
	 * @return true if there are resource updates, false otherwise
	 * 
	 */
	private boolean areResourceUpdates(IComponent artifact, IResourcesManager resourcesManager) {

		// No server resources means nothing to update, so this returns false.
		List<IInstallable> allServerResources = repositoryQuery.getUabComponentResources(artifact.getGroupId(), artifact.getVersion(), artifact.getExternalResources());

		if (allServerResources.isEmpty()) {
			return false;// No resources to be downloaded
		}

		// Map <String with resources' key (groupId + ":" + artifactId), List <IInstallable> (got from the server)>
		Map<String, List<IInstallable>> resourcesMap = allServerResources.stream()
		        .collect(Collectors.groupingBy((IInstallable installable) -> installable.getGroupId() + ":" + installable.getArtifactId()));

		// The list of updatable resources
		for (Map.Entry<String, List<IInstallable>> entry : resourcesMap.entrySet()) {

			// Resources are grouped by "groupId:artifactId", so each group holds every version of
			// one resource. For example, key "g:pkg" with versions 1.0 and 1.2 yields 1.2 here.
			IInstallable lastServerResource = ArtifactOrdering.getLastVersion(entry.getValue());

			// Check the version of the last resource version installed in the client machine
			List<UabResource> installedResources = resourcesManager.getComponentResourcesOrSubPackageResources(artifact.getArtifactId(), artifact.getVersion(), entry.getKey());
			// The last element of the installed list is taken as the latest installed version, so
			// this depends on the order the resources manager returns.
			UabResource lastResource = installedResources.isEmpty() ? null : installedResources.get(installedResources.size() - 1);

			// If there is a more recent version of the resources than the one installed, set resourceUpdatesAvailable = true. Don't forget the case when there is no resource installed (
			// lastResource == null )
			if (lastResource == null || artifactVersionComparator.compare(lastServerResource.getVersion(), lastResource.getVersion()) > 0) {
				return true;
			}
		}

		return false;
	}

	private void checkBootstrapUpdates() {

		List<IComponent> uabBootstrapArtifacts = repositoryQuery.getBootstrapArtifacts();

		if (uabBootstrapArtifacts.isEmpty()) {
			return;
		} else {
			// Sorting and then reversing gives descending natural order, so index 0 holds the
			// highest artifact by compareTo.
			Collections.sort(uabBootstrapArtifacts);
			Collections.reverse(uabBootstrapArtifacts);
			// An update is flagged only when the repository version is strictly newer than the
			// running wizard version.
			if (artifactVersionComparator.compare(AWizard.getWizardManager().getVersionId(), uabBootstrapArtifacts.get(0).getVersion()) < 0) {
				model.setBootstrapUpdateAvailable(true);
				model.setBootstrapUpdate(uabBootstrapArtifacts.get(0));
			}
		}
	}
}
