package research.ch.cern.unicos.cpc.plcclient.actions;

/**
 * An action of a PLC client: its name, its place in the execution order, and whether it runs.
 */
public abstract class PlcClientAction {

  private final int executionOrder;
  private final String name;
  private boolean execute;

  protected PlcClientAction(int executionOrder, String name) {
    this.executionOrder = executionOrder;
    this.name = name;
  }

  public int getExecutionOrder() {
    return executionOrder;
  }

  public String getName() {
    return name;
  }

  public boolean isExecute() {
    return execute;
  }

  public void setExecute(boolean execute) {
    this.execute = execute;
  }

  @Override
  public String toString() {
    return name;
  }
}
