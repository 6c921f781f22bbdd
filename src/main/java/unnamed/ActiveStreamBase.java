/*
 * Base for stream nodes that are also stream sources, which fixes at construction whether any
 * ancestor in the parent chain is chain-active. The constructor attaches the parent from the
 * config first and then runs the ancestor walk. The result is stored once and later returned by
 * isChainActive.
 */
package unnamed;

public abstract class ActiveStreamBase extends StreamNode implements StreamSource {
    public final boolean chainActive;

    public ActiveStreamBase(StreamConfig config) {
        super(true);
        attachParent(config);
        // This must follow attachParent, because hasActiveAncestor starts from the parent handle
        // that call sets.
        this.chainActive = hasActiveAncestor();
    }

    // Walks up the parent chain and reports whether any ancestor is chain-active.
    public final boolean hasActiveAncestor() {
        StreamElement handle = getParentHandle();
        // A parent handle that is not a StreamContainer, or a container with no node, ends the
        // walk with false.
        StreamParent streamParent = handle instanceof StreamContainer ? (StreamContainer) handle : null;
        if (streamParent != null) {
            StreamNode node = streamParent.getNode();
            if (node != null) {
                do {
                    if (node.isChainActive()) {
                        return true;
                    }
                    StreamElement nodeHandle = node.getParentHandle();
                    StreamParent nodeParent = nodeHandle instanceof StreamContainer ? (StreamContainer) nodeHandle : null;
                    if (nodeParent == null) {
                        return false;
                    }
                    node = nodeParent.getNode();
                } while (node != null);
            }
        }
        return false;
    }

    @Override
    public boolean isChainActive() {
        return this.chainActive;
    }

    /**
     * The flag is final, so it keeps the value found at construction.
     */
    @Override
    public boolean completesOnCancel() {
        return true;
    }
}
