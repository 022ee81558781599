// String helpers
public class S {
	
	// Character of a_string at a_index, as an int
	public static int gc(final String a_string, final int a_index){
		return a_string.charAt(a_index);
	}
}
