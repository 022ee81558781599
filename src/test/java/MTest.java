/*
 * Checks that M.formatstr copies digits and letters but writes spaces, marks and non-ASCII
 * characters as %XX codes of their UTF-8 bytes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MTest {

	@Test
	public void formatstrEncodesEveryListedMarkAndCopiesTheRest() throws Exception {
		M.formatstr(" !\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~09aé\uD83D\uDE00");
		assertEquals("%20%21%22%23%24%25%26%27%28%29%2A%2B%2C%2D%2E%2F%3A%3B%3C%3D%3E%3F%40"
				+ "%5B%5C%5D%5E%5F%60%7B%7C%7D%7E09a%C3%A9%F0%9F%98%80", M.etext);
	}
}
