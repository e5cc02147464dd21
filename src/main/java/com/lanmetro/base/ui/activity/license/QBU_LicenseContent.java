/*
 * Shows a license text in a WebView inside a fragment, with a waiting dialog while the page loads.
 * The caller sets the content URL and the action bar title before init; init finds the WebView,
 * creates the dialog handler, attaches a WebViewClient and loads the URL. The client's page start,
 * finish and error callbacks post show or dismiss messages through the handler, and pressing back
 * on the dialog forwards the press to the activity.
 */
package com.lanmetro.base.ui.activity.license;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class QBU_LicenseContent extends QBU_BaseFragment {
	
	private WebView myBrowser;
	private CustomWebClient customWebClient = null;
	/**
	 * The default points at a text file in the app assets; setContent replaces it and only takes
	 * effect before init, which loads it once.
	 */
	private String displayLiense = "file:///android_asset/l_apc_v2.txt";
	private String displayTitle = "";
	protected Handler mProgressHandler;

    /**
     * The string is handed to loadUrl as is, so it must be a URL, not the license text itself.
     */
    public void setContent(String content){
        displayLiense = content;
    }
    public void setTitle(String title){
        displayTitle = title;
    }
	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.qbu_license_content;
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	protected void deinit() {
		
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return false;
	}
	
	@Override
    protected boolean doOptionsItemSelected(MenuItem item) {
		return false;
    }
	
	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
		
	}

	@Override
	public String getActionBarTitleString() {
		return displayTitle;
	}

	@Override
	public String getActionBarSubtitleString() { return null; }

	@Override
	public boolean processBackPressed() { return false; }
	
	@Override
	protected boolean init(ViewGroup fragmentViewGroup) {
		
		try
		{
			myBrowser = (WebView) fragmentViewGroup.findViewById(R.id.mybrowser);
			// Created before the client is attached, so onPageStarted already finds a handler; a
			// back press on the waiting dialog goes to LoadingHandlerKeyBackListener.
			mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new LoadingHandlerKeyBackListener());
			myBrowser.setVerticalScrollBarEnabled(true);
			myBrowser.setHorizontalScrollBarEnabled(true);
			
			customWebClient = new CustomWebClient();
			myBrowser.setWebViewClient(customWebClient);
			
			myBrowser.loadUrl(displayLiense);
			QCL_ScreenUtil.setWebViewSupportDayNightMode(this.getContext(), myBrowser);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
	
	 private class CustomWebClient extends WebViewClient {
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            
	            showLoadingCursor(true);
	        }

	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            
	           showLoadingCursor(false);
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	            super.onReceivedError(view, request, error);
	            
	            // Errors also dismiss the dialog, so it does not stay up after a failed load.
	            showLoadingCursor(false);
	        }
	 }
	 
	 private void showLoadingCursor(boolean show)
	 {
		// Null when init failed before the handler was built; in that case no message is sent.
		if(mProgressHandler != null)
		{
			// 1 shows the waiting dialog, 2 hides it
			if(show)
			{
				mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_SHOW);
			}
			else
			{
				mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_DISMISS);
			}
		}
	 }
	 
	 public class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener
     {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
        {
           // Only the back key acts: it forwards the press to the activity while the fragment is
           // attached, then closes the dialog; false is returned for every key.
           if(keyCode==KeyEvent.KEYCODE_BACK)
           {
        	   if (getActivity() != null)
        		   getActivity().onBackPressed();

        	   dialog.dismiss();
           }

           return false;
       }
     }
}
