package research.ch.cern.unicos.updates.registry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The installation registry file: the bootstrap settings and the installed components, e.g.
 *
 * <pre>
 * &lt;uabRegistry&gt;
 *   &lt;config&gt;&lt;checkUpdates&gt;true&lt;/checkUpdates&gt;&lt;/config&gt;
 *   &lt;uabComponents&gt;&lt;uabComponent&gt;...&lt;/uabComponent&gt;&lt;/uabComponents&gt;
 * &lt;/uabRegistry&gt;
 * </pre>
 */
@XmlRootElement(name = "uabRegistry")
@XmlAccessorType(XmlAccessType.FIELD)
public class UabRegistry {

  private Config config = new Config();
  private UabComponents uabComponents = new UabComponents();

  public Config getConfig() {
    return config;
  }

  public UabComponents getUabComponents() {
    return uabComponents;
  }

  /**
   * The bootstrap settings: whether updates are checked at start (true when left out).
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Config {

    private boolean checkUpdates = true;

    public boolean isCheckUpdates() {
      return checkUpdates;
    }

    public void setCheckUpdates(boolean checkUpdates) {
      this.checkUpdates = checkUpdates;
    }
  }

  /**
   * The installed components.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class UabComponents {

    private List<UabComponent> uabComponent = new ArrayList<>();

    public List<UabComponent> getUabComponent() {
      return uabComponent;
    }
  }
}
