/*
 * Forwards audio device additions and removals to EqualizerActivity, which updates its
 * connected-device UI either way and ignores the device arrays passed in.
 */
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.app.chromux.EqualizerActivity;

public final class AudioDeviceChangeListener extends AudioDeviceCallback {
    public final EqualizerActivity activity;

    public AudioDeviceChangeListener(EqualizerActivity equalizerActivity) {
        this.activity = equalizerActivity;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        // Both callbacks make the same call, so the activity is not told which devices changed.
        this.activity.updateConnectedDeviceUI();
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
        this.activity.updateConnectedDeviceUI();
    }
}
