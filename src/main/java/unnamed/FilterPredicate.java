/*
 * Predicate over PermissionRule objects: invoke returns Boolean true only when a rule's pubkey,
 * type and kind all equal the values captured at construction. Each mode applies this same match.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FilterPredicate implements Function1 {
    public final int mode;
    public final String pubkey;
    public final String type;
    public final int kind;

    /**
     * The first argument is the kind; mode comes second.
     */
    public FilterPredicate(int i, int mode, String pubkey, String type) {
        this.mode = mode;
        this.pubkey = pubkey;
        this.type = type;
        this.kind = i;
    }

    @Override
    public final Object invoke(Object it) {
        int i = this.mode;
        int i2 = this.kind;
        String str = this.type;
        String str2 = this.pubkey;

        PermissionRule permissionRule = (PermissionRule) it;
        switch (i) {
            case 0:
                // Intrinsics.areEqual is null-safe, so a null stored pubkey or type matches only a
                // null in the rule.
                return Boolean.valueOf(Intrinsics.areEqual(permissionRule.pubkey, str2) && Intrinsics.areEqual(permissionRule.type, str) && permissionRule.kind == i2);
            default:
                return Boolean.valueOf(Intrinsics.areEqual(permissionRule.pubkey, str2) && Intrinsics.areEqual(permissionRule.type, str) && permissionRule.kind == i2);
        }
    }
}
