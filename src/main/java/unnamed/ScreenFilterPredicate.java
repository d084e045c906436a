/*
 * Acts as a boolean predicate over a ScreenStackState, with the case chosen by kind. Case 0 and
 * every kind other than 1 keep a screen only when the owner's pendingRemoval does not contain it
 * and its activity state is not INACTIVE. Case 1 is true for a fragment that is missing from the
 * owner's fragments or is pending removal.
 */
package unnamed;

import com.swmansion.rnscreens.ScreenFragment;
import com.swmansion.rnscreens.ScreenStackFragment;

import kotlin.jvm.functions.Function1;

public final class ScreenFilterPredicate implements Function1 {
    /**
     * Selects the branch in invoke; 1 tests fragments, and every other value uses the screen test.
     */
    public final int kind;
    public final ScreenStackState owner;

    public ScreenFilterPredicate(ScreenStackState screenStackState, int i) {
        this.kind = i;
        this.owner = screenStackState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ScreenItem screen = (ScreenItem) obj;
                boolean z = false;
                ScreenStackState owner = this.owner;
                if (!Lists.contains(owner.pendingRemoval, screen) && ((ScreenFragment) screen).getScreen().getActivityState() != ActivityState.INACTIVE) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 1:
                ScreenStackFragment fragment = (ScreenStackFragment) obj;
                ScreenStackState owner2 = this.owner;
                // True when the fragment is no longer tracked, or when it is still tracked but
                // marked for removal.
                return Boolean.valueOf(!owner2.fragments.contains(fragment) || owner2.pendingRemoval.contains(fragment));
            default:
                ScreenItem screen2 = (ScreenItem) obj;
                boolean z2 = false;
                ScreenStackState owner3 = this.owner;
                if (!Lists.contains(owner3.pendingRemoval, screen2) && ((ScreenFragment) screen2).getScreen().getActivityState() != ActivityState.INACTIVE) {
                    z2 = true;
                }
                return Boolean.valueOf(z2);
        }
    }
}
