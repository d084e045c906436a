/*
 * Builds one shared RankMap when the class loads, giving the five Kind singletons ranks 0, 0, 1, 1
 * and 2.
 */
package unnamed;

public abstract class EventKindRanks {
    public static final RankMap ranks;

    static {
        RankMap builder = new RankMap();
        builder.put(KindAlpha.INSTANCE, 0);
        builder.put(KindBeta.INSTANCE, 0);
        builder.put(KindGamma.INSTANCE, 1);
        builder.put(KindDelta.INSTANCE, 1);
        builder.put(KindEpsilon.INSTANCE, 2);
        ranks = builder.build();
    }
}
