/*
 * Runs an SMS-sending app as one blocking sequence of screens. R shows an intro form, then a
 * phone-number box, then a message box, and sends the number and the percent-encoded message as
 * query parameters of an HTTP request through Lib_web, showing the response code. Screens and
 * buttons live in static fields shared with FW. Each wait is a loop that sleeps 50 ms, takes
 * FW.LC, sets it to null and compares it by identity with the Command objects made in R. formatstr
 * must run before the request is built, because it fills etext, which the URL reads.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Canvas subclass whose run method drives the whole app. All state is static, and R reaches the
 * instance only through T, so T must be assigned before R's first repaint or R throws and run ends
 * silently.
 */
public class M extends Canvas implements Runnable {
	
	public static Random RNG;
	public static int[] IC;
	
	/**
	 * KC keeps the last pressed key code, while KP holds it only until a key is released.
	 */
	public static int KC;
	public static int KP;
	
	// Shared canvas instance
	public static M T;
	
	// CYKLUS
	public void run(){		
		
		// Any exception thrown out of R, including from an interrupted sleep, is swallowed here,
		// so the thread just ends with no message.
		try { R(); }
		catch (Exception e) {}
	}
	
	// External key press
	public void keyPressed(final int a_keyCode){
		KC = a_keyCode;
		KP = KC;
	}
	
	public void keyReleased(final int a_keyCode){
		// KP is cleared whichever key goes up, so with two keys held it becomes 0 on the first
		// release.
		KP = 0;
	}
	
