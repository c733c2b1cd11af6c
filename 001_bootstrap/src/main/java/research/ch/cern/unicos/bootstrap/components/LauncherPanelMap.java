package research.ch.cern.unicos.bootstrap.components;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.installer.IComponentInstalledEvent;
import research.ch.cern.unicos.bootstrap.installer.IInstallationListener;
import research.ch.cern.unicos.bootstrap.installer.InstallationException;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactOrdering;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ComponentLauncherPanelDescriptor;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.wizard.components.PanelDescriptor;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.components.WrongComponentValueException;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.Renderer;

/**
 * In order to set the launcher panel data into the editor, we must specify which component the panel is pointing to
 * 
 * 
 */
@Service
public class LauncherPanelMap implements IInstallationListener {

	/*
	 * Default logger
	 */
	private static final Logger LOGGER = Logger.getLogger(LauncherPanelMap.class.getName());

	/**
	 * Map that keeps the references of the launcher panel to the respective component
	 * 
	 * @see LauncherPanelMap
	 */
	private final ConcurrentMap<String, IPanelDescriptor> panelsMap = new ConcurrentHashMap<>();

	@Inject
	private BootstrapWizardModel model;

	/**
	 * Every time we set the components in the model, this method will be called in order to retrieve the desired launcher panels
	 */
	public void update() {
		// The map is cleared and rebuilt from the model. A concurrent getLauncherPanelDescriptor
		// call may see null during the rebuild.
		LOGGER.info("Clearing panels map . . .");
		panelsMap.clear();
		LOGGER.info("Panels map cleared. Retrieving components with launcher panel . . .");
		List<IComponent> components = getComponentsWithLauncherPanel(model.getUabComponents());
		LOGGER.info("Components with launcher panel retrieved. Setting component panel descriptors . . .");
		components.stream().forEach(this::setComponentPanelDescriptor);
		LOGGER.info("Component panel descriptors set.");
	}

	/**
	 * Sets the component launcher panel descriptor into the model
	 * 
	 * @param component
	 *            the component to render launcher panel and set panel descriptor
	 */
	private void setComponentPanelDescriptor(IComponent component) {
		IPanelDescriptor panelDescriptor;

		try {
			// A render failure is logged and skips only this component. The other components still
			// get panels.
			panelDescriptor = renderPanel(component);
		} catch (BeansException | ComponentRenderException | MalformedURLException e) {
			String msg = "Exception rendering the launcher panel for the component: " + component.getGroupId() + ":" + component.getArtifactId() + ":" + component.getVersion() + ": "
			        + e.getMessage();
			LOGGER.log(Level.SEVERE, msg, e);
			return;
		}

		if (panelDescriptor != null) {
			// The key has the form groupId-artifactId, for example "g-a". It must match the key
			// callers pass to getLauncherPanelDescriptor, and there is one panel per artifact
			// regardless of version.
			String key = component.getGroupId() + "-" + component.getArtifactId();
			panelsMap.put(key, panelDescriptor);

			try {
				// A failure here is logged at FINE only. The descriptor stays in the map.
				panelDescriptor.getPanelComponent().setComponentValue("-Daction", "OPEN_APPLICATION");
			} catch (WrongComponentValueException e) {
				String msg = "Exception setting the component value: -Daction=OPEN_APPLICATION";
				LOGGER.log(Level.FINE, msg, e);
			}
		}
	}

	/**
	 * Get the main launcher panel descriptor for the provided component key
	 * 
	 * @param key
	 *            the component key: [groupId]-[artifactId]
	 * @return the launcher panel descriptor, or null if there is none for the key
	 */
	public IPanelDescriptor getLauncherPanelDescriptor(String key) {
		return panelsMap.get(key);
	}

