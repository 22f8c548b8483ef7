// Stand-in for the host's runtime (Niagara-style station framework): types, station, services.
package javax.baja.sys;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.tridium.platform.BSystemPlatformService;

public final class Sys
{
////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  /** One Type per class: module types as module-include.xml names them, host types by package. */
  public static Type loadType(Class<?> c)
  {
    // Unlike Niagara, which knows only the types its modules declare, a class found in no
    // module-include.xml still gets a type in this stub: its module is the first package segment
    // after javax.baja. or com.tridium., with core segments such as sys mapped to baja, and its
    // name is the class name without a leading B.
    return TYPES.computeIfAbsent(c, k ->
    {
      String[] mt = moduleTypes().get(k.getName());
      if (mt != null) return new Type(k, mt[0], mt[1]);
      String p = k.getPackageName();
      String m = (p.startsWith("javax.baja.") ? p.substring(11) : p.startsWith("com.tridium.") ? p.substring(12) : p).split("\\.")[0];
      if (CORE.contains(m)) m = "baja";
      String n = k.getSimpleName();
      if (n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1))) n = n.substring(1);
      return new Type(k, m, n);
    });
  }

  /** The type named "module:Name". */
  public static Type getType(String spec)
  {
    for (Map.Entry<String, String[]> e : moduleTypes().entrySet())
      if (spec.equals(e.getValue()[0] + ":" + e.getValue()[1]))
        try { return loadType(Class.forName(e.getKey())); }
        catch (ClassNotFoundException x) { throw new IllegalStateException(x); }
    for (Type t : TYPES.values()) if (t.toString().equals(spec)) return t;
    String[] mn = spec.split(":");
    try { return loadType(Class.forName("javax.baja." + mn[0] + ".B" + mn[1])); }
    catch (ClassNotFoundException | ArrayIndexOutOfBoundsException x) { }
    throw new IllegalArgumentException("Unknown type " + spec);
  }

  private static synchronized Map<String, String[]> moduleTypes()
  {
    if (modules != null) return modules;
    Map<String, String[]> map = new HashMap<>();
    try
    {
      Enumeration<URL> urls = Sys.class.getClassLoader().getResources("module-include.xml");
      while (urls.hasMoreElements())
        try (InputStream in = urls.nextElement().openStream())
        {
          Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
          String m = d.getDocumentElement().getAttribute("name");
          NodeList ts = d.getElementsByTagName("type");
          for (int i = 0; i < ts.getLength(); ++i)
          {
            Element e = (Element)ts.item(i);
            map.put(e.getAttribute("class"), new String[] { m, e.getAttribute("name") });
          }
        }
    }
    catch (Exception e) { throw new IllegalStateException("Cannot read module-include.xml", e); }
    return modules = map;
  }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  /**
   * Registers the station's services, starts its tree (parent first), then turns the steady
   * state on and calls atSteadyState on every component. A running station is stopped first.
   */
  public static void startStation(BStation st, File home)
  {
    stopStation();
    station = st;
    stationHome = home;
    register(st);
    if (!services.containsKey(BSystemPlatformService.TYPE)) services.put(BSystemPlatformService.TYPE, new BSystemPlatformService());
    for (BComponent s : services.values().stream().distinct().toArray(BComponent[]::new))
      try { ((BIService)s).serviceStarted(); }
      catch (Exception e) { System.err.println("serviceStarted " + s + ": " + e); }
    st.startTree();
    steady = true;
    st.steadyTree();
  }

  /** Stops every component, the services and the timers, and forgets the station. */
  public static void stopStation()
  {
    BStation st = station;
    if (st == null) return;
    steady = false;
    st.stop();
    for (BComponent s : services.values().stream().distinct().toArray(BComponent[]::new))
      try { ((BIService)s).serviceStopped(); }
      catch (Exception e) { System.err.println("serviceStopped " + s + ": " + e); }
    services.clear();
    Clock.cancelAll();
    station = null;
    stationHome = null;
  }

  private static void register(BComponent c)
  {
    if (c instanceof BIService)
      for (Type t : ((BIService)c).getServiceTypes()) services.putIfAbsent(t, c);
    for (BComponent k : c.getChildComponents()) register(k);
  }

  public static BStation getStation() { return station; }

  public static File getStationHome() { return stationHome; }

  public static boolean atSteadyState() { return steady; }

  /** The service registered under t, or else one registered under a subtype of t. */
  public static BComponent getService(Type t)
  {
    synchronized (services)
    {
      BComponent s = services.get(t);
      if (s != null) return s;
      for (Map.Entry<Type, BComponent> e : services.entrySet()) if (e.getKey().is(t)) return e.getValue();
    }
    throw new ServiceNotFoundException(t.toString());
  }

  private static final List<String> CORE = Arrays.asList("sys", "status", "naming", "util", "job", "file", "space", "collection");
  private static final Map<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
  private static final Map<Type, BComponent> services = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
  private static Map<String, String[]> modules;
  private static volatile BStation station;
  private static volatile File stationHome;
  private static volatile boolean steady;
}
