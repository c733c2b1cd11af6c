package research.ch.cern.unicos.bootstrap.wizard.panels.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The model of the components tree. An edited version node keeps its own state (the cell editor
 * has set it), so an edit only tells the listeners that the node changed.
 */
public class MyTreeModel extends DefaultTreeModel {

  private static final long serialVersionUID = 1L;

  public MyTreeModel(TreeNode root) {
    super(root);
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
    TreePath parentPath = path.getParentPath();
    if (parentPath == null) {
      fireTreeNodesChanged(this, path.getPath(), null, null);
    } else {
      TreeNode node = (TreeNode) path.getLastPathComponent();
      fireTreeNodesChanged(this, parentPath.getPath(),
          new int[] { ((TreeNode) parentPath.getLastPathComponent()).getIndex(node) }, new Object[] { node });
    }
  }
}
