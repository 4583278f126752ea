/*
 * A function object that ignores its Context and always returns an empty list.
 */
package unnamed

import android.content.Context

class EmptyListLambda : (Context) -> List<Any> {
    override fun invoke(context: Context): List<Any> = emptyList()
    companion object {
        val instance = EmptyListLambda()
    }
}
