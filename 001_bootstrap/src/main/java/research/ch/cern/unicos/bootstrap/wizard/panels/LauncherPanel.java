/*
 * Builds a launcher view: a scrollable column of buttons, one per installed component, with a
 * check-updates checkbox below it whose action comes from the shared BootstrapActionMap.
 * setUabComponents rebuilds the buttons from a component list. It sorts the list, groups the
 * installed components by artifact and group id, and shows the last entry of each group. Groups
 * that also have a launcher panel defined are flagged on their button. Listeners given to
 * addLauncherButtonListeners are attached only while buttons are created, so they must be supplied
 * before setUabComponents runs. BootstrapButton keeps the component's identity and either shows
 * plain text or paints its own icon and label.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapActionMap;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.wizard.actions.KeyboardAction;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * This class provides the implementation of a Launcher view created in a wizard style.
 * The traditional framework for WizardPanels is provided by {@link WizardPanel}
 */

@Service
public class LauncherPanel extends WizardPanel {

  private static final long serialVersionUID = 8785998712333665962L;
	
  private JPanel buttonsPanel;
  private JCheckBox checkUpdatesCheckbox;
  /**
   * Listeners copied onto every button built by setUabComponents; starts empty, so buttons built
   * before addLauncherButtonListeners get none of them.
   */
  private List<ActionListener> listeners;
	
  /**
   * Action command set on every launcher button, with or without a shortcut, so one listener can
   * tell these buttons apart from other sources.
   */
  public static final String LAUNCH_BUTTON_ACTION_COMMAND = "LaunchButtonActionCommand";
	
  /**
	 * Constructor of the view
	 */
	public LauncherPanel() {    

		initComponents();
	}
	
	private void initComponents() {
		setPreferredSize(new Dimension(400, 360));
		
		checkUpdatesCheckbox = new JCheckBox();
		JScrollPane scrollPanel= new JScrollPane();
		buttonsPanel = new JPanel();
		listeners = new ArrayList<ActionListener>();
		// ActionMap
		BootstrapActionMap actionMap = BootstrapActionMap.getInstance();
		// The checkbox takes its text and behaviour from the shared action map; listeners added
		// later through addCheckUpdateListener run alongside that action.
		checkUpdatesCheckbox.setAction(actionMap.get("checkUpdatesAction"));

		buttonsPanel.setLayout(new GridBagLayout());

		scrollPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrollPanel.setViewportView(buttonsPanel);

		// Fixed layout: a 450 by 297 button scroll area indented 33 pixels, with the checkbox 18
		// pixels below it.
		GroupLayout layout = new GroupLayout(this);
	    setLayout(layout);
	    layout.setHorizontalGroup(
	        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addGroup(layout.createSequentialGroup()
	              .addGap(33, 33, 33)
	            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	              .addComponent(scrollPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
	              .addComponent(checkUpdatesCheckbox))
	            .addContainerGap(30, Short.MAX_VALUE)));
	    layout.setVerticalGroup(
	        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addGroup(GroupLayout.Alignment.TRAILING,layout.createSequentialGroup()
	              .addContainerGap(34, Short.MAX_VALUE)
	              .addComponent(scrollPanel, GroupLayout.PREFERRED_SIZE, 297, GroupLayout.PREFERRED_SIZE)
	            .addGap(18, 18, 18)
	            .addComponent(checkUpdatesCheckbox).addContainerGap()));

	}

	
	/**
	 * The view puts the bootstrap components (buttons to launch the systems) in its
	 * internal panel.
	 * 
	 * @param uabComponents components to put in the panel
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setUabComponents(List<IComponent> uabComponents) {
		// Delete all buttons previously added to the panel
		buttonsPanel.removeAll();

		// Add the new buttons
  	GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets= new Insets(5, 5, 5, 5);
		// Sorts the caller's list in place using the components' natural order; the per-group pick
		// below relies on this order surviving into each group.
		Collections.sort(uabComponents);
		
		// Get only the components that are installed and have a LauncherPanel defined
		Predicate<IComponent> installedComponentPredicate = component -> component.isInstalled();
		Predicate<IComponent> launcherPanelDefinedPredicate = component -> !StringUtils.isEmpty(component.getLauncherPanel());
		// Groups the different versions of one component under one key, for example "foo-org.bar"
		// for artifact foo in group org.bar.
		Function<IComponent, String> getComponentIdFunction = component -> component.getArtifactId() + "-" + component.getGroupId();
		
		// Both maps use the same keys, so containsKey on the launcher map tells whether any
		// installed version of that component defines a launcher panel.
		Map<String, List<IComponent>> componentsWithLauncherPanelMap = filterComponents(uabComponents, installedComponentPredicate.and(launcherPanelDefinedPredicate), getComponentIdFunction);
		Map<String, List<IComponent>> installedComponents = filterComponents(uabComponents, installedComponentPredicate, getComponentIdFunction);
		
    // Iterating keys in TreeSet order makes button order, and so which ten buttons get shortcuts,
    // follow the alphabetical key order rather than hash order.
    SortedSet<String> sortedKeys = new TreeSet<String>(installedComponents.keySet());

		int i = 1;
    for (String componentId : sortedKeys) 
    {
    	List<IComponent> componentList = installedComponents.get(componentId);
  		
    	// Each group list keeps the sorted order, so the last element is the highest version in
    	// that order; groups are never empty because groupingBy only creates keys for matching
    	// elements.
    	IComponent lastInstalledVersion = componentList.get(componentList.size()-1);
  		
    	BootstrapButton button = createComponentButton(lastInstalledVersion, componentsWithLauncherPanelMap.containsKey(componentId));
  		// Only the first ten buttons get shortcuts: Alt+1 to Alt+9, and the tenth gets Alt+0. VK_0 +
  		// increment is the key code of that digit, e.g. i = 3 gives VK_3.
  		if(i <= 10) {
  			int increment = i == 10 ? 0 : i;
  			String desc = "Alt+" + increment;
  			
  			// For a button built with an icon, getText returns an empty string, so the shortcut
  			// action gets an empty name and the button paints its label itself.
  			String buttonText = button.getText();
    		Action shortcut = new KeyboardAction(buttonText, LAUNCH_BUTTON_ACTION_COMMAND, desc, KeyEvent.VK_0 + increment);
    		button.setAction(shortcut);
    		i++;
  		} 
    	// Set after setAction because setAction can replace the button's action command with the
    	// action's own.
    	button.setActionCommand(LAUNCH_BUTTON_ACTION_COMMAND);
 			for(ActionListener l : listeners) {
  			button.addActionListener(l);				
  		}
			buttonsPanel.add(button, c);
			// Each button goes one row lower in the single grid column, stacking them vertically
			// with 5-pixel insets.
			c.gridy++;
		}
	}
  
  private BootstrapButton createComponentButton(IComponent component, boolean hasLauncherPanel)
  {
    // Falls back to the text-only button when the image location is null, empty or names a file
    // that does not exist.
    File imageFile = null;
    String imageLocation = component.getImageLocation();
    if (imageLocation != null && !"".equals(imageLocation)) {
      imageFile = new File(imageLocation);
    }
    if (imageFile != null && imageFile.exists()) {
      return new BootstrapButton(new ImageIcon(imageFile.getAbsolutePath()), component, hasLauncherPanel);
    } else {
      return new BootstrapButton(component, hasLauncherPanel);
    }
  }
  
  private Map<String, List<IComponent>> filterComponents(List<IComponent> components, 
  		Predicate<IComponent> predicate, Function<IComponent, String> classifier)
  {
    // groupingBy collects into lists that keep the stream's encounter order, which is what lets
    // the caller take the last element as the newest.
    return components.stream()
        .filter(predicate)
        .collect(Collectors.groupingBy(classifier));
  }
	
	/**
	 * Some listeners may want to be called when the buttons of the panel are pressed 
	 * @param l listeners added to the buttons created afterwards
	 */
	public void addLauncherButtonListeners(List<ActionListener> l) {
		// Replaces the whole list rather than appending; buttons already in the panel keep the
		// listeners they were given.
		listeners = l;
	}

