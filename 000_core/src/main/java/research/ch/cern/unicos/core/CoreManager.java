/*
 * Builds one shared Spring context on the first call and returns that same context on every later
 * call. It holds a UABLogger bean, taken from UABLogger.getLogger(), and an ITechnicalParameters
 * bean made by TechnicalParameters::new.
 */
package research.ch.cern.unicos.core;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.parametershandling.TechnicalParameters;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Gives the core beans: the user report logger and the technical parameters of the current
 * application.
 */
public final class CoreManager {

  private static GenericApplicationContext coreBeansFactory;

  private CoreManager() {
  }

  public static synchronized ApplicationContext getCoreBeansFactory() {
    if (coreBeansFactory == null) {
      coreBeansFactory = new GenericApplicationContext();
      coreBeansFactory.registerBean(UABLogger.class, () -> UABLogger.getLogger());
      coreBeansFactory.registerBean(ITechnicalParameters.class, TechnicalParameters::new);
      // refresh must run after both registrations, or getBean cannot serve them; the synchronized
      // method keeps two threads from each building a context.
      coreBeansFactory.refresh();
    }
    return coreBeansFactory;
  }
}