	public static Graphics G;
	public static Image I;
	public void paint(Graphics a_graphics){
		// Back Buffer Paint
		a_graphics.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);
	
	}
	
	// RESULTS
	public static int wait;
	public static int result;
	
	public static int info;
	
	// COMMANDS
	public static Command dalsi;
	public static Command zpet;
	public static Command poslat;
	public static Command konec;
	public static Command clicked;
	
	// HTTP response code
	public static int responseCode;
	/**
	 * cislo holds the accepted number, text the raw message so the message box can reopen with it,
	 * and etext the encoded form written by formatstr.
	 */
	public static String cislo;
	public static String text;
	public static String etext;
	
	// FW
	public static H h;
		
	/**
	 * Builds the commands, then runs three nested polling loops. The outer one, on the number box,
	 * ends on konec. The middle one, on the message box, ends on zpet. The innermost, after a
	 * send, waits for zpet or konec.
	 */
	public static void R() throws Exception{
		
		// Init Memory
		// rand && cache
		RNG = new Random();
		IC = new int[25];
		
		// Codes and indices start at zero each time R runs.
		KC = 0;
		KP = 0;
		responseCode = 0;
		wait = 0;
		result = 0;		
		info = 0;
		
		// Buttons are matched by identity (==), so only the labelled instances made below count;
		// these placeholders and the unlabelled clicked never equal any of them.
		konec = new Command(new String(), Command.SCREEN, 1);
		dalsi = new Command(new String(), Command.SCREEN, 1);
		zpet = new Command(new String(), Command.SCREEN, 1);
		poslat = new Command(new String(), Command.SCREEN, 1);
		clicked = new Command(new String(), Command.SCREEN, 1);
				
		// Init Specific Globals
		
		cislo = new String(); 		
		text = new String();
		etext = new String();
		
		// Internal FW
		h = new H();
					
		cislo = new String("");
		text = new String("");
		
		// The Command type lets the device choose where each button appears. dalsi and poslat
		// share type OK but are distinct objects, so the loops still tell them apart.
		konec = new Command("Exit", Command.EXIT, 0);
		dalsi = new Command("Dalsi", Command.OK, 0);
		zpet = new Command("Zpet", Command.BACK, 0);
		poslat = new Command("SMS", Command.OK, 0);
	
		// R keeps FW.CD pointing at the screen it has just displayed, so the addCommand calls that
		// follow land on that screen.
		FW.F = new Form(new String());
		FW.F.setCommandListener(FW.fw);
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;
		
		info = FW.F.append(new String("-=[ SMS free CZ ]=-") + '\n' + '\r' + '\n' + '\r' +
	                   "created by example-dev, http://devforum.example" + '\n' + '\r' + '\n' + '\r' +
	                   "Version 1.0, build 12/08/2010" + '\n' + '\r' + '\n' + '\r' +
	                   "Odesila SMS na O2, T-Mobile a Vodafone. Pro odeslani je potreba kratke pripojeni k internetu.");
		
		// * TLACITKO DALSI *	                   
		FW.CD.addCommand(dalsi);
		
		// INTERNI FREEWARE SMYCKA
		do { Thread.sleep(50);
			// Reading and clearing FW.LC together keeps an old command from being seen twice.
			// Anything but dalsi is dropped here.
			clicked = FW.LC;
			FW.LC = null;
		}
		while(clicked != dalsi);
		
		//
		//START APLIKACE
		//
				
		FW.F = new Form(new String());
		FW.F.setCommandListener(FW.fw);
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;
		
		// Textbox
		FW.TB = new TextBox("Tel. cislo", "", 9, TextField.PHONENUMBER);
		Display.getDisplay(FW.fw).setCurrent(FW.TB);
		FW.CD = FW.TB;
		FW.TB.setCommandListener(FW.fw);
		FW.CD.addCommand(konec);
		FW.CD.addCommand(dalsi);
		
		// * TLACITKO *
		T.repaint();
		T.serviceRepaints();
		
		// INTERNI FREEWARE SMYCKA
		do { Thread.sleep(50); 
		
		// * EXEC *
		
		// Take and clear the last command
		clicked = FW.LC;
		FW.LC = null;
				
		// Any command other than dalsi, including none, just loops again. The outer condition ends
		// the loop only for konec.
		if (clicked == dalsi){
						
			cislo = new String(FW.TB.getString());
						
			// A shorter entry such as 1234567 is ignored, and the number box stays up to be
			// corrected.
			if (cislo.length() == 9) { 			
				
				FW.F = new Form(new String());
				FW.F.setCommandListener(FW.fw);
				Display.getDisplay(FW.fw).setCurrent(FW.F);
				FW.CD = FW.F;
				
				// Textbox
				FW.TB = new TextBox("Text zpravy", text, 160, TextField.ANY);
				Display.getDisplay(FW.fw).setCurrent(FW.TB);
				FW.CD = FW.TB;
				FW.TB.setCommandListener(FW.fw);
				FW.CD.addCommand(poslat);
				FW.CD.addCommand(zpet);
				
				// * TLACITKO *
				T.repaint();
				T.serviceRepaints();

				// INTERNI FREEWARE SMYCKA
				do { Thread.sleep(50); 
				
				// Take and clear the last command
				clicked = FW.LC;
				FW.LC = null;
				
				// With an empty message nothing happens, and the same box keeps polling.
				if (clicked == poslat){
				
					text = new String(FW.TB.getString());
														
					// etext is rebuilt from scratch, e.g. "Ahoj svete" becomes "Ahoj%20svete".
					formatstr(text);
								    
					if (0 != text.compareTo("")) {
								           				
				    FW.F = new Form(new String());
				    FW.F.setCommandListener(FW.fw);
				    Display.getDisplay(FW.fw).setCurrent(FW.F);
				    FW.CD = FW.F;				    
				    
					// If Lib_web.open returns 0, no request is sent and this line is all the form
					// shows before the zpet and konec buttons are added.
					wait = FW.F.append(new String("Navazuji spojeni ... ") + '\n' + '\r');
					 																
					// Open URL for Read
					if (Lib_web.open("http://" + "www.poslatsms.cz" +
							              "/sms-send/send.php?" +
								          "data_num=" + cislo + "&" +
								          "data_msg=" + etext) != 0) {
					
					// Send Request and wait for Reply
					responseCode = Lib_web.send();
					
					// HTTP Header Response Code
					if (responseCode < 400 & responseCode >= 200) {
						result = FW.F.append(new String("Zprava byla odeslana"));	
					}
					else {
						// String plus int concatenation appends the number, e.g. a 404 reply ends
						// the text with ":404".
						result = FW.F.append(new String("Chyba pri spojeni, zprava nebyla odeslana, kod chyby:") + responseCode);	
					}
					
					// Close the connection
					Lib_web.close();
					
				    }
				    
					// * TLACITKO *
					FW.CD.addCommand(zpet);        
					FW.CD.addCommand(konec);				    
				    
					// * TLACITKO *
					T.repaint();
					T.serviceRepaints();
				
					// * BLOCK *
					do { Thread.sleep(50);
						// Only zpet or konec ends this wait.
						clicked = FW.LC;
						FW.LC = null;
					}
					while(clicked != zpet & clicked != konec);
					
					if (clicked == konec){
						FW.fw.destroyApp(true);
						Thread.currentThread().join();
						Thread.sleep(1000);
					}
												  					
				    // After zpet, the message box is rebuilt with the same text so the user can
				    // edit and send again.
				    FW.F = new Form(new String());
				    FW.F.setCommandListener(FW.fw);
				    Display.getDisplay(FW.fw).setCurrent(FW.F);
				    FW.CD = FW.F;					
				    												
				   	// Textbox
					FW.TB = new TextBox("Text zpravy", text, 160, TextField.ANY);
					Display.getDisplay(FW.fw).setCurrent(FW.TB);		
					FW.CD = FW.TB;
					FW.TB.setCommandListener(FW.fw);
					FW.CD.addCommand(poslat);
					FW.CD.addCommand(zpet);
	
					// * TLACITKO *
					T.repaint();
					T.serviceRepaints();						    
				    
				    // Clear Command
				    clicked = null; 
				    					    				    
				    }
				} // poslat ? 
				}
				while(clicked != zpet);		
				
				// CLEAR FORM
				
				FW.F = new Form(new String());
				FW.F.setCommandListener(FW.fw);
				Display.getDisplay(FW.fw).setCurrent(FW.F);
				FW.CD = FW.F;
						
				// Textbox
				FW.TB = new TextBox("Tel. cislo", cislo, 9, TextField.PHONENUMBER);
				Display.getDisplay(FW.fw).setCurrent(FW.TB);
				FW.CD = FW.TB;
				FW.TB.setCommandListener(FW.fw);
				FW.CD.addCommand(konec);
				FW.CD.addCommand(dalsi);					
				
				// * TLACITKO *
				T.repaint();
				T.serviceRepaints();
			
			} // cislo
		} // dalsi ?
} while(clicked != konec);
		
// Reached when konec is chosen on the number box.
FW.fw.destroyApp(true);
	
	}
	
	// URL-encodes the given text into etext
	public static void formatstr(String a_text) throws Exception {
		// Resetting etext first keeps a previous message's encoding from carrying over.
		etext = new String();
	 	// Each character is tested once and appended, in the same order, as either %XX codes or
	 	// itself.
	 	for(int i = 0; a_text.length() > i; i++){				 
			if (0 != ((S.gc(a_text, i) == ' ') ? -1 : 0)){
				etext = etext + new String("%20");
			} else if (0 != ((S.gc(a_text, i) == '!') ? -1 : 0)){
				etext = etext + new String("%21");
			} else if (0 != ((S.gc(a_text, i) == '\"') ? -1 : 0)){
				etext = etext + new String("%22");
			} else if (0 != ((S.gc(a_text, i) == '#') ? -1 : 0)){
				etext = etext + new String("%23");
			} else if (0 != ((S.gc(a_text, i) == '$') ? -1 : 0)){
				etext = etext + new String("%24");
			} else if (0 != ((S.gc(a_text, i) == '%') ? -1 : 0)){
			    etext = etext + new String("%25");
			} else if (0 != ((S.gc(a_text, i) == '&') ? -1 : 0)){
			    etext = etext + new String("%26");
			} else if (0 != ((S.gc(a_text, i) == '\'') ? -1 : 0)){
			    etext = etext + new String("%27");
			} else if (0 != ((S.gc(a_text, i) == '(') ? -1 : 0)){
			    etext = etext + new String("%28");
			} else if (0 != ((S.gc(a_text, i) == ')') ? -1 : 0)){
			    etext = etext + new String("%29");
			} else if (0 != ((S.gc(a_text, i) == '*') ? -1 : 0)){
			    etext = etext + new String("%2A");
			} else if (0 != ((S.gc(a_text, i) == '+') ? -1 : 0)){
			    etext = etext + new String("%2B");
			} else if (0 != ((S.gc(a_text, i) == ',') ? -1 : 0)){
			    etext = etext + new String("%2C");
			} else if (0 != ((S.gc(a_text, i) == '-') ? -1 : 0)){
			    etext = etext + new String("%2D");
			} else if (0 != ((S.gc(a_text, i) == '.') ? -1 : 0)){
			    etext = etext + new String("%2E");
			} else if (0 != ((S.gc(a_text, i) == '/') ? -1 : 0)){
			    etext = etext + new String("%2F");
			} else if (0 != ((S.gc(a_text, i) == ':') ? -1 : 0)){
			    etext = etext + new String("%3A");
			} else if (0 != ((S.gc(a_text, i) == ';') ? -1 : 0)){
			    etext = etext + new String("%3B");
			} else if (0 != ((S.gc(a_text, i) == '<') ? -1 : 0)){
			    etext = etext + new String("%3C");
			} else if (0 != ((S.gc(a_text, i) == '=') ? -1 : 0)){
			    etext = etext + new String("%3D");
			} else if (0 != ((S.gc(a_text, i) == '>') ? -1 : 0)){
			    etext = etext + new String("%3E");
			} else if (0 != ((S.gc(a_text, i) == '?') ? -1 : 0)){
			    etext = etext + new String("%3F");
			} else if (0 != ((S.gc(a_text, i) == '@') ? -1 : 0)){
			    etext = etext + new String("%40");
			} else if (0 != ((S.gc(a_text, i) == '[') ? -1 : 0)){
			    etext = etext + new String("%5B");
			} else if (0 != ((S.gc(a_text, i) == '\\') ? -1 : 0)){
			    etext = etext + new String("%5C");
			} else if (0 != ((S.gc(a_text, i) == ']') ? -1 : 0)){
			    etext = etext + new String("%5D");
			} else if (0 != ((S.gc(a_text, i) == '^') ? -1 : 0)){
			    etext = etext + new String("%5E");
			} else if (0 != ((S.gc(a_text, i) == '_') ? -1 : 0)){
			    etext = etext + new String("%5F");
			} else if (0 != ((S.gc(a_text, i) == '`') ? -1 : 0)){
			    etext = etext + new String("%60");
			} else if (0 != ((S.gc(a_text, i) == '{') ? -1 : 0)){
			    etext = etext + new String("%7B");
			} else if (0 != ((S.gc(a_text, i) == '|') ? -1 : 0)){
			    etext = etext + new String("%7C");
			} else if (0 != ((S.gc(a_text, i) == '}') ? -1 : 0)){
			    etext = etext + new String("%7D");
			} else if (0 != ((S.gc(a_text, i) == '~') ? -1 : 0)){
			    etext = etext + new String("%7E");
			} else if (0 != ((S.gc(a_text, i) < ' ' | S.gc(a_text, i) > '~') ? -1 : 0)){
				// Line breaks and letters beyond ASCII can't stand raw in the address: the %XX codes of
				// their UTF-8 bytes, e.g. "%C3%A9" for an e with acute; a surrogate pair goes as one.
				int n = (S.gc(a_text, i) >= 0xD800 & S.gc(a_text, i) < 0xDC00 & a_text.length() > i + 1) ? 2 : 1;
				// getBytes can throw for an unsupported charset, and that exception leaves
				// formatstr and R.
				byte[] bytes = a_text.substring(i, i + n).getBytes("UTF-8");
				// Adding n - 1 here, plus the loop's i++, skips the low surrogate already encoded.
				i = i + n - 1;
				for (int j = 0; bytes.length > j; j++){
					// & 0xFF turns a negative byte such as -61 into 195. OR-ing with 0x100 forces
					// three hex digits, so dropping the first keeps a leading zero: byte 0x0A
					// gives "10a", then "0A", so a line feed becomes %0A.
					etext = etext + "%" + Integer.toHexString(0x100 | (bytes[j] & 0xFF)).substring(1).toUpperCase();
				}
			} else {
				// Letters and digits are not in the list above and are copied unchanged; for example
				// "a b!" gives "a%20b%21".
				etext = etext + new String("" + (char) S.gc(a_text, i));	
			}
		}
	}
	
}
