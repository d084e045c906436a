/*
 * Forwards header, children, transition state, config and attachment queries to the node from
 * getDelegate. Layout and render conversion both produce a new wrapper around that delegate, built
 * by the subclass's createWrapper.
 */
package unnamed;

import java.util.List;

public abstract class ScreenDelegate extends ScreenLayoutBase {

    @Override
    public final HeaderConfig getHeaderConfig() {
        return getDelegate().getHeaderConfig();
    }

    @Override
    public final List getChildren() {
        return getDelegate().getChildren();
    }

    @Override
    public TransitionState getTransitionState() {
        return getDelegate().getTransitionState();
    }

    @Override
    public final ScreenConfig getConfig() {
        return getDelegate().getConfig();
    }

    @Override
    public boolean isAttached() {
        return getDelegate().isAttached();
    }

    @Override
    public LayoutNode toLayout(LayoutContext node) {
        return wrapWith(node);
    }

    @Override
    public RenderNode toRender(LayoutContext node) {
        return wrapWith(node);
    }

    public ScreenLayoutBase wrapWith(LayoutContext node) {
        // getClass() serves as a null check, throwing NullPointerException when node or the
        // delegate is null.
        node.getClass();
        ScreenLayoutBase delegate = getDelegate();
        delegate.getClass();
        return createWrapper(delegate);
    }

    public abstract ScreenLayoutBase getDelegate();

    public abstract ScreenDelegate createWrapper(ScreenLayoutBase layoutNode);
}
