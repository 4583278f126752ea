/*
 * Seeks a Media3 Player by ten seconds: direction 0 goes back, clamped at 0, and any other value
 * goes forward, clamped at the duration; position 4000 seeking backward gives 0.
 */
package unnamed

import androidx.media3.common.C
import androidx.media3.common.Player

class SeekPlayerLambda(private val direction: Int) : (Player) -> Unit {
    override fun invoke(player: Player) {
        when (direction) {
            0 -> player.seekTo((player.currentPosition - 10000).coerceAtLeast(0L))
            // Capped at the duration only once it is known: C.TIME_UNSET as a position would mean
            // the default position, the start of the item.
            else -> player.seekTo((player.currentPosition + 10000).let { if (player.duration == C.TIME_UNSET) it else it.coerceAtMost(player.duration) })
        }
    }

    companion object {
        val seekBackward: (Player) -> Unit = SeekPlayerLambda(0)
        val seekForward: (Player) -> Unit = SeekPlayerLambda(1)
    }
}
