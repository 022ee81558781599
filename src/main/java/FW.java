import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

// The MIDlet: the program's start
public class FW extends MIDlet implements CommandListener {
	
	// Running MIDlet
	public static FW fw;
	
	// Current form, text box and the Displayable just made current
	public static Form F;
	public static TextBox TB;
	public static Displayable CD;
	
	// Last command pressed; M polls and clears it
	public static Command LC;
	
	public void startApp(){
		fw = this;
		// Shared canvas; its thread runs the whole program
		M.T = new M();
		new Thread(M.T).start();
	}
	
	public void pauseApp(){
	}
	
	public void destroyApp(final boolean a_unconditional){
		notifyDestroyed();
	}
	
	// Any button on any screen
	public void commandAction(final Command a_command, final Displayable a_displayable){
		LC = a_command;
	}
}
