/*
 * Keeps ExoPlayer's default renderers but builds the audio sink with a processor chain around the
 * service's eightDAudioProcessor, so decoded audio passes through it. The !! means that processor
 * must be set before the player builds its renderers; otherwise buildAudioSink throws
 * NullPointerException.
 */
package unnamed

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import com.app.chromux.VideoPlayerService

class CustomRenderersFactory(private val service: VideoPlayerService) : DefaultRenderersFactory(service) {
    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink {
        // Build a standard default audio sink first
        return DefaultAudioSink.Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            // Inject our custom 8D EightDAudioProcessor into the audio pipeline chain
            .setAudioProcessorChain(DefaultAudioSink.DefaultAudioProcessorChain(service.eightDAudioProcessor!!))
            .build()
    }
}