	public void addCheckUpdateListener(ActionListener l) {
		checkUpdatesCheckbox.addActionListener(l);
	}
	
	public void setCheckUpdates(boolean value)
	{
	  checkUpdatesCheckbox.setSelected(value);
	}
	
	public boolean isCheckUpdatesSelected() {
	  return checkUpdatesCheckbox.isSelected();
	}
	
	/**
	 * Button launching a component. When an icon is given, the icon (or its gray scale
	 * version when disabled) is painted next to the text.
	 */
	public static class BootstrapButton extends JButton{

		private static final long serialVersionUID = -7496655123938138129L;
		
		/**
		 * Chooses between plain JButton text and custom painting of icon plus buttonText in paint.
		 */
		private final boolean imageLoaded;
		private ImageIcon icon;
		private BufferedImage grayScaleImage;
		private static final int PREFERRED_ICON_WIDTH = 30;
		private static final int PREFERRED_ICON_HEIGHT = 30;
		private String buttonText;
		private static final int BUTTON_WIDTH = 190;
		private static final int BUTTON_HEIGHT = 40;
		private final boolean launcherPanelDefined;
		private final String groupId, artifactId, version;
		
		/**
		 * Components with a launcher panel show only the artifact id; others also show " v" and
		 * the version.
		 */
		BootstrapButton(IComponent artifact, boolean launcherPanel){
			super();
			setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
			imageLoaded=false;
			groupId = artifact.getGroupId();
			artifactId = artifact.getArtifactId();
			version = artifact.getVersion();
			launcherPanelDefined = launcherPanel;
			if (!launcherPanelDefined)
			  setText(artifact.getArtifactId() + " v" + artifact.getVersion());
			else
				setText(artifact.getArtifactId());
		}

