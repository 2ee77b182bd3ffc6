// Stand-in for migration-tool.jar, the outside program that PosUpdate runs last, once the service
// is up again: "java -jar migration-tool.jar tenantNo:<t> posCd:<pos> hasCrs:true
// isChainStore:true planetUrl:<url> posUrl:<url>". It takes those key:value arguments, checks
// that the service at posUrl answers over HTTP and exits 0 (1 when it does not answer).
package stubs.migration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class MigrationTool {

	public static void main(String[] args) throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		for (String arg : args) {
			int i = arg.indexOf(':');
			params.put(arg.substring(0, i), arg.substring(i + 1));
		}
		System.out.println("migration-tool " + params);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(params.get("posUrl")).openConnection();
			System.out.println("posUrl answers " + c.getResponseCode());
		} catch (Exception e) {
			System.out.println("posUrl does not answer: " + e);
			System.exit(1);
		}
	}
}
