/*
 * Pans 16-bit stereo PCM in the Media3 audio pipeline by sweeping gain between the left and right
 * channels along a slow sine wave, and passes other audio through unchanged. configure accepts the
 * format. queueInput fills a reused direct work buffer and exposes it as outputBuffer, and
 * getOutput hands that buffer out once before resetting to empty. The sweep phase carries across
 * buffers, and flush and reset set it back to zero.
 */
package unnamed

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin
import kotlin.ranges.coerceIn

class SinePanAudioProcessor : AudioProcessor {
    /**
     * Read once per queueInput call, so toggling it from another thread takes effect at the next
     * buffer.
     */
    @Volatile
    var enabled = false

    private var inputFormat = AudioProcessor.AudioFormat.NOT_SET
    private var outputBuffer = AudioProcessor.EMPTY_BUFFER
    private var workBuffer = AudioProcessor.EMPTY_BUFFER
    private var inputEnded = false
    private var configured = false

    private var phase = 0.0
    private val quarterPi = Math.PI / 4

    override fun configure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        // Only Media3's 16-bit PCM encoding is accepted, because queueInput reads samples as
        // shorts; any other encoding yields NOT_SET.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            return AudioProcessor.AudioFormat.NOT_SET
        }
        inputFormat = inputAudioFormat
        configured = true
        return inputAudioFormat
    }

    override fun flush() {
        outputBuffer = AudioProcessor.EMPTY_BUFFER
        workBuffer = AudioProcessor.EMPTY_BUFFER
        phase = 0.0
        inputEnded = false
    }

    override fun getOutput(): ByteBuffer {
        val output = outputBuffer
        outputBuffer = AudioProcessor.EMPTY_BUFFER
        return output
    }

    override fun isActive(): Boolean = inputFormat != AudioProcessor.AudioFormat.NOT_SET

    override fun isEnded(): Boolean = inputEnded && !outputBuffer.hasRemaining()

    override fun queueEndOfStream() {
        inputEnded = true
        if (configured) {
            outputBuffer = AudioProcessor.EMPTY_BUFFER
        }
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) {
            return
        }

        if (workBuffer.capacity() < inputBuffer.remaining()) {
            workBuffer = ByteBuffer.allocateDirect(inputBuffer.remaining()).order(ByteOrder.nativeOrder())
        } else {
            workBuffer.clear()
        }

        if (!enabled || inputFormat.channelCount != 2) {
            workBuffer.put(inputBuffer)
            workBuffer.flip()
            outputBuffer = workBuffer
            return
        }

        val input = inputBuffer.asShortBuffer()
        val output = workBuffer.asShortBuffer()
        val sampleRate = inputFormat.sampleRate.toDouble()
        // Phase advances by π/4 radians per second of audio, so a full sweep takes eight seconds;
        // at 44100 Hz each frame adds about 0.0000178.
        val step = quarterPi * (1.0 / sampleRate)

        while (input.hasRemaining() && input.remaining() >= 2) {
            val left = input.get().toInt()
            val right = input.get().toInt()
            // Slowly sweeps the stereo balance from one channel to the other
            val pan = (sin(phase) + 1.0) / 2.0

            // The two gains always sum to 1.2: at pan 0 the left gain stays 1.0 and the right
            // drops to 0.2; at phase 0 the pan is 0.5 and both gains are 0.6.
            val leftGain = 1.0 - (pan * 0.8)
            val rightGain = 0.2 + (pan * 0.8)

            val shiftedLeft = (left * leftGain).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
            val shiftedRight = (right * rightGain).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())

            output.put(shiftedLeft.toShort())
            output.put(shiftedRight.toShort())

            phase += step
            if (phase > 2 * Math.PI) {
                phase -= 2 * Math.PI
            }
        }

        // The short views keep their own positions, so consumed and written bytes are set back on
        // the byte buffers as twice the number of shorts handled; a trailing lone short stays in
        // the input.
        inputBuffer.position(inputBuffer.position() + output.position() * 2)
        workBuffer.position(output.position() * 2)
        workBuffer.flip()
        outputBuffer = workBuffer
    }

    /**
     * Unlike flush, reset also clears the format, so isActive returns false until configure runs
     * again.
     */
    override fun reset() {
        flush()
        outputBuffer = AudioProcessor.EMPTY_BUFFER
        workBuffer = AudioProcessor.EMPTY_BUFFER
        inputFormat = AudioProcessor.AudioFormat.NOT_SET
        phase = 0.0
        inputEnded = false
    }
}
