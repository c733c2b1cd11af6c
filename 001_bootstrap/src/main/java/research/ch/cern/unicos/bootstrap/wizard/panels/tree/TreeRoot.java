/*
 * Builds the component tree from a flat list of artifacts. The root holds one group node per
 * artifact-id prefix, each group holds one TreeComponent per artifact id, and each artifact is
 * added as a version under its component. Group nodes are also instances of this class, made
 * through the private constructor.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels.tree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.TreeNode;

import research.ch.cern.unicos.interfaces.IComponent;

public class TreeRoot extends BootstrapTreeElement {

	public TreeRoot (final List<IComponent> artifacts) {
		this(null, "UAB Components");
		
		addComponents(artifacts);
		
		// In case of rebuilding the tree
		ComponentVersion.resetNumVersionsToInstall();
	}
	
	private TreeRoot (final BootstrapTreeElement parent, final String nodeName) {
		super(parent, nodeName);
	}
	
	private void addComponents (final List<IComponent> artifacts) {
		for (final IComponent artifact : artifacts) {
			final String artifactId = artifact.getArtifactId();
			// The group is the text before the first hyphen, so "core-utils" falls under "core".
			// An id with no hyphen forms its own group.
			final String artifactGroup = getArtifactGroup(artifactId);
			
			if (!containsChild(artifactGroup)) {
				TreeRoot component = new TreeRoot(this, artifactGroup);
				addChild(component);
			}
			
			// Looked up again after the possible add, so new and existing groups go through the
			// same step.
			BootstrapTreeElement groupNode = findChild(artifactGroup);
			if (!groupNode.containsChild(artifactId)) {
				TreeComponent component = new TreeComponent(groupNode, artifactId);
				groupNode.addChild(component);
			}
			
			TreeComponent artifactNode = (TreeComponent) groupNode.findChild(artifactId);
			artifactNode.addVersion(artifact);
		}
	}

	private String getArtifactGroup (final String artifactId) {
		return artifactId.split("-")[0];
	}
	
	@Override
	public Enumeration<TreeNode> children () {
		if (childrenComponents.size() == 0) {
			return Collections.enumeration(Collections.singletonList(this));
		}
		
		// Children come back in the order their groups were first met in the artifact list.
		return Collections.enumeration(childrenComponents.values().stream().map(childNode -> (TreeNode) childNode).collect(Collectors.toList()));
	}

	@Override
	public boolean getAllowsChildren () {
		return true;
	}

	@Override
	public boolean isLeaf () {
		return false;
	}
}
