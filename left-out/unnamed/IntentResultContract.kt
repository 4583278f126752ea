/*
 * Contract that pairs a builder from input to Intent with a parser that turns a result code and a
 * possibly null returned Intent into an output.
 */
package unnamed

import android.content.Intent

import androidx.activity.ComponentActivity

abstract class IntentResultContract<I, O> {

    abstract fun createIntent(context: ComponentActivity, input: I): Intent

    public abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Returns null unless a subclass overrides it.
     */
    open fun createSynchronousResult(context: ComponentActivity, input: I): ActivityResult2<O>? = null
}
