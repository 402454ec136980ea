/*
 * Stands in for the two-finger rotation gesture detector of an outside library that Layer names
 * only by its minified name e.a.a.h.i.a (the library is not known, so it cannot be served). It
 * holds the listener that Layer extends, with the two callbacks Layer overrides.
 */
package e.a.a.h.i;

public class a {

    public interface a_2 {
        boolean b(a detector);

        void c(a detector);
    }
}
