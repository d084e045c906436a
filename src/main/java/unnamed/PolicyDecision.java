package unnamed;

/** What the policy decides for a request: sign at once, refuse at once, or ask the user. */
public enum PolicyDecision { ALLOW, REJECT, ASK }
