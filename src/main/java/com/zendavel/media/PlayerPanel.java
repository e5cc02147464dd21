package com.zendavel.media;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The control side of a player fragment: what its buttons, gestures and settings menu do. A host
 * subclasses DefaultPlayerPanel or DefaultPlayListPlayerPanel to change one of them; the fragment
 * it is given to binds itself through attach().
 */
public abstract class PlayerPanel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** THEME_DARK: light controls over a dark bar. THEME_DAY_NIGHT: the bar follows night mode. */
    public enum THEME_MODE {
        THEME_DARK, THEME_DAY_NIGHT
    }

    private transient QnapPlayerFragment mPlayer;

    void attach(QnapPlayerFragment player) {
        mPlayer = player;
    }

    protected QnapPlayerFragment getPlayer() {
        return mPlayer;
    }

    /** A horizontal drag: coef is |dy/dx|, gesturesize the drag in cm; seek is true on release. */
    public abstract void doSeekTouch(float coef, float gesturesize, boolean seek);

    /** A vertical drag on the right half, y_changed in pixels since the last move. */
    public abstract void doVolumeTouch(float y_changed);

    /** The play button. */
    public abstract void play();

    /** The pause button. */
    public abstract void pause();

    /** With showDialog false: whether the settings menu offers subtitles. True: open that choice. */
    public abstract boolean isShowAdvancedSubtitle(boolean showDialog);

    /** The subtitle tracks found inside the playing file: track ids and names, by index. */
    public abstract void setEmbeddedSubtitleInfo(ArrayList<Integer> idlist, ArrayList<String> namelist);

    /** With showDialog false: whether the menu offers the subtitle charset. True: open that choice. */
    public abstract boolean isShowSubtitleCharacterSet(boolean showDialog);

    /** With showDialog false: whether the menu offers qualities. True: let the user pick one. */
    public abstract boolean isShowCustomizeQuality(boolean showDialog, String[] items, int selectIndex,
                                                   QnapPlayerFragment.OnQualitySelectListener onResolutionSelectListener);

    /** A THEME_MODE ordinal. */
    public abstract int getThemeMode();
}
