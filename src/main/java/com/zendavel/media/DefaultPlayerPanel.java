/*
 * Implements the panel callbacks against the attached player fragment: a horizontal drag becomes a
 * clamped relative seek shown as an info line, a vertical drag changes the music stream volume
 * with fractional steps carried between moves, and qualities are picked in a single-choice dialog.
 * Methods that reach the player first check getPlayer(), which stays null until the fragment calls
 * attach().
 */
package com.zendavel.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.format.DateUtils;

import java.util.ArrayList;

/**
 * Plain controls: drags seek and change the volume, the buttons play and pause, qualities are
 * picked from a list; the file's own subtitle tracks and charsets are not offered.
 */
public class DefaultPlayerPanel extends PlayerPanel {
    private static final long serialVersionUID = 1L;
    /** Milliseconds one centimetre of horizontal drag moves. */
    private static final long SEEK_MS_PER_CM = 10000;
    private float mVolumeSteps;

    @Override
    public void doSeekTouch(float coef, float gesturesize, boolean seek) {
        QnapPlayerFragment player = getPlayer();
        if (player == null) return;
        long length = player.getLength();
        long time = player.getPlayTimeWithSeekTime();
        if (length <= 0) return;
        long jump = (long) (gesturesize * SEEK_MS_PER_CM);
        // Clamps the jump so the target stays within 0..length; at 5 s into a 60 s video a 1 cm
        // leftward drag (-10000 ms) becomes -5000 ms, landing at 0.
        jump = Math.max(-time, Math.min(length - time, jump));
        player.showInfo((jump >= 0 ? "+" : "-") + DateUtils.formatElapsedTime(Math.abs(jump) / 1000)
                + " (" + DateUtils.formatElapsedTime((time + jump) / 1000) + ")");
        // Moves only show the would-be target; the seek happens when the touch ends, where seek is
        // true.
        if (seek) {
            player.seekByUser(time + jump);
        }
    }

    @Override
    public void doVolumeTouch(float y_changed) {
        QnapPlayerFragment player = getPlayer();
        if (player == null || player.getView() == null || player.getView().getHeight() == 0) return;
        AudioManager audio = (AudioManager) player.requireContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // An upward drag over the whole height raises the volume from 0 to max.
        mVolumeSteps += -y_changed / player.getView().getHeight() * max;
        // Only whole steps are applied and the fraction stays in mVolumeSteps: with max 15 and a
        // 1000 px view, a 30 px upward drag adds 0.45 steps, so nothing changes until later moves
        // push the sum past 1.
        int delta = (int) mVolumeSteps;
        if (delta == 0) return;
        mVolumeSteps -= delta;
        // Clamped to the stream's 0..max range; flag 0 shows no system volume UI, so the info text
        // reports the new level instead.
        int volume = Math.max(0, Math.min(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC) + delta));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        player.showInfo(volume + " / " + max);
    }

    @Override
    public void play() {
        if (getPlayer() != null) getPlayer().play();
    }

    @Override
    public void pause() {
        if (getPlayer() != null) getPlayer().pause();
    }

    @Override
    public boolean isShowAdvancedSubtitle(boolean showDialog) {
        return false;
    }

    @Override
    public void setEmbeddedSubtitleInfo(ArrayList<Integer> idlist, ArrayList<String> namelist) {
    }

    @Override
    public boolean isShowSubtitleCharacterSet(boolean showDialog) {
        return false;
    }

    /** Offered when there is more than one quality; picking another one reports its index. */
    @Override
    public boolean isShowCustomizeQuality(boolean showDialog, String[] items, final int selectIndex,
                                          final QnapPlayerFragment.OnQualitySelectListener onResolutionSelectListener) {
        if (items == null || items.length <= 1) return false;
        if (showDialog && getPlayer() != null) {
            new AlertDialog.Builder(getPlayer().requireContext()).setTitle(R.string.choose_video_quality)
                    .setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Picking the quality already selected just closes the dialog without
                            // telling the listener.
                            if (which != selectIndex) {
                                onResolutionSelectListener.onClickConfirm(which);
                            }
                        }
                    }).show();
        }
        return true;
    }

    @Override
    public int getThemeMode() {
        return THEME_MODE.THEME_DARK.ordinal();
    }
}
