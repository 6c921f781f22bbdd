/*
 * Subclasses supply a b4 node and apply; isCheaperThan holds only when both nodes exist and this
 * node's f() is smaller.
 */
package unnamed;

public abstract class Candidate {

    public abstract b4 getNode();

    public abstract Object apply(Object x);

    public final boolean isCheaperThan(Candidate candidate) {
        b4 tatt1 = getNode();
        if (tatt1 == null)
            return false;
        b4 tatt2 = candidate.getNode();
        return tatt2 != null && tatt1.f() < tatt2.f();
    }

    @Override
    public String toString() {
        return zb.a(this) + "@" + zb.b(this);
    }
}
