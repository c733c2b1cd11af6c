/*
 * Draws every tree row by reusing one label for inner nodes and one checkbox-and-label panel for
 * version leaves. A leaf row shows a tick taken from the version's install flag and a grey
 * background when selected or focused. Installed versions show plain black text with an
 * "(Installed)" suffix, and the rest show grey italic text. MyCellEditor builds the same look
 * while a row is being edited.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * This class renders the components tree.
 */
public class MyRenderer implements TreeCellRenderer {

  // Non-leaf renderers
  private final JLabel nonLeafLabel;

  // Leaf renderers
  private final JLabel leafLabel;
  private final JCheckBox leafCheckBox = new JCheckBox();
  private final JPanel leafRenderer;

  public MyRenderer() {
    // Not opaque, so the panel's background shows through behind the box.
    this.leafCheckBox.setOpaque(false);
    this.leafCheckBox.setBackground(Color.WHITE);

    this.leafLabel = new JLabel();
    final FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
    this.leafRenderer = new JPanel(layout);
    this.leafRenderer.setBackground(Color.WHITE);
    this.leafRenderer.add(this.leafCheckBox);
    this.leafRenderer.add(this.leafLabel);

    this.nonLeafLabel = new JLabel();
    // Every inner node gets the closed-folder icon, whether expanded or not.
    this.nonLeafLabel.setIcon(new DefaultTreeCellRenderer().getDefaultClosedIcon());
  }

  // TODO test and review this method
  @Override
  public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
      final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
    if (!leaf) {
      if (value instanceof BootstrapTreeElement) {
        // Only BootstrapTreeElement values get their name written into the shared label.
        this.nonLeafLabel.setText(((BootstrapTreeElement) value).getName());
      }
      return this.nonLeafLabel;
    }

    // TreeComponent and TreeRoot always report themselves as non-leaf, so only ComponentVersion
    // nodes reach this cast.
    final ComponentVersion component = (ComponentVersion) value;

    // CheckBox
    this.leafCheckBox.setSelected(component.isInstallVersion());

    if (selected || hasFocus) {
      this.leafRenderer.setBackground(new Color(217, 217, 217));
      this.leafCheckBox.setBackground(new Color(217, 217, 217));
    } else {
      this.leafRenderer.setBackground(Color.WHITE);
      this.leafCheckBox.setBackground(Color.WHITE);
    }

    // Label
    final Font font = this.leafCheckBox.getFont();
    if (component.isInstalled()) {
      final Font newFont = font.deriveFont(Font.PLAIN);
      final String text = component.getVersion() + "  (Installed) ";
      final FontMetrics m = this.leafLabel.getFontMetrics(newFont);
      // The size is recomputed for each row because the label is shared: the text width, and the
      // line height plus 2 pixels.
      final Dimension d = new Dimension(m.stringWidth(text), m.getHeight() + 2);

      this.leafLabel.setFont(newFont);
      this.leafLabel.setForeground(Color.black);
      this.leafLabel.setText(text);
      this.leafLabel.setPreferredSize(d);
    } else {
      final Font newFont = font.deriveFont(Font.ITALIC);
      final String text = component.getVersion() + " ";
      final FontMetrics m = this.leafLabel.getFontMetrics(newFont);
      final Dimension d = new Dimension(m.stringWidth(text), m.getHeight() + 2);

      this.leafLabel.setFont(newFont);
      this.leafLabel.setForeground(Color.gray);
      this.leafLabel.setText(text);
      this.leafLabel.setPreferredSize(d);
    }
    this.leafLabel.setVisible(false); // Avoid nasty UI artifacts from previous label
    this.leafLabel.setVisible(true); // paints

    return this.leafRenderer;
  }
}
