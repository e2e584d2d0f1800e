package audiocompat;

public abstract class OreoInit {

    /**
     * The body is empty, so calling it changes no state.
     */
    public static void init() {
    }

}
