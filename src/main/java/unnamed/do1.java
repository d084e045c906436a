package unnamed;

/** IntIter under its R8 name, whose hasNext field BunkerBridge reads as X. */
public final class do1 extends IntIter {
    public boolean X;

    do1(int start, int end) {
        super(start, end);
        X = hasNext;
    }

    @Override
    public int nextInt() {
        int value = super.nextInt();
        X = hasNext;
        return value;
    }
}
