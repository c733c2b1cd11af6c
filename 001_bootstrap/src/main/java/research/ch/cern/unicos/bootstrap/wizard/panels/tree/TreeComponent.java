/*
 * Inner node for one artifact, holding its versions as leaves ordered from the highest version
 * down. One static switch, shared by all components, chooses between showing every version and a
 * reduced view. The reduced view shows the top version, plus the installed one when it is not
 * already on top. getChildCount, getChildAt and getIndex all apply the same switch, so the indexes
 * the tree sees agree.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import research.ch.cern.unicos.interfaces.IComponent;

public class TreeComponent extends BootstrapTreeElement {

  private final List<ComponentVersion> versions = new ArrayList<>();
  /**
   * Static, so one setting covers every component node.
   */
  private static boolean showOldComponentVersions;
  /**
   * Set once any added version is installed, and never cleared afterwards.
   */
  private boolean areInstalledComponents;

  public TreeComponent(final BootstrapTreeElement parent, final String name) {
    super(parent, name);
  }

  public static void setShowOldComponentVersions(final boolean value) {
    TreeComponent.showOldComponentVersions = value;
  }

  public static boolean isShowOldComponentVersions() {
    return showOldComponentVersions;
  }

  public void addVersion(final IComponent artifact) {
    this.versions.add(new ComponentVersion(this, artifact));
    if (artifact.isInstalled()) {
      this.areInstalledComponents = true;
    }
    // The list is re-sorted on every add, and after the reverse, index 0 holds the version the
    // comparator ranks highest.
    Collections.sort(this.versions);
    Collections.reverse(this.versions);
  }

  @Override
  public Enumeration<ComponentVersion> children() {
    return Collections.enumeration(this.versions);
  }

  @Override
  public boolean getAllowsChildren() {
    return true;
  }

  @Override
  public TreeNode getChildAt(final int childIndex) {
    if (!TreeComponent.showOldComponentVersions) {
      final int childCount = getChildCount();
      // In the reduced view, index 0 is the top version and any other index is the first installed
      // version.
      if ((childCount == 1) || (childIndex == 0)) {
        return this.versions.get(0);
      } else {
        for (final ComponentVersion cv : this.versions) {
          if (cv.isInstalled()) {
            return cv;
          }
        }
      }
    }

    if (childIndex < this.versions.size()) {
      return this.versions.get(childIndex);
    }

    return null;
  }

  @Override
  public int getChildCount() {
    if (TreeComponent.showOldComponentVersions) {
      return this.versions.size();
    }

    if (this.versions.isEmpty()) {
      return 0;
    } else if (!this.areInstalledComponents) {
      return 1;
    } else if (this.versions.get(0).isInstalled()) {
      return 1;
    } else {
      // The top version is not installed but another one is, so both are shown. For example, [3.0,
      // 2.0 installed, 1.0] gives 2, and getChildAt returns 3.0 and then 2.0.
      return Math.min(this.versions.size(), 2);
    }
  }

  @Override
  public int getIndex(final TreeNode node) {
    int count = 0;

    for (final ComponentVersion version : this.versions) {
      if (version.equals(node)) {
        // With old versions hidden, the installed version shown after the newest one is child 1.
        return TreeComponent.showOldComponentVersions ? count : Math.min(count, 1);
      }

      count++;
    }

    return 0;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

}
