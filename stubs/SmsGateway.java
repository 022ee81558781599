// Stand-in for the web SMS gateway that M.java sends to (www.poslatsms.cz), which cannot be reached from here.
// Start: java stubs/SmsGateway.java [port], default 8025, listening on 127.0.0.1 only. The emulator reaches it
// as its HTTP proxy, so each request line holds the full URL. A message is delivered by printing one line to
// standard output, the outbox: the number, a tab, the decoded message.
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SmsGateway {

	static final String SEND = "http://www.poslatsms.cz/sms-send/send.php";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
		PrintStream outbox = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			while (true) {
				try (Socket client = server.accept()) {
					// The message arrives as the %XX codes of its UTF-8 bytes
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					String request = in.readLine();
					for (String header = request; header != null && !header.isEmpty(); header = in.readLine()) {
					}
					String status = answer(request, outbox);
					String location = status.startsWith("302") ? "Location: http://www.poslatsms.cz/sms-send/\r\n" : "";
					client.getOutputStream().write(("HTTP/1.1 " + status + "\r\n" + location
							+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		}
	}

	// Delivers the message of a request line such as "GET SEND?data_num=...&data_msg=... HTTP/1.1"; its status
	static String answer(String request, PrintStream outbox) throws Exception {
		String[] parts = request == null ? new String[0] : request.split(" ");
		if (parts.length != 3) {
			return "400 Bad Request";
		}
		String[] target = parts[1].split("\\?", 2);
		if (!target[0].equals(SEND)) {
			return "404 Not Found";
		}
		String number = "";
		String message = "";
		for (String field : target.length > 1 ? target[1].split("&") : new String[0]) {
			String[] pair = field.split("=", 2);
			String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
			if (pair[0].equals("data_num")) {
				number = value;
			} else if (pair[0].equals("data_msg")) {
				message = value;
			}
		}
		if (!number.matches("[0-9]{9}") || message.isEmpty()) {
			return "400 Bad Request";
		}
		outbox.println(number + "\t" + message);
		return "302 Found";
	}
}
