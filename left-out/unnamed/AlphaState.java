/*
 * Mutable holder for a single float alpha, which defaults to 0.
 */
package unnamed;

public final class AlphaState {
    public float alpha;
}
