package unnamed;

public enum PolicyDecision { ALLOW, REJECT, ASK }
