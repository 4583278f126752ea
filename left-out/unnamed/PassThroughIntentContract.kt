/*
 * Activity result contract that launches the given Intent unchanged and wraps the result code and
 * data intent as ActivityResultData.
 */
package unnamed

import android.content.Intent

import androidx.activity.ComponentActivity

class PassThroughIntentContract : IntentResultContract<Intent, ActivityResultData>() {

    override fun createIntent(context: ComponentActivity, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResultData {
        // The intent can be null, for example when the activity finished without setting data.
        return ActivityResultData(resultCode, intent)
    }
}
