// Not a stand-in itself: makes the runnable jars the stand-ins are called as (db-tool.jar,
// migration-tool.jar): a jar holding only a manifest with the stand-in's Main-Class and this JVM's
// class path as its Class-Path. Usage: java -cp <project class path> stubs.ToolJar <jar> <main class>
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class ToolJar {

	public static void main(String[] args) throws IOException {
		write(new File(args[0]), args[1]);
	}

	public static void write(File jar, String mainClass) throws IOException {
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			cp.append(new File(entry).getAbsoluteFile().toURI()).append(' ');
		}
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
		m.getMainAttributes().put(Attributes.Name.CLASS_PATH, cp.toString().trim());
		new JarOutputStream(new FileOutputStream(jar), m).close();
	}
}
