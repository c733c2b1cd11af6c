package research.ch.cern.unicos.wizard.actions;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

/**
 * The action of a button that a keyboard shortcut presses: its name, action command, shortcut
 * description (e.g. "Alt+1") and mnemonic key. What the button does is left to its listeners.
 */
public class KeyboardAction extends AbstractAction {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(KeyboardAction.class.getName());

  public KeyboardAction(String name, String actionCommand, String description, Integer mnemonic) {
    super(name);
    putValue(ACTION_COMMAND_KEY, actionCommand);
    putValue(SHORT_DESCRIPTION, description);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    LOGGER.fine(getValue(ACTION_COMMAND_KEY) + " (" + getValue(SHORT_DESCRIPTION) + ") on " + e.getSource());
  }
}
