/*
 * Shows an end-of-service notice for the video or photo app, using the app name and the title,
 * message and checkbox views inherited from its parent fragment. initData fills the title and
 * builds an HTML message from string resources. When the close icon is clicked, the "don't show"
 * checkbox state is saved to private shared preferences and the activity goes back. The static
 * isDontShowEos reads that flag back from the same preference file and key.
 */
package com.lanmetro.base.ui.activity.eoseol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugLog;

public class QBU_EndOfServiceFragment extends QBU_EndOfLifeFragment {
    public static final String PREFERENCE_EOS_NAME                 = "PREFERENCE_EOS_NAME";
    public static final String PREFERENCE_EOS_DONT_SHOW_KEY        = "PREFERENCE_EOS_DONT_SHOW_KEY";

    /**
     * Returns false when nothing has been stored yet or when reading throws, so by default the
     * notice is shown.
     */
    public static boolean isDontShowEos(Context context){
        boolean isDontShowEos = false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_EOS_NAME, Context.MODE_PRIVATE);
            isDontShowEos = sharedPreferences.getBoolean(PREFERENCE_EOS_DONT_SHOW_KEY, false);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return isDontShowEos;
    }

    @Override
    protected void initData() {
        super.initData();
        // Title and message are filled only after the parent's initData has run.
        updateTitle(mTitleTxtView);
        updateMsg(mMsgTxtView);
    }

    private void updateTitle(TextView titleTxt){
        if(titleTxt == null){
            return;
        }
        // The localized title is a format string whose single argument is the app name.
        titleTxt.setText(String.format(getString(R.string.qbu_eos_title), mAppName));
    }

    private void updateMsg(final TextView msgTxt){
        if(msgTxt == null){
            return;
        }

        String htmlText = "";
        String msg2 = getString(R.string.qbu_eos_qvideo_msg2);
        String msg3 = getString(R.string.qbu_eos_qvideo_msg3);
        // The app name is compared case-insensitively with the localized names; any other name
        // leaves htmlText empty, so the message view shows no text.
        if(mAppName.equalsIgnoreCase(getString(R.string.qvideo))){
            String msg1 = String.format(getString(R.string.qbu_eos_qvideo_msg1), "2023/10/1");
            String msg4 = getString(R.string.qbu_eos_qvideo_msg4);
            // Paragraphs are joined with double <br> tags, so Html.fromHtml renders a blank line
            // between them: the app-specific lead and detail first, then the two shared messages.
            htmlText = msg1 + "<br><br>" + msg4 + "<br><br>" + msg2 + "<br><br>" + msg3;
        }else if(mAppName.equalsIgnoreCase(getString(R.string.qphoto))){
            String msg1 = String.format(getString(R.string.qbu_eos_qphoto_msg1), "2023/10/1");
            String msg4 = getString(R.string.qbu_eos_qphoto_msg2);
            htmlText = msg1 + "<br><br>" + msg4 + "<br><br>" + msg2 + "<br><br>" + msg3;
        }

        msgTxt.setMovementMethod(new ScrollingMovementMethod());
        // Being set last, LinkMovementMethod is the movement method in effect, which makes links
        // in the HTML clickable.
        msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
        msgTxt.setText(Html.fromHtml(htmlText));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the close icon is handled here; the checkbox state is saved before going back, and
        // every other click goes to the parent.
        if(R.id.iv_close == id){
            saveSettings();
            if(getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }
        super.onClick(view);
    }

    /**
     * Writes under the same file and key that isDontShowEos reads. apply() commits asynchronously,
     * the write is skipped when the fragment has no context, and exceptions are only logged.
     */
    private void saveSettings(){
        try {
            if(getContext() != null) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCE_EOS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(PREFERENCE_EOS_DONT_SHOW_KEY, mDontShowCheckBox.isChecked());
                editor.apply();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }
}
