/*
 * Resolves a strategy per load source. Memory-cache loads always get StrategyHolder.DEFAULT, and
 * all other sources share one StrategyImpl built on first use from amount and enabled.
 */
package unnamed;

public final class CacheStrategyProvider implements CacheStrategy {
    public StrategyImpl cached;
    public final int amount;
    public final boolean enabled;

    public CacheStrategyProvider(int i, boolean z) {
        this.amount = i;
        this.enabled = z;
    }

    @Override
    public final ResolvedStrategy resolveStrategy(LoadSource loadSource) {
        if (loadSource == LoadSource.MEMORY_CACHE) {
            return StrategyHolder.DEFAULT;
        }
        // Created lazily and reused for every other source
        if (this.cached == null) {
            // amount and enabled are copied once, and later calls return this same object.
            StrategyImpl strategyImpl = new StrategyImpl(0, 0);
            strategyImpl.amount = this.amount;
            strategyImpl.enabled = this.enabled;
            this.cached = strategyImpl;
        }
        return this.cached;
    }
}
