/*
 * Drives the MIDlet in MicroEmulator's headless runner, with a local HttpServer set as the HTTP
 * proxy so every send request reaches its handler. Commands are injected through FW.commandAction,
 * as the device delivers them, and each step polls FW.CD and the display until the program's own
 * thread shows the expected screen. The status field sets each reply, and query records what was
 * sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Walks the program's screens in MicroEmulator, headless, against a gateway of its own
public class FWTest {

	/**
	 * Volatile because the test thread writes status and reads query while the server's handler
	 * thread does the reverse.
	 */
	static volatile int status;
	static volatile String query;

	@Test
	public void walksEveryScreen() throws Exception {
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		gateway.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + gateway.getAddress().getPort());
		try {
			org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "FW"});
			waitFor(() -> FW.CD instanceof Form && ((Form) FW.CD).size() == 1);
			assertTrue(text(0).startsWith("-=[ SMS free CZ ]=-"));

			TextBox number = press(M.dalsi);
			assertEquals("Tel. cislo", number.getTitle());
			number.setString("12345678");
			// Eight digits are refused, so the number screen stays; nine pass below.
			stays(M.dalsi);

			number.setString("123456789");
			TextBox message = press(M.dalsi);
			assertEquals("Text zpravy", message.getTitle());
			// An empty message is refused too.
			stays(M.poslat);

			message.setString("Ahoj,\njak se mas?");
			assertEquals("Zprava byla odeslana", send(302));
			// Commas, the newline, spaces and the question mark all arrive as %XX codes.
			assertEquals("data_num=123456789&data_msg=Ahoj%2C%0Ajak%20se%20mas%3F", query);
			message = press(M.zpet);
			assertEquals("Ahoj,\njak se mas?", message.getString());
			// A 200 counts as sent, like the 302 above.
			assertEquals("Zprava byla odeslana", send(200));
			press(M.zpet);

			String error = "Chyba pri spojeni, zprava nebyla odeslana, kod chyby:";
			assertEquals(error + 500, send(500));
			press(M.zpet);
			// The socket closes at once, leaving a port with no listener, so the connection fails
			// and the error code is 0.
			try (ServerSocket free = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", "" + free.getLocalPort());
			}
			assertEquals(error + 0, send(302));
			press(M.zpet);

			number = press(M.zpet);
			assertEquals("Tel. cislo", number.getTitle());
			assertEquals("123456789", number.getString());
			FW.fw.commandAction(M.konec, number);
			// The MIDlet is gone once another one is current.
			waitFor(() -> MIDletBridge.getCurrentMIDlet() != FW.fw);
		} finally {
			gateway.stop(0);
		}
	}

	// SMS on the message box; the result form's last line
	static String send(int a_status) throws Exception {
		status = a_status;
		FW.fw.commandAction(M.poslat, FW.CD);
		waitFor(() -> FW.CD instanceof Form && ((Form) FW.CD).size() == 2);
		assertTrue(text(0).startsWith("Navazuji spojeni"));
		return text(1);
	}

	static String text(int a_index) {
		return ((StringItem) ((Form) FW.CD).get(a_index)).getText();
	}

	// Presses a_command as the device does and waits for the next text box
	static TextBox press(Command a_command) throws Exception {
		Displayable shown = FW.CD;
		FW.fw.commandAction(a_command, shown);
		// Also requires the display to show FW.CD, so the screen is actually up and not only
		// recorded.
		waitFor(() -> FW.CD != shown && FW.CD instanceof TextBox && current() == FW.CD);
		return FW.TB;
	}

	// Presses a_command and checks that the screen stays
	static void stays(Command a_command) throws Exception {
		Displayable shown = FW.CD;
		FW.fw.commandAction(a_command, shown);
		// M clears LC once it has taken the command; the sleep gives any screen change time to
		// appear.
		waitFor(() -> FW.LC == null);
		Thread.sleep(300);
		assertSame(shown, FW.CD);
		assertSame(shown, current());
	}

	static Displayable current() {
		return javax.microedition.lcdui.Display.getDisplay(FW.fw).getCurrent();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 25 ms and fails after 400 tries, about ten seconds.
	 */
	static void waitFor(Condition a_condition) throws Exception {
		for (int i = 0; !a_condition.holds(); i++) {
			assertTrue("timed out", i < 400);
			Thread.sleep(25);
		}
	}
}
