/*
 * Seeks a player by a signed offset, clamped between zero and the duration.
 */
package unnamed

import androidx.media3.common.C
import androidx.media3.common.Player

class SeekByOffsetLambda(val offsetMs: Long) : (Player) -> Unit {

    override fun invoke(player: Player) {
        // The duration is C.TIME_UNSET until the media is loaded; the range with it as maximum is
        // empty (coerceIn throws), so then only zero bounds the seek.
        val position = (player.currentPosition + offsetMs).coerceAtLeast(0L)
        player.seekTo(if (player.duration == C.TIME_UNSET) position else position.coerceAtMost(player.duration))
    }
}
