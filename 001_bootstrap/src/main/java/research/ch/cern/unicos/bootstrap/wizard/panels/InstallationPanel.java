package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.wizard.panels.tree.ComponentVersion;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.MyCellEditor;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.MyRenderer;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.MyTreeModel;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.TreeComponent;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.TreeRoot;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * Panel listing components in a tree (root, categories, components, versions), with two filter
 * checkboxes and an HTML description area below.
 */
@Service
public class InstallationPanel extends WizardPanel{
  
  private static final long serialVersionUID = -1882284954299852695L;

  private final JCheckBox olderComponentsCheckBox = new JCheckBox();
  private final JCheckBox onlyInstalledComponentsCheckBox = new JCheckBox(); 
  private final JScrollPane scrollPane = new JScrollPane();
  private JTree componentsTree;
  private JEditorPane descriptionArea = new JEditorPane();
  private TreeSelectionListener treeSelectionListener;

  /**
   * Creates new form InstallationPanel
   */
  public InstallationPanel() {
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {

    setPreferredSize(new java.awt.Dimension(400, 325));

    olderComponentsCheckBox.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
    olderComponentsCheckBox.setText("Show old component versions: ");
    olderComponentsCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    olderComponentsCheckBox.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    olderComponentsCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    olderComponentsCheckBox.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    olderComponentsCheckBox.addActionListener(e -> showOldComponentVersions(olderComponentsCheckBox.isSelected()));
    
    onlyInstalledComponentsCheckBox.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
    onlyInstalledComponentsCheckBox.setText("Show installed components: ");
    onlyInstalledComponentsCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    onlyInstalledComponentsCheckBox.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    onlyInstalledComponentsCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    onlyInstalledComponentsCheckBox.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    onlyInstalledComponentsCheckBox.addActionListener(e -> expandNodesWithInstalledComponents(onlyInstalledComponentsCheckBox.isSelected()));

    // componentsTree is still null here, so the scroll pane stays empty until setTreeRoot installs
    // a tree.
    scrollPane.setViewportView(componentsTree);

    JPanel descriptionPanel = new JPanel(new java.awt.BorderLayout());
    descriptionPanel.setEnabled(false);
    JScrollPane descriptionPanelScrollPane = new JScrollPane();

    descriptionPanelScrollPane.setFocusable(false);

    descriptionArea.setEditable(false);

    HTMLEditorKit editorKit = new HTMLEditorKit();
    // The description font is set again to Tahoma 11 further down, and the style sheet rules fix
    // the HTML text at 12pt.
    Font font = descriptionArea.getFont().deriveFont(10);
    descriptionArea.setFont(font);

    StyleSheet styleSheet = editorKit.getStyleSheet();
    styleSheet.addRule("body {color : black; font-size: 12pt;}");
    styleSheet.addRule("p {color : black; font-size: 12pt;}");
    styleSheet.addRule("b {color : black; font-size: 12pt;}");
    descriptionArea.setEditorKit(editorKit);

    descriptionPanel.setBorder(BorderFactory.createTitledBorder("  Description  "));
    descriptionPanelScrollPane.setBorder(null);

    descriptionArea.setBackground(descriptionPanel.getBackground());
    descriptionArea.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
    descriptionArea.setText("");
    descriptionArea.setBorder(null);
    descriptionArea.setEditable(false);
    descriptionArea.setFocusable(false);
    descriptionArea.setSelectionColor(new java.awt.Color(236, 233, 216));
    descriptionPanelScrollPane.setViewportView(descriptionArea);
    descriptionPanel.add(descriptionPanelScrollPane);

    JPanel containerPanel = new JPanel();
    containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
    containerPanel.add(olderComponentsCheckBox);
    containerPanel.add(onlyInstalledComponentsCheckBox);
    containerPanel.add(scrollPane);
    scrollPane.setPreferredSize(new Dimension(500, 200));
    containerPanel.add(descriptionPanel);
    descriptionPanel.setPreferredSize(new Dimension(500, 100));
    add(containerPanel);
    // Each time the panel is shown, the expansion is reapplied so the tree matches the "installed
    // components" checkbox.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        expandNodesWithInstalledComponents(onlyInstalledComponentsCheckBox.isSelected());
      }
    });
  }
  
  /**
   * Builds a brand new JTree on every call, so all expansion state is lost. The listener is kept
   * so that showOldComponentVersions can rebuild with the same one.
   */
  public void setTreeRoot(TreeNode root, TreeSelectionListener listener){
    this.treeSelectionListener = listener;
    componentsTree = new JTree();
    componentsTree.setModel(new MyTreeModel(root));
    componentsTree.setCellRenderer(new MyRenderer());
    // A row height of 0 lets the renderer size each row individually.
    componentsTree.setRowHeight(0);
    componentsTree.setEditable(true);
    componentsTree.setCellEditor(new MyCellEditor(componentsTree));
    componentsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    componentsTree.addTreeSelectionListener(listener);
    scrollPane.setViewportView(componentsTree);
  }
  
  public void setComponentDescription(String desc){
    // Null, empty, or text starting with '$' all show the placeholder instead of the raw text.
    if(desc==null || "".equals(desc) || desc.charAt(0) == '$'){
    	descriptionArea.setText("No description available.");
    }else{
    	descriptionArea.setText(desc);
    	// Moves the caret back to the start so a long description is shown scrolled to the top.
    	descriptionArea.setCaretPosition(0);
    }
  }
  
  public void clearComponentDescription(){
    descriptionArea.setText("");
  }
  
  public Object getSelectedNode(){
    // Returns null when nothing is selected. setTreeRoot must have been called first.
    return componentsTree.getLastSelectedPathComponent();
  }
  
  public boolean showOldComponentVersions(){
    return olderComponentsCheckBox.isSelected();
  }
    
  /**
   * The flag is static on TreeComponent, so it affects every tree node, not just this panel.
   * Expanded paths are captured before the rebuild and reapplied after it, because the new JTree
   * starts collapsed. The node objects are reused, so the saved paths stay valid.
   */
  private void showOldComponentVersions(boolean show){
    TreeComponent.setShowOldComponentVersions(show);

    // to update the tree to show the oldest version of the components
    // instead the latest one
    TreeRoot root = (TreeRoot)componentsTree.getModel().getRoot();
    
    List<TreePath> currentlyExpandedPaths = getExpandedPaths(new TreePath(root));
    
    setTreeRoot(root, treeSelectionListener);

    expandPaths(currentlyExpandedPaths);
  }
  
  private void expandNodesWithInstalledComponents(boolean expand) {
    if (expand) {      
      // Collapsing comes first so that nodes left open earlier without any installed version end
      // up closed. Only then are installed ones opened.
      collapseNonInstalledComponentsAndCategories();
      expandNodesWithInstalledComponents();
    } else {
      // Unchecking collapses everything below the first row.
      collapseAll(componentsTree.getPathForRow(0));
    }
  }

  /**
   * Recurses into all children before collapsing the current path, so the deepest nodes close
   * first.
   */
  private void collapseAll(final TreePath treePath) {
    final TreeNode treeNode = (TreeNode) treePath.getLastPathComponent();

    // traverse children
    if (!treeNode.isLeaf() && (treeNode.getChildCount() >= 0)) {
      for (final Enumeration<?> enumeration = treeNode.children(); enumeration.hasMoreElements();) {
        final TreeNode node = (TreeNode) enumeration.nextElement();
        final TreePath childPath = treePath.pathByAddingChild(node);
        collapseAll(childPath);
      }
    }

    // Expansion or collapse must be done bottom-up
    if (componentsTree.getPathForRow(0) != treePath) {
      componentsTree.collapsePath(treePath);
    }
  }
  
  /**
   * Assumes exactly three levels below the root: categories, then components, then versions.
   * Category paths are listed before component paths so parents open first. distinct() keeps a
   * category with several installed components from being listed more than once.
   */
  private void expandNodesWithInstalledComponents() {
    //We will need the root twice for operations done with the componentsTree. That is why
    //it has been stored in a variable. Same for the rootPath.
    TreeRoot root = (TreeRoot) componentsTree.getModel().getRoot();
    TreePath rootPath = new TreePath(root);
    
    //Get the components with an installed version
    List<TreeNode> componentNodesToExpand = Collections.list(root.children())
            .stream() //Stream the categories
            .flatMap(categoryNode -> Collections.list(categoryNode.children()).stream()) //Categories to components
            .filter(this::hasInstalledVersion) //Filter the non-installed components
            .collect(Collectors.toList());
    
    //Add the categories of the installed components to the expanded list
    List<TreePath> pathsToExpand = componentNodesToExpand.stream()
            .map(TreeNode::getParent) //Components to categories
            .distinct() 
            .map(rootPath::pathByAddingChild) //Categories to paths
            .collect(Collectors.toList());

    //Add the installed components
    pathsToExpand
            .addAll(componentNodesToExpand.stream()
            .map(componentNode -> rootPath.pathByAddingChild(componentNode.getParent()).pathByAddingChild(componentNode))
            .collect(Collectors.toList()));

    expandPaths(pathsToExpand);
  }

  private void collapseNonInstalledComponentsAndCategories() {
    //We will need the root twice for operations done with the componentsTree. That is why
    //it has been stored in a variable.
    TreeRoot root = (TreeRoot) componentsTree.getModel().getRoot();
    TreePath rootPath = new TreePath(root);
    
    // Components are collapsed before their categories. A category that has no installed component
    // therefore ends fully closed.
    collapseNonInstalledComponents(root, rootPath);
    
    collapseNonInstalledCategories(root, rootPath);
  }

  private void collapseNonInstalledComponents(TreeRoot root, TreePath rootPath) {
    Collections.list(root.children())
            .stream() //We stream the categories
            .flatMap(categoryNode -> Collections.list(categoryNode.children()).stream()) //Components
            .filter(componentNode -> !hasInstalledVersion(componentNode)) //Filter non-installed components
            .map(componentNode -> rootPath.pathByAddingChild(componentNode.getParent()).pathByAddingChild(componentNode)) //Transform to path
            .forEach(componentsTree::collapsePath); //Collapse each path
  }
  
  private void collapseNonInstalledCategories(TreeRoot root, TreePath rootPath) {
    Collections.list(root.children())
            .stream() //We stream the categories
            .filter(categoryNode -> Collections.list(categoryNode.children()).stream() //Components
            .noneMatch(this::hasInstalledVersion)) //Keep the categories without any installed component
            .map(rootPath::pathByAddingChild) //The categories to their path
            .forEach(componentsTree::collapsePath); //Collapse each path
  }
  
  /**
   * Check if any of the versions of the component currently shown in the tree
   * is installed
   *
   * @param componentNode Node corresponding to a component (that is, it is a
   * TreeComponent whose children are versions (TreeVersion))
   * @return true if one of the children is installed false otherwise
   */
  private boolean hasInstalledVersion(TreeNode componentNode) {
    // A component with no version children counts as not installed.
    return Collections.list(componentNode.children())
            .stream()
            .anyMatch(node -> ((ComponentVersion) node).isInstalled());
  }

  /**
   * Expand all paths provided
   *
   * @param expandedPaths The paths to expand
   */
  private void expandPaths(List<TreePath> expandedPaths) {
    expandedPaths.forEach(componentsTree::expandPath);
  }

  /**
   * 
   * Returns a flat list of the paths that are expanded below this path. 
   * @param parent Parent path
   * @return List of all the expanded descendant paths of {@code parent}
   */
  private List<TreePath> getExpandedPaths(TreePath parent){
    TreeNode node = (TreeNode)parent.getLastPathComponent();
    
    //Expanded children of the current node
    List<TreePath> currentLevelExpandedNodes = Collections.list(node.children())
            .stream()
            .map(parent::pathByAddingChild)
            .filter(componentsTree::isExpanded)
            .collect(Collectors.toList());
    
    //Expanded children of those expanded nodes
    List<TreePath> expandedChildren = currentLevelExpandedNodes.stream()
            .flatMap(path -> getExpandedPaths(path).stream())
            .collect(Collectors.toList());
    
    currentLevelExpandedNodes.addAll(expandedChildren);
    return currentLevelExpandedNodes;
  }
}
