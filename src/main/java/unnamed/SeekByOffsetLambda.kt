/*
 * Seeks a player by a signed offset, clamped between zero and the duration.
 */
package unnamed

import androidx.media3.common.Player

class SeekByOffsetLambda(val offsetMs: Long) : (Player) -> Unit {

    override fun invoke(player: Player) {
        player.seekTo((player.currentPosition + offsetMs).coerceIn(0L, player.duration))
    }
}
