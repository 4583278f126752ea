/*
 * A seek-bar listener that only reacts to changes made by the user; the start and stop tracking
 * callbacks do nothing. Kind 0 treats progress as thousandths of the player's duration, seeks
 * there and shows the new time. Every other kind applies progress as a bass-boost strength, saves
 * it and shows a percentage label.
 */
package unnamed;

import android.media.audiofx.BassBoost;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import com.app.chromux.AdvancedVideoPlayerActivity;

import kotlin.ranges.RangesKt;

public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final KeyEvent.Callback view;
    public final Object target;
    public final int kind;

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public SeekBarChangeHandler(Object target, KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
                if (fromUser) {
                    Player player = (Player) target;
                    if (player.getDuration() == C.TIME_UNSET) {
                        return;
                    }
                    // Example: a duration of 240000 ms at progress 250 seeks to 240000 * 250 /
                    // 1000 = 60000 ms. The time label is updated only when musicCurrentTime
                    // exists.
                    long positionMs = (player.getDuration() * progress) / 1000;
                    player.seekTo(positionMs);
                    AdvancedVideoPlayerActivity advancedVideoPlayerActivity = (AdvancedVideoPlayerActivity) view;
                    TextView textView = advancedVideoPlayerActivity.musicCurrentTime;
                    if (textView != null) {
                        textView.setText(advancedVideoPlayerActivity.formatTime(positionMs));
                        return;
                    }
                    return;
                }
                return;
            default:
                // The label is set even when bassBoost is null or strength is unsupported. A
                // failure in the effect is swallowed by the inner catch, and any other failure,
                // such as a wrong cast of target or view, by the outer one.
                if (fromUser) {
                    try {
                        EqualizerHelper equalizerHelper = (EqualizerHelper) target;
                        if (equalizerHelper.bassBoost != null) {
                            try {
                                BassBoost bassBoost = equalizerHelper.bassBoost;
                                if (bassBoost.getStrengthSupported()) {
                                    // The strength is held to 0 to 1000. Progress 650 gives
                                    // strength 650, stored under "bass_boost", and the label reads
                                    // "65%".
                                    short strength = (short) RangesKt.coerceIn(progress, 0, 1000);
                                    bassBoost.setStrength(strength);
                                    equalizerHelper.prefs.edit().putInt("bass_boost", strength).apply();
                                }
                            } catch (Exception unused) {
                            }
                        }
                        ((TextView) view).setText((progress / 10) + "%");
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
                return;
        }
    }
}
