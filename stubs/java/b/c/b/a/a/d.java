package b.c.b.a.a;

/**
 * Stand-in for Google's ad request (the ad library is not served here): carries nothing.
 */
public class d {
    /** Stand-in for the ad request's builder. */
    public static class a_2 {
        /** Builds the request. */
        public d a() {
            return new d();
        }
    }
}
