// Internal FW part; M only creates it
public class H {
}
