package provider;

/**
 * The kind of a network share (networkShares.type, stored by name).
 */
public enum ShareType {
    SMB
}
