/*
 * Copies the untyped map into a String-keyed map of sets; any key that is not a String, or value
 * that is not a Set, throws ClassCastException during construction.
 */
package unnamed

/**
 * Holds a set of policy flags and the violations allowed for each key.
 */
class PolicyFlags(
  val flags: Set<*>,
  allowedViolations: Map<*, *>,
) {
  val allowedViolations: Map<String, Set<*>>
  init {
    val allowed = LinkedHashMap<String, Set<*>>()
    for ((cls, rules) in allowedViolations) {
      allowed[cls as String] = rules as Set<*>
    }
    this.allowedViolations = allowed
  }
  companion object {
    val EMPTY: PolicyFlags = PolicyFlags(emptySet<Any>(), emptyMap<String, Set<Any>>())
  }
}
