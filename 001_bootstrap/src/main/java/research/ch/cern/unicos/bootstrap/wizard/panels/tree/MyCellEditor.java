/*
 * Swing tree editor that lets the user tick or untick a version leaf. When a mouse press lands on
 * a ComponentVersion, the tree asks for the editor component, which is a checkbox and label filled
 * in from that version. A click on the checkbox stops editing at once. The tree then reads
 * getCellEditorValue, which writes the checkbox state back through setInstallVersion. Inner nodes
 * are never edited.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * This editor allows to edit the components' version.
 */
public class MyCellEditor extends AbstractCellEditor implements TreeCellEditor, ActionListener {
  private static final long serialVersionUID = 1282068108599850528L;

  private final JTree tree;

  private final JCheckBox checkBox;
  private final JLabel label;
  private final JPanel renderer;
  /**
   * Set on each getTreeCellEditorComponent call, and getCellEditorValue relies on it having been
   * set first.
   */
  private ComponentVersion version;

  public MyCellEditor(final JTree tree) {
    this.tree = tree;

    this.checkBox = new JCheckBox();
    this.checkBox.setBackground(Color.WHITE);
    this.checkBox.addActionListener(this);

    this.label = new JLabel();

    final FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
    this.renderer = new JPanel(layout);
    this.renderer.setBackground(Color.WHITE);
    this.renderer.add(this.checkBox);
    this.renderer.add(this.label);
  }

  @Override
  public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean isSelected,
      final boolean expanded, final boolean leaf, final int row) {
    // The cast assumes a version leaf; isCellEditable lets through only mouse events that land on
    // ComponentVersion nodes.
    this.version = (ComponentVersion) value;

    this.checkBox.setSelected(this.version.isInstallVersion());

    // Uses the same grey that MyRenderer paints for a selected or focused row.
    this.renderer.setBackground(new Color(217, 217, 217));
    this.checkBox.setBackground(new Color(217, 217, 217));

    if (this.version.isInstalled()) {
      final Font newFont = this.checkBox.getFont().deriveFont(Font.PLAIN);
      final String text = this.version.getVersion() + "  (Installed) ";
      final FontMetrics m = this.label.getFontMetrics(newFont);
      // The preferred size is the exact text width in the derived font, and its line height plus 2
      // pixels.
      final Dimension d = new Dimension(m.stringWidth(text), m.getHeight() + 2);

      this.label.setFont(newFont);
      this.label.setForeground(Color.black);
      this.label.setText(text);
      this.label.setPreferredSize(d);
    } else {
      final Font newFont = this.checkBox.getFont().deriveFont(Font.ITALIC);
      final String text = this.version.getVersion() + " ";
      final FontMetrics m = this.label.getFontMetrics(newFont);
      final Dimension d = new Dimension(m.stringWidth(text), m.getHeight() + 2);

      this.label.setFont(newFont);
      this.label.setForeground(Color.gray);
      this.label.setText(text);
      this.label.setPreferredSize(d);
    }

    return this.renderer;
  }

  @Override
  public Object getCellEditorValue() {
    // The install flag changes only here, when the tree collects the value. A repeated call with
    // the same checkbox state moves no counter.
    this.version.setInstallVersion(this.checkBox.isSelected());
    return this.version;
  }

  @Override
  public boolean isCellEditable(final EventObject anEvent) {
    // Any event that is not a mouse event, including null, returns false, so only a click starts
    // editing.
    if (anEvent instanceof MouseEvent) {
      final MouseEvent mouseEvent = (MouseEvent) anEvent;
      final TreePath path = this.tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
      if (path != null) {
        final Object node = path.getLastPathComponent();
        if (node instanceof ComponentVersion) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public boolean shouldSelectCell(final EventObject anEvent) {
    return true;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Ticking the checkbox commits straight away rather than waiting for the user to leave the
    // cell.
    stopCellEditing();
  }

}
