/**
 * Stand-in for a component's program: prints the jar it was started from and the values it was started
 * with (the "action" system property and its arguments).
 */
public class ComponentProgram {

  public static void main(String[] args) {
    System.out.println("Component program " + ComponentProgram.class.getProtectionDomain().getCodeSource().getLocation()
        + " started, action=" + System.getProperty("action"));
    for (String arg : args) {
      System.out.println("  argument " + arg);
    }
  }
}
