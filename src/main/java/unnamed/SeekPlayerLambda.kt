/*
 * Seeks a Media3 Player by ten seconds: direction 0 goes back, clamped at 0, and any other value
 * goes forward, clamped at the duration; position 4000 seeking backward gives 0.
 */
package unnamed

import androidx.media3.common.Player

class SeekPlayerLambda(private val direction: Int) : (Player) -> Unit {
    override fun invoke(player: Player) {
        when (direction) {
            0 -> player.seekTo((player.currentPosition - 10000).coerceAtLeast(0L))
            else -> player.seekTo((player.currentPosition + 10000).coerceAtMost(player.duration))
        }
    }

    companion object {
        val seekBackward: (Player) -> Unit = SeekPlayerLambda(0)
        val seekForward: (Player) -> Unit = SeekPlayerLambda(1)
    }
}
