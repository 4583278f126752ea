/*
 * Carries the Throwable that ended a load as the failing case of LoadOutcome.
 */
package unnamed

class FinalFailure(val finalException: Throwable) : LoadOutcome()
