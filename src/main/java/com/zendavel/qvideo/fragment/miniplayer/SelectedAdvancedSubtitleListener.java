/*
 * Callback contract for an advanced subtitle picker, reporting the chosen subtitles with the
 * calling fragment, or a cancel. Extending Parcelable lets implementations travel in a Bundle.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qvideo.common.SubtitleEntry;

import java.util.ArrayList;

public interface SelectedAdvancedSubtitleListener extends Parcelable {
    void onSelectedSubtitle(ArrayList<SubtitleInfoItem> subtitleList, SubtitleEntry browserSubtitleItem, String browserVideoSubtitleString, Fragment fragment);
    void onCancel();
}
