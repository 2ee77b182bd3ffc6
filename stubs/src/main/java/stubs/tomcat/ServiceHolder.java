// Stand-in for the POS service in the stand-in Tomcat (stubs/tomcat) while the service's own start
// class is not there: like the service it boots the Derby database of the DataSource in its
// context file and holds it, and it answers HTTP on 127.0.0.1:<port> until it is ended.
// Usage: java stubs.tomcat.ServiceHolder <port> <context file>
package stubs.tomcat;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;

public class ServiceHolder {

	public static void main(String[] args) throws Exception {
		Element ds = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1]))
				.getElementsByTagName("Resource").item(0);
		DriverManager.getConnection(ds.getAttribute("url"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		http.start();
	}
}
