package unnamed;

/** The type SignerModuleFunction casts its second argument to before reading it; it has no members. */
public interface Argument {
}
