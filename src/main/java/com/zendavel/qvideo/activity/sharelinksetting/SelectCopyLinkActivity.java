/*
 * Lets the user pick WAN and LAN share links passed in the launch intent and copy the chosen ones
 * to the clipboard. createIntent packs the two string lists. initMainFrameControl inflates a
 * titled section for each non-empty list and one row per link, giving each row's check image and
 * text the same numeric id and recording both in id-keyed maps. A click on either view toggles
 * that id in mSelectItem, and the copy menu item joins the text of every selected id into one
 * clipboard string. onResume closes the screen with RESULT_CANCELED when the session manager is
 * not initialised.
 */
package com.zendavel.qvideo.activity.sharelinksetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectCopyLinkActivity extends BaseActivity{
    private LayoutInflater mInflater;
    private ClipboardManager mClipBoard;
    private LinearLayout mLinearLayoutCopyLinkContent;
    /**
     * Ids of every row added, WAN rows first and then LAN rows.
     */
    private ArrayList<Integer> mulCheckedTextViewIdArray = new ArrayList<>();
    /**
     * Row id to its check image, used by the click handler and select-all to find the image to
     * redraw.
     */
    private HashMap<Integer, ImageView> mSharelinkCheckbtnMap = new HashMap<>();
    /**
     * Row id to its link text, read when copying.
     */
    private HashMap<Integer, TextView> mSharelinkInfoMap = new HashMap<>();
    /**
     * Selected row ids mapped to their check images; a key being present is what marks a row as
     * selected.
     */
    private HashMap<Integer, ImageView> mSelectItem = new HashMap<>();
    private ArrayList<String> mWanUrlList;
    private ArrayList<String> mLanUrlList;
    private static final String BundleWanUrlList = "WanUrlList";
    private static final String BundleLanUrlList = "LanUrlList";
    // View ids given to the WAN and LAN link rows
    private static final int WanUrlIdStart = 1;
    /**
     * A WAN row at index i gets id 1+i and a LAN row gets 10+i, or starts after the last WAN id
     * when there are ten or more WAN links. For example, with few WAN links the third LAN link is
     * 12.
     */
    private static final int LanUrlIdStart = 10;

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_select_copy_link;
    }

    /**
     * Either list may be null or empty, and initMainFrameControl then skips that whole section,
     * title included.
     */
    public static Intent createIntent(Context context, ArrayList<String> wanUrlList, ArrayList<String> lanUrlList) {
        Intent intent = new Intent();
        intent.setClass(context, SelectCopyLinkActivity.class);
        intent.putStringArrayListExtra(BundleWanUrlList, wanUrlList);
        intent.putStringArrayListExtra(BundleLanUrlList, lanUrlList);
        return intent;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstances) {
        getSupportActionBar().setTitle(R.string.share_link_menu);
        mInflater = LayoutInflater.from(this);
        mClipBoard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        mLinearLayoutCopyLinkContent = (LinearLayout)findViewById(R.id.linearLayout_CopyLinkContent);
        if(mLinearLayoutCopyLinkContent != null){
            Intent intent = getIntent();
            if(intent != null){
                mWanUrlList = intent.getStringArrayListExtra(BundleWanUrlList);
                mLanUrlList = intent.getStringArrayListExtra(BundleLanUrlList);
                int index = 0;
                // A section title is added only when its list has at least one link.
                if (mWanUrlList != null && mWanUrlList.size()>0){
                    View internetTitleView = mInflater.inflate(R.layout.component_copy_link_internet_title, null);
                    mLinearLayoutCopyLinkContent.addView(internetTitleView);
                    for(index=0; index<mWanUrlList.size(); index++) {
                        String wanUrl = mWanUrlList.get(index);
                        View component = mInflater.inflate(R.layout.component_copy_link, null);
                        ImageView imgView = (ImageView)component.findViewById(R.id.qbu_base_item_check);
                        TextView txtView = (TextView)component.findViewById(R.id.link_info);
                        // Image and text share one id, so a click on either resolves to the same
                        // map key.
                        imgView.setId(WanUrlIdStart+index);
                        txtView.setId(WanUrlIdStart+index);
                        mulCheckedTextViewIdArray.add(imgView.getId());
                        txtView.setText(wanUrl);
                        txtView.setOnClickListener(onClickCheckEvent);
                        imgView.setOnClickListener(onClickCheckEvent);
                        mSharelinkCheckbtnMap.put(txtView.getId(), imgView);
                        mSharelinkInfoMap.put(txtView.getId(), txtView);
                        mLinearLayoutCopyLinkContent.addView(component);
                    }
                }
                if (mLanUrlList != null && mLanUrlList.size()>0){
                    View lanTitleView = mInflater.inflate(R.layout.component_copy_link_lan_title, null);
                    mLinearLayoutCopyLinkContent.addView(lanTitleView);
                    // Taking the max keeps LAN ids clear of WAN ids: 12 WAN links use ids 1 to 12,
                    // so LAN ids start at 13 instead of 10 and no id is used twice.
                    int lanIdStart = Math.max(LanUrlIdStart, WanUrlIdStart + (mWanUrlList != null ? mWanUrlList.size() : 0));
                    for(index=0; index<mLanUrlList.size(); index++){
                        String lanUrl = mLanUrlList.get(index);
                        View component = mInflater.inflate(R.layout.component_copy_link, null);
                        ImageView imgView = (ImageView)component.findViewById(R.id.qbu_base_item_check);
                        TextView txtView = (TextView)component.findViewById(R.id.link_info);
                        imgView.setId(lanIdStart+index);
                        txtView.setId(lanIdStart+index);
                        mulCheckedTextViewIdArray.add(imgView.getId());
                        txtView.setText(lanUrl);
                        txtView.setOnClickListener(onClickCheckEvent);
                        imgView.setOnClickListener(onClickCheckEvent);
                        mSharelinkCheckbtnMap.put(txtView.getId(), imgView);
                        mSharelinkInfoMap.put(txtView.getId(), txtView);
                        mLinearLayoutCopyLinkContent.addView(component);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the screen closes with RESULT_CANCELED as soon as the
        // session manager reports it is not initialised.
        if(!QBW_SessionManager.getSingletonObject().isInited()){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.copy_link_menu, menu);
        // The select-all item is inflated but hidden.
        menu.findItem(R.id.select_all_menu).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up reports RESULT_OK even when nothing was copied.
                setResult(RESULT_OK);
                finish();
                return true;
            case R.id.select_all_menu:
                selectAllAction();
                return true;
            case R.id.copy_menu:
                loopCopyLinks();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private View.OnClickListener onClickCheckEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // ImageView is tested before TextView; both views carry the row id set in
            // initMainFrameControl.
            int setId = -1;
            if((v instanceof ImageView)){
                setId = ((ImageView)v).getId();
            }
            else if ( (v instanceof TextView)){
                setId = ((TextView)v).getId();
            }
            DebugLog.log("0706 setId: "+setId);
            if (mSelectItem == null) {
                mSelectItem = new HashMap<>();
            }
            // A missing entry means the row is unselected, so it is switched on and recorded;
            // otherwise it is switched off and removed. Two clicks on the same row therefore
            // restore its state.
            ImageView imgView = mSelectItem.get(setId);
            if ( imgView== null ) {
                imgView = mSharelinkCheckbtnMap.get(setId);
                imgView.setImageResource(R.drawable.icon_sys_select_button_on);
                mSelectItem.put(setId, imgView);
            } else {
                imgView.setImageResource(R.drawable.icon_sys_select_button_off);
                mSelectItem.remove(setId);
            }
        }
    };

    private void selectAllAction(){
        // Only unselected rows are changed, so rows already on stay on and nothing is deselected.
        for (Map.Entry<Integer, ImageView> entry : mSharelinkCheckbtnMap.entrySet()) {
            Integer key = entry.getKey();
            ImageView imgView = entry.getValue();
            if (mSelectItem.get(key) == null) {
                imgView.setImageResource(R.drawable.icon_sys_select_button_on);
                mSelectItem.put(key, imgView);
            }
        }
    }

    private void loopCopyLinks(){
        String allLanUrl = "";
        String lanUrl;
        // Iteration follows HashMap order, so the copied links need not match display order. Each
        // link is followed by a space and a newline: selecting a and b gives "a \nb \n".
        for(Map.Entry<Integer,ImageView> entry : mSelectItem.entrySet()){
            Integer key = entry.getKey();
            TextView txt = mSharelinkInfoMap.get(key);
            lanUrl = txt.getText().toString();
            DebugLog.log("0706 lanUrl: "+lanUrl);
            allLanUrl += lanUrl +" \n";
        }
        // An empty result means no row was selected, so an error toast is shown and the clipboard
        // is left untouched.
        if (!allLanUrl.equals("") ){
            mClipBoard.setText(allLanUrl);
            Toast.makeText(this, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(this, R.string.error_selection, Toast.LENGTH_SHORT).show();
    }

}
