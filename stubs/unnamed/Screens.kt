// Stand-ins for the react-native-screens pieces (bundled, minified) that ScreenDelegate and
// ScreenFilterPredicate use: ScreenLayoutBase (the screen layout node ScreenDelegate forwards to)
// and its kin HeaderConfig, TransitionState, ScreenConfig, LayoutContext, LayoutNode, RenderNode;
// ScreenStackState (ScreenStack: its fragments and those marked for removal), ScreenItem
// (ScreenFragmentWrapper) and ActivityState (Screen.ActivityState).
package unnamed

import com.swmansion.rnscreens.ScreenStackFragment

interface HeaderConfig

interface TransitionState

interface ScreenConfig

interface LayoutContext

interface LayoutNode

interface RenderNode

abstract class ScreenLayoutBase : LayoutNode, RenderNode {
    abstract fun getHeaderConfig(): HeaderConfig
    abstract fun getChildren(): List<*>
    abstract fun getTransitionState(): TransitionState
    abstract fun getConfig(): ScreenConfig
    abstract fun isAttached(): Boolean
    abstract fun toLayout(node: LayoutContext): LayoutNode
    abstract fun toRender(node: LayoutContext): RenderNode
}

interface ScreenItem

enum class ActivityState { INACTIVE, TRANSITIONING_OR_BELOW_TOP, ON_TOP }

class ScreenStackState {
    @JvmField val fragments = ArrayList<ScreenStackFragment>()
    @JvmField val pendingRemoval = HashSet<ScreenItem>()
}
