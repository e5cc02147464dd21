/*
 * Screen that hosts one collection-creation fragment and returns its outcome to the caller.
 * initControl reads the target server and extras from the launching intent and picks the VS5 or
 * the older fragment by CommonResource.IS_SUPPPORT_VS5. switchContent then passes the extras plus
 * the server to the fragment as arguments. The fragment reports back through
 * onAddCollectionFinish, which shows a message, sets RESULT_OK or RESULT_CANCELED and closes the
 * screen. Most other FragmentCallback methods are empty here, and onResume closes the screen when
 * no session is initialised.
 */
package com.zendavel.qvideo.activity.addcollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.collection.CollectionAddFragment;
import com.zendavel.qvideo.fragment.collection.CollectionAddFragmentVS5;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class CollectionAddActivity extends BaseActivity implements FragmentCallback
{
    /**
     * Message.what values read by onAddCollectionFinish; the matching msg.obj must be a String,
     * since it is cast for the toast.
     */
    public static final int CREATE_SUCCESS = 1;
    public static final int CREATE_FAIL    = 2;
    /**
     * Fragment last placed in the content frame, or one set from outside through
     * setMainActivityFragmentInstance; null until initControl runs.
     */
    private Fragment mMainContent;
    /**
     * Extras of the launching intent, reused as the fragment's arguments; stays null when there is
     * no intent, and then the fragment gets no arguments.
     */
    private Bundle   mBundle;

    public CollectionAddActivity(){
        super();
        mMainContent = null;
    }

    private void initLayout()
    {
    }

    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.activity_collection_video;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState){
        boolean result = true;
        initLayout();
        return result;
    }

    @Override
    protected boolean initControl() {
        boolean result = true;
        // Base setup runs first, before the action bar is configured and the fragment is attached.
        super.initControl();
        Intent _intent = getIntent();
        if (_intent != null) {
            // Read before switchContent is called so that the server can be copied into the
            // fragment arguments.
            selServer = (QCL_Server) _intent.getParcelableExtra("server");
            mBundle = _intent.getExtras();
        }

        // The up button is handled in onOptionsItemSelected, which simply finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Fragment _newContent = null;
        if (CommonResource.IS_SUPPPORT_VS5) {
        	_newContent = new CollectionAddFragmentVS5();
		}
		else{
			_newContent = new CollectionAddFragment();
		}
        
        switchContent(_newContent);
        return result;
    }
    
    @Override
    public void uploadVideoItem(){
    }

    @Override
    public void enterCollection(Bundle bundle)
    {
    }

    @Override
    public void enterTVshowList(Bundle bundle)
    {
    }

    @Override
    public void onNextPageComplete() {
    }

    @Override
    public void onNextPageStart() {
    }

    @Override
    public void onVideoPlayback(final Activity activity, VideoEntry video, VideoInfo info, Bundle bundle, int intCurrentFilter, int SelectedPosition) {

    }

    @Override
    public void onDisplayVideoDetailInfo(Bundle bundle) {

    }

    @Override
    public void onGetNextPage() {
    }

    @Override
    public void onDeleteComplete() {
    }

    @Override
    public void onFilter(int intSelected) {
    }

    @Override
    public void onCreateViewModeDialog() {

    }

    @Override
    public void onSearch(Bundle bundle){
    }

    @Override
    public void onSearch(int filterType){

    }

    @Override
    public void onDataStart() {
		// Shows the shared progress dialog while the fragment loads; onDataComplete hides it with
		// the same call and false.
		CommonResource.showCustomProgressDialog(this,true, null);
    }

    @Override
    public void onDataComplete() {
    	CommonResource.showCustomProgressDialog(this,false, null);
    }

    public void switchContent(Fragment _fragment){
        DebugLog.log("[QNAP]---CollectionAddActivity switchContent()");
        // The server is put under "server" again so that the fragment finds it among its
        // arguments.
        if(mBundle!=null){
            mBundle.putParcelable("server", selServer);
            _fragment.setArguments(mBundle);
        }
        mMainContent = _fragment;
        // replace removes any fragment already in collection_inside_content_frame; the commit is
        // carried out asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.collection_inside_content_frame, _fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// With no initialised session, the caller gets RESULT_CANCELED and the screen closes.
		if (!QBW_SessionManager.getSingletonObject().isInited()) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		// Also closes while a Chromecast notification tap is being handled and the main page still
		// exists; ChromecastNotificationActivity sets this flag.
		if(CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE){
			finish();
		}
	}

	@Override
	public void onAddCollectionFinish(Message msg) {
        DebugLog.log("[QNAP]---CollectionAddActivity onAddCollectionFinish()");
        // Example: what 1 shows the text in msg.obj, sets RESULT_OK and finishes; what 2 sets
        // RESULT_CANCELED instead. Any other value leaves the result unset, but the screen still
        // finishes.
        switch (msg.what) {
            case CREATE_SUCCESS:
                Toast.makeText(this, (String) msg.obj ,Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                break;
            case CREATE_FAIL:
                setResult(Activity.RESULT_CANCELED);
                Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
        }
        finish();
    }

    @Override
    public void onMiniPlayerDataRefresh(ArrayList<VideoEntry> videoEntryList) {

    }

    public Fragment getMainActivtyFragmentInstance(){
        return mMainContent;
    }

    public void setMainActivityFragmentInstance(Fragment mainFragment) {
        DebugLog.log("setMainActivityFragmentInstance");
        this.mMainContent = mainFragment;
    }

    @Override
    public void downloadVideoItem( ArrayList<VideoEntry> videoList ) {


    }
}