		/**
		 * buttonText is always set here because getText returns an empty string for image buttons
		 * and paint needs the label.
		 */
		BootstrapButton(ImageIcon icon, IComponent artifact, boolean launcherPanel){
			super();
			setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
			imageLoaded = true;
			this.icon = icon;
     
			int width = icon.getIconWidth();
			int height = icon.getIconHeight();

			// A gray copy is made only when the icon has a size; drawing into a TYPE_BYTE_GRAY
			// image converts the colours to gray levels.
			if (width > 0 || height > 0) {
				grayScaleImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
				Graphics g = grayScaleImage.getGraphics();
				g.drawImage(this.icon.getImage(), 0, 0, null);
				g.dispose();
			}			
			groupId = artifact.getGroupId();
			artifactId = artifact.getArtifactId();
			version = artifact.getVersion();
			launcherPanelDefined = launcherPanel;
			if (!launcherPanel) {
				setText(artifact.getArtifactId() + " v" + artifact.getVersion());
				buttonText = artifact.getArtifactId() + " v" + artifact.getVersion();
			} else {
				buttonText = artifact.getArtifactId();
			}
		}
		
		/**
		 * Disabled buttons switch to italic gray text and enabled ones to plain black, on top of
		 * the usual enabled state.
		 */
		@Override
		public void setEnabled(boolean value){
			super.setEnabled(value);
			
			Font f = getFont();
			if(value){
		    Font newFont = f.deriveFont(Font.PLAIN);
		    setFont(newFont);
        setForeground(Color.BLACK);
			} else {
			    Font newFont = f.deriveFont(Font.ITALIC);
			    setFont(newFont);
	        setForeground(Color.GRAY);
			}
		}
		
		public boolean hasLauncherPanel(){
			return launcherPanelDefined;
		}
		
		/**
		 * Key order is group then artifact, the reverse of the grouping key built in
		 * setUabComponents.
		 */
		public String getLauncherPanelKey() {
		  return groupId + "-" + artifactId;
		}
		
		public String getGroupId() {
		  return groupId;
		}
		
		public String getArtifactId() {
		  return artifactId;
		}
		
		public String getVersion() {
		  return version;
		}
		
		/**
		 * Image buttons clear the text the action sets, so JButton does not draw it over the
		 * painted icon and label.
		 */
		@Override
		public void setAction(Action a)
		{
			super.setAction(a);
			if(imageLoaded){
				setText("");
			} else{
				setText((String)a.getValue(Action.NAME));
			}
		}
		
		@Override
		public String getText(){
			if(imageLoaded){
				return "";
			}
			return super.getText(); 
		}
		
		/**
		 * Draws the icon and label on top of the normal button painting, only for buttons built
		 * with an image.
		 */
		@Override
		public void paint(Graphics g){
			super.paint(g);
			
			if(imageLoaded){
				// Centres the 30-pixel icon vertically; with the 40-pixel preferred height, topGap
				// is (40 - 30) / 2 = 5.
				int topGap = (getHeight() - PREFERRED_ICON_HEIGHT) / 2;
				int sideGap = 7;
				
				// If the button is enabled, we want to show the original image.
				// Otherwise we want to show the gray scale image
				Image currentImage = isEnabled() ?	icon.getImage() : grayScaleImage;
		
				Graphics g2 = g.create(sideGap, topGap, PREFERRED_ICON_WIDTH, PREFERRED_ICON_HEIGHT);
				g2.drawImage(currentImage, 0, 0, PREFERRED_ICON_WIDTH, PREFERRED_ICON_HEIGHT, 
						0, 0, icon.getIconWidth(), icon.getIconHeight(), null);
				
				// Text starts after the icon with a 7-pixel gap on each side: 7 * 2 + 30 = 44,
				// leaving 190 - 44 - 7 = 139 pixels at the preferred width.
				int x = sideGap*2 + PREFERRED_ICON_WIDTH;
						
				// Width available for text
				int gWidth = getWidth() - x - sideGap;
				int gHeight = getHeight();
				
				g2.dispose();
				g2 = g.create(x, 0, gWidth, gHeight);
				
				FontMetrics fm = g.getFontMetrics();
				int textWidth = fm.stringWidth(buttonText);
				int textHeight = getFont().getSize();
				// Approximates a vertically centred baseline from the font size, for example 40 -
				// (40 - 12) / 2 = 26 for a 12-point font.
				int textY = getHeight() - (getHeight() - textHeight)/2;
				
				int textX = 0;
				// Centres the label only when it fits, for example a 60-pixel label in 139 pixels
				// starts at (139 - 7 - 60) / 2 = 36; a wider label starts at 0 and is clipped by
				// g2.
				if(textWidth + sideGap < gWidth) {
					textX = (gWidth - sideGap - textWidth) / 2;
				}
				
				g2.drawString(buttonText, textX, textY);
				g2.dispose();
			}
		}
	}
}
