/*
 * Adapter that records a kind code and its source object, then passes the source's parent to the
 * base class; the fields are assigned before super runs.
 */
package unnamed;

public final class ChildAdapter extends ChildAdapterBase {
    public final int kind;
    public final Object source;

    public ChildAdapter(ViewHolderSource viewHolderFactory, int kind) {
        this.kind = kind;
        source = viewHolderFactory;
        super(viewHolderFactory.parent);
    }

    public ChildAdapter(ViewHolderOwner viewHolderFactory) {
        // This form always uses kind 2; the other form takes the kind from its caller.
        kind = 2;
        source = viewHolderFactory;
        super(viewHolderFactory.parent);
    }
}
