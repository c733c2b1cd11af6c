/*
 * Base tree node for named nodes whose children sit in a map keyed by child name and kept in
 * insertion order. The order of that map gives the child index, and getChildAt and getIndex both
 * use it. Subclasses supply children, getAllowsChildren and isLeaf, and build the tree through
 * addChild, containsChild and findChild.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.tree.TreeNode;

public abstract class BootstrapTreeElement implements TreeNode {
	private final TreeNode parent;
	private final String name;
	
	/**
	 * Package-visible so subclasses can enumerate the children. Adding a second child with the
	 * same name replaces the first and keeps its original position.
	 */
	final Map<String, BootstrapTreeElement> childrenComponents = new LinkedHashMap<>();
	
	BootstrapTreeElement (final TreeNode parent, final String name) {
		this.parent = parent;
		this.name = name;
	}

	@Override
	public TreeNode getParent () {
		return parent;
	}

	public String getName () {
		return name;
	}
	
	boolean containsChild (final String artifactId) {
		return childrenComponents.containsKey(artifactId);
	}
	
	void addChild (final BootstrapTreeElement component) {
		childrenComponents.put(component.getName(), component);
	}
	
	BootstrapTreeElement findChild (final String id) {
		return childrenComponents.get(id);
	}

	@Override
	public TreeNode getChildAt (final int childIndex) {
		// Walks the keys in order until the count reaches the index. An index past the end, or a
		// negative one, yields null.
		if (childIndex < childrenComponents.size()) {
			int count = 0;
			for (final String identifier : childrenComponents.keySet()) {
				if (count == childIndex) {
					return childrenComponents.get(identifier);
				}
				
				count++;
			}
		}
		
		return null;
	}

	@Override
	public int getChildCount () {
		return childrenComponents.size();
	}

	@Override
	public int getIndex (final TreeNode node) {
		int count = 0;
		
		for (final String identifier : childrenComponents.keySet()) {
			final BootstrapTreeElement component = childrenComponents.get(identifier);
			if (component.equals(node)) {
				return count;
			}
			
			count++;
		}
		
		return 0;
	}
}
