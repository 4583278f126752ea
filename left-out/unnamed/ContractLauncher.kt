/*
 * Pairs an intent result contract with the callback that receives its result.
 */
package unnamed

class ContractLauncher(
    @JvmField val contract: IntentResultContract,
    @JvmField val callback: ResultCallback
)
