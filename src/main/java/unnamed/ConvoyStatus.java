/*
 * Lists five convoy states: unknown, idle, incoming, atPosition and linked.
 */
package unnamed;

public enum ConvoyStatus {
    unknown,
    idle,
    incoming,
    atPosition,
    linked
}
