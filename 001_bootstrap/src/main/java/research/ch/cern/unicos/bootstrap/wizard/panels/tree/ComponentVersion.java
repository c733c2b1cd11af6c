/*
 * Leaf tree node that wraps one IComponent, whose install flag records whether the user wants that
 * version present. Changing the flag through setInstallVersion updates two counters shared by
 * every instance, which tell how many versions will be installed or removed. TreeRoot clears these
 * counters when a tree is built. Ordering compares version strings only, while equality and
 * hashing use group, artifact id and version together.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

import javax.swing.tree.TreeNode;

import org.apache.commons.lang.StringUtils;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.resources.ArtifactVersionComparator;

/**
 * Each of the versions shown for each of the components.<br>
 * They keep track of the number of versions that will be installed or removed.
 *
 */
public class ComponentVersion implements TreeNode, Comparable<ComponentVersion> {

  private final IComponent artifact;
  private final TreeNode parent;
  /**
   * Static, so the counts span all instances and carry over from one tree to the next until
   * resetNumVersionsToInstall clears them.
   */
  private static int numVersionsToInstall = 0;
  private static int numVersionsToRemove = 0;
  private final ArtifactVersionComparator artifactVersionComparator = new ArtifactVersionComparator();

  public ComponentVersion(final TreeNode parent, final IComponent artifact) {
    this.artifact = artifact;
    this.parent = parent;
    // Each version starts with no pending change: installed ones are ticked and the others are
    // not. The flag is set on the artifact directly, so the counters do not move.
    this.artifact.setInstall(this.artifact.isInstalled());
  }

  public static int getNumVersionsToInstall() {
    return numVersionsToInstall;
  }

  public static int getNumVersionsToRemove() {
    return numVersionsToRemove;
  }

  /**
   * Clears the remove counter as well as the install counter.
   */
  public static void resetNumVersionsToInstall() {
    numVersionsToInstall = 0;
    numVersionsToRemove = 0;
  }

  public IComponent getArtifact() {
    return artifact;
  }

  public String getVersion() {
    return this.artifact.getVersion();
  }

  public boolean isInstalled() {
    return this.artifact.isInstalled();
  }

  public boolean isInstallVersion() {
    return this.artifact.isInstall();
  }

  /**
   * The counts read the previous install flag, so they must change before the flag is stored.
   * Installed versions move the remove count. Unticking adds one and ticking again subtracts one,
   * so 0 becomes 1 and then 0. Other versions move the install count by one for each tick or
   * untick. Setting the flag it already has moves no count.
   */
  public void setInstallVersion(final boolean install) {
    if (this.artifact.isInstalled()) {
      if (this.artifact.isInstall() && !install) {
        setNumVersionsToRemove(ComponentVersion.numVersionsToRemove + 1);
      } else if (!this.artifact.isInstall() && install) {
        setNumVersionsToRemove(ComponentVersion.numVersionsToRemove - 1);
      }
    } else if (this.artifact.isInstall() != install) {
      if (install) {
        setNumVersionsToInstall(ComponentVersion.numVersionsToInstall + 1);
      } else {
        setNumVersionsToInstall(ComponentVersion.numVersionsToInstall - 1);
      }
    }
    this.artifact.setInstall(install);
  }

  private static void setNumVersionsToInstall(final int num) {
    ComponentVersion.numVersionsToInstall = num;
  }

  private static void setNumVersionsToRemove(final int num) {
    ComponentVersion.numVersionsToRemove = num;
  }

  @Override
  public Enumeration<? extends TreeNode> children() {
    // A version never has children, so every TreeNode query below answers as an empty leaf.
    return Collections.enumeration(new ArrayList<>());
  }

  @Override
  public boolean getAllowsChildren() {
    return false;
  }

  @Override
  public TreeNode getChildAt(final int childIndex) {
    return null;
  }

  @Override
  public int getChildCount() {
    return 0;
  }

  @Override
  public int getIndex(final TreeNode node) {
    return 0;
  }

  @Override
  public TreeNode getParent() {
    return this.parent;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  @Override
  public int compareTo(final ComponentVersion o) {
    // Compares the version strings with ArtifactVersionComparator. TreeComponent sorts its
    // versions with this ordering and then reverses the result.
    return this.artifactVersionComparator.compare(this.artifact.getVersion(), o.getVersion());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hashes the same three fields that equals compares, so equal versions share a hash. A null
    // artifact gives 31 * 1 + 0 = 31.
    result = prime * result + ((this.artifact == null) ? 0
        : Objects.hash(this.artifact.getGroupId(), this.artifact.getArtifactId(), this.artifact.getVersion()));
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires the exact same class rather than using instanceof, so a subclass instance never
    // equals a plain ComponentVersion.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final ComponentVersion other = (ComponentVersion) obj;
    if (this.artifact == null) {
      if (other.artifact != null) {
        return false;
      }
    } else if (!StringUtils.equals(this.artifact.getGroupId(), other.artifact.getGroupId())
        || !StringUtils.equals(this.artifact.getArtifactId(), other.artifact.getArtifactId())
        || !StringUtils.equals(this.artifact.getVersion(), other.artifact.getVersion())) {
      return false;
    }
    return true;
  }
}