	/**
	 * In order to take the latest version of the component, here is the place where we get only the last version of all components ordered by "lastest " versions
	 * 
	 * @param components
	 *            the list of all components
	 * @return the list of the last versions of all the components
	 */
	@SuppressWarnings("unchecked")
	private List<IComponent> getComponentsWithLauncherPanel(List<IComponent> components) {

		List<IComponent> retList = new ArrayList<>();

		// LinkedHashMap keeps first-seen id order, so the result follows the order of the model's
		// component list.
		Map<String, List<IComponent>> map = new LinkedHashMap<>();

		for (IComponent artifact : components) {

			// Only installed components that have a non-empty launcher panel path qualify.
			if (!artifact.isInstalled()) {
				continue;
			}

			String launcherPanel = artifact.getLauncherPanel();

			if (launcherPanel == null || "".equals(launcherPanel)) {
				continue;
			}

			String id = artifact.getGroupId() + "-" + artifact.getArtifactId();

			if (map.containsKey(id)) {
				map.get(id).add(artifact);
			} else {
				List<IComponent> list = new ArrayList<>();
				list.add(artifact);
				map.put(id, list);
			}
		}

		for (Map.Entry<String, List<IComponent>> entry : map.entrySet()) {
			List<IComponent> list = entry.getValue();
			// This raw cast is why the method suppresses unchecked warnings.
			IInstallable artifact = ArtifactOrdering.getLastVersion((List) list);
			retList.add((IComponent) artifact);
		}

		return retList;
	}

	/**
	 * Renders the launcher panel of the provided component (if exists)
	 * 
	 * @param artifact
	 *            the component to render the launcher panel
	 * @return the {@link PanelDescriptor} with the rendered wizard panel
	 * @throws ComponentRenderException
	 *             if the launcher panel does not exist or it is not valid
	 * @throws MalformedURLException
	 *             if the launcher panel path cannot be converted to a URL
	 */
	private IPanelDescriptor renderPanel(IComponent artifact) throws ComponentRenderException, MalformedURLException {
		// This is a JVM-wide system property set before the context is built. It stays set after
		// rendering.
		System.setProperty("registryLocation", Bootstrap.getRegistryFileLocation());// set registry location when rendering panel
		File f = new File(artifact.getLauncherPanel());
		FileSystemXmlApplicationContext factory = new FileSystemXmlApplicationContext(f.toURI().toURL().toString());
		try {
			Renderer render = new Renderer(artifact.getArtifactId(), artifact.getVersion());

			// The panel XML must define a bean named "launcherPanelDescriptor". A missing bean raises
			// a BeansException, which the callers catch.
			PanelDescriptor descriptor = (PanelDescriptor) factory.getBean("launcherPanelDescriptor");

			WizardPanel panel = render.render(descriptor);

			ComponentLauncherPanelDescriptor panelDescriptor = new ComponentLauncherPanelDescriptor(panel);
			panelDescriptor.setGroupId(artifact.getGroupId());
			panelDescriptor.setArtifactId(artifact.getArtifactId());
			panelDescriptor.setHeaderDesc(descriptor.getHeaderDesc());

			// The icon is optional and is set only when the image file exists.
			if (new File(artifact.getImageLocation()).exists()) {
				panelDescriptor.setPanelIcon(new ImageIcon(artifact.getImageLocation()));
			}

			return panelDescriptor;
		} finally {
			factory.close();// Close the factory to release resources, also when rendering fails
		}
	}

	@Override
	public void installationCompleted() {
		this.update();
	}

	@Override
	public void componentInstalled(IComponentInstalledEvent e) throws InstallationException {

		IComponent component = e.getComponent();

		// Components without a launcher panel are accepted without rendering.
		if (StringUtils.isEmpty(component.getLauncherPanel())) {
			return;
		}

		try {
			// Rendering here only validates the panel, and the result is discarded. The map is
			// rebuilt by update in installationCompleted.
			renderPanel(component);
		} catch (ComponentRenderException | BeansException | MalformedURLException renderException) {
			String msg = "Exception rendering the wizard launcher panels for the component: " + component.getArtifactId() + " : " + renderException.getMessage();
			LOGGER.log(Level.SEVERE, msg, renderException);
			// The original exception is logged here and not chained as the cause.
			throw new InstallationException(msg);
		}
	}
}
