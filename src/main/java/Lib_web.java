import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// HTTP through the Generic Connection Framework
public class Lib_web {
	
	// Open connection
	public static HttpConnection hc;
	
	// Opens a_url; nonzero when opened, 0 when not
	public static int open(final String a_url){
		try { hc = (HttpConnection) Connector.open(a_url); }
		catch (Exception e) { return 0; }
		return 1;
	}
	
	// Sends the request; the HTTP response code, 0 when the connection fails
	public static int send(){
		try { return hc.getResponseCode(); }
		catch (Exception e) { return 0; }
	}
	
	public static void close(){
		try { hc.close(); }
		catch (Exception e) {}
	}
}
