/*
 * Mutes and restores the music stream for video playback. savedVolume holds the level from before
 * muting; it is read at construction and again on each mute, and written back on unmute or
 * restoreVolume.
 */
package cn.m4399.ad.advert.video;

import android.content.Context;
import android.media.AudioManager;

import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;

public class VolumeController {
    final AudioManager audioManager;
    int savedVolume;

    public VolumeController() {
        audioManager = (AudioManager) AppContext.get().getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            // 记录静音前的音量
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void toggleMute(boolean soundOn) {
        Logger.trace(">>>>>> AdMob VideoVolume toggled: %s, current: %s", soundOn, savedVolume);
        if (soundOn) {
            // Flag 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        } else {
            // Read just before muting. Two mutes in a row therefore save 0, and the following
            // unmute restores 0.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);// 设置静音
        }
    }

    public void restoreVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }
}
