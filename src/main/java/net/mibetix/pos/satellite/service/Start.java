package net.mibetix.pos.satellite.service;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.ContextRuleSet;
import org.apache.catalina.startup.NamingRuleSet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.digester.Digester;
import org.apache.tomcat.websocket.server.WsSci;

/**
 * Starts the service in an embedded Tomcat 9: one context at "/" with naming, configured by the
 * settings file (a Tomcat context file, read with Tomcat's own rules), Servlet on /* (started
 * with the context, so its tasks run right away) and its WebSocket endpoint /satellitews.
 * Run: java -cp &lt;classpath&gt; net.mibetix.pos.satellite.service.Start &lt;port&gt; [settings file,
 * default conf/pos-satellite.xml]
 */
public class Start {

    public static Tomcat start(int port, File settings) throws Exception {
        Tomcat tomcat = new Tomcat();
        File base = Files.createTempDirectory("pos-tomcat").toFile();
        tomcat.setBaseDir(base.getPath());
        tomcat.setPort(port);
        tomcat.getConnector();
        tomcat.enableNaming();
        StandardContext ctx = (StandardContext) tomcat.addContext("", base.getPath());
        ctx.setRequestCharacterEncoding("UTF-8");
        ctx.setResponseCharacterEncoding("UTF-8");
        Digester digester = new Digester();
        digester.addRuleSet(new ContextRuleSet("", false));
        digester.addRuleSet(new NamingRuleSet("Context/"));
        digester.push(ctx);
        digester.parse(settings);
        Tomcat.addServlet(ctx, "pos", Servlet.class.getName()).setLoadOnStartup(1);
        ctx.addServletMappingDecoded("/*", "pos");
        ctx.addServletContainerInitializer(new WsSci(), Collections.<Class<?>>singleton(Servlet.class));
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "conf/pos-satellite.xml")).getServer().await();
    }
}
