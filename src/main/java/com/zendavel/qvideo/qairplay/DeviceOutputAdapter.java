/*
 * Supplies the rows of an output-device popup list from one list of DeviceOutputPopupItemModel
 * entries, where each entry is either a group header or a device row. getView inflates a new row
 * on every call, turns stored title and name constants into localized strings, and shows either
 * the refresh button or the progress bar, plus a selected mark. A click on a header's refresh
 * button or on a device row goes to the one DeviceOutputItemClickListener set through
 * setItemClickListener, along with the adapter's own item list. While no listener is set, these
 * clicks do nothing. changeItems refills that same list in place.
 */
package com.zendavel.qvideo.qairplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qvideo.R;

import java.util.ArrayList;

public class DeviceOutputAdapter extends BaseAdapter {
    //============================================================================
    // Member
    //============================================================================
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    /**
     * The constructor copies the caller's entries into this list, so later changes to the caller's
     * list do not show here. The item objects themselves are shared. The click listeners hold this
     * exact list object.
     */
    private ArrayList<DeviceOutputPopupItemModel> mItems = new ArrayList<DeviceOutputPopupItemModel>();
    private boolean isChangingItems = false;
    /**
     * Stays null until setItemClickListener is called. Both click classes check it at click time,
     * not when the row is built.
     */
    private DeviceOutputItemClickListener mListener = null;
    private boolean playlistToIconShow = false;
    
    //============================================================================
    // Initial 
    //============================================================================
    public DeviceOutputAdapter(Context mContext, ArrayList<DeviceOutputPopupItemModel> output_itemlist) {
        this.mContext = mContext;
        // Only the references are copied. Editing an item object still changes what the next
        // getView draws.
        this.mItems.addAll(output_itemlist);
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //============================================================================
    // Accessor
    //============================================================================    
    public void changeItems(ArrayList<DeviceOutputPopupItemModel> output_itemlist) {
        // The list is cleared and refilled rather than replaced, so listeners bound to rows built
        // earlier see the new contents. No notifyDataSetChanged call is made here, so the list
        // view only redraws when that is triggered elsewhere.
        isChangingItems = true;
        mItems.clear();
        mItems.addAll(output_itemlist);
        isChangingItems = false;
    }
    
    //============================================================================
    // Override
    //============================================================================
    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable after changeItems reorders
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A position outside the list throws from ArrayList.get. A null entry skips both branches
        // and returns convertView unchanged, which may be null.
        DeviceOutputPopupItemModel item = mItems.get(position);
        if (item != null) {
            // Header rows and device rows use different layouts and a fresh inflate each time, so
            // a recycled convertView of the other kind is never reused by mistake.
            if (item.isHeader()) {
                // Header
                view = mInflater.inflate(R.layout.widget_listitem_deviceoutput_header, null);
                // A header row does nothing when tapped. Only its refresh button reacts.
                view.setOnClickListener(null);
                view.setLongClickable(false);
                
                // Header Title
                TextView textView_header_title = (TextView)view.findViewById(R.id.textView_DeviceOutputListHeader);
                String title = "";
                // The stored title is matched against fixed constants. A title matching neither
                // constant, such as "Other", shows empty text.
                if (item.getGroupHeaderTitle().equals(DeviceOutputDefineValue.DEFINE_GROUP_HEADER_SELECTED_OUTPUT_DEVICE)) {
                    title = mContext.getString(R.string.select_output_device);
                } else if (item.getGroupHeaderTitle().equals(DeviceOutputDefineValue.DEFINE_GROUP_HEADER_DLNA_AIRPLAY)) {
                    title = mContext.getString(R.string.dlna_airplay);
                }                
                textView_header_title.setText(title);
                
                // set font color (#505050)
                textView_header_title.setTextColor(-11513776); 

                // Refresh button
                final ImageButton btnRefresh = (ImageButton)view.findViewById(R.id.imageButton_DeviceOutputListHeaderRefresh);
                // The listener receives the raw stored title, for example "DLNA&Airplay", not the
                // localized text. Receivers must compare it with DeviceOutputDefineValue
                // constants.
                btnRefresh.setOnClickListener(new BtnRefreshOnClickListener(mItems, item.getGroupHeaderTitle(), position)); 
                // Progress
                final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar_DeviceOutputListHeaderSearching);
                // INVISIBLE, unlike GONE, keeps each view's space, so swapping the button and
                // spinner does not shift the header layout.
                if (item.isSearching()) {
                    btnRefresh.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    btnRefresh.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);                    
                }                    
            } else {
                // Target
                view = mInflater.inflate(R.layout.widget_listitem_deviceoutput_target, null);
                view.setOnClickListener(new OutputItemOnClickListener(mItems, position));
                view.setLongClickable(false);
                
                // Device model
                QAirPlayDevice device = (QAirPlayDevice)item.getModel();
                                
                // Device Name               
                TextView textView_device_name = (TextView)view.findViewById(R.id.textView_DeviceOutputDeviceName);
                String device_name = device.getDeviceName();
                // mapping device name on ui
                if (device_name.equals(DeviceOutputDefineValue.DEFINE_STREAMING_MODE)) {
                    device_name = mContext.getString(R.string.streaming_mode);
                } else if (device_name.equals(DeviceOutputDefineValue.DEFINE_NAS_AUDIO_OUTPUT)) {
                    device_name = mContext.getString(R.string.nas_audio_output);
                } else if (device_name.equals(DeviceOutputDefineValue.DEFINE_DEVICE_NOT_FOUND)) {
                    device_name = mContext.getString(R.string.device_not_found);
                }
                textView_device_name.setText(device_name);

                // #323437
                textView_device_name.setTextColor(-13487049);
                
                // Selected
                ImageView selectedLayout = (ImageView)view.findViewById(R.id.imageView_DeviceOutputSelected);
                if (item.isSelected()) {
                    selectedLayout.setVisibility(View.VISIBLE);
                } else {
                    selectedLayout.setVisibility(View.INVISIBLE);
                }

                // DeviceOutputDeviceIcon               
                ImageView iconLayout = (ImageView)view.findViewById(R.id.imageView_DeviceOutputDeviceIcon);
                // The icon's selected state follows the row's selection flag.
                setDeviceIcon(iconLayout, device.getDeviceType(), item.isSelected());  
                
                // The raw name is tested here, not the localized device_name, so the sentinel
                // still matches. INVISIBLE keeps the icon's space, so names stay aligned.
                if (device.getDeviceName().equals(DeviceOutputDefineValue.DEFINE_DEVICE_NOT_FOUND))
                    iconLayout.setVisibility(View.INVISIBLE);
                else
                    iconLayout.setVisibility(View.VISIBLE);
            }
        }
        return view;                    
    }
    
    /**
     * A null type leaves the inflated default icon and selection state as they are. Types are
     * compared ignoring case, so "airplay" matches "Airplay". Any unrecognized type falls back to
     * the streaming icon.
     */
    private void setDeviceIcon(ImageView imageView, String deviceType, boolean isSelected){           
        if (deviceType != null) {
            if (isSelected)
                imageView.setSelected(true);
            else
                imageView.setSelected(false);
            
            if (deviceType.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_DLNA)) {
                imageView.setImageResource(R.drawable.icon_dlna_effect);
            } else if (deviceType.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_AIRPLAY)) {
                imageView.setImageResource(R.drawable.icon_qairplay_effect);
            } else if (deviceType.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_NAS_AUDIO_OUTPUT)) {
                imageView.setImageResource(R.drawable.icon_nas_output_effect);
            } else {
                imageView.setImageResource(R.drawable.icon_streaming_effect);
            }
        }
    }
    
    //============================================================================
    // User Interface
    //============================================================================   
    public void setItemClickListener(DeviceOutputItemClickListener listener) {
        // Replaces any earlier listener. Rows already built forward to the new one, because the
        // click classes read mListener at click time.
        this.mListener = listener;
    }
    
    // Action
    class BtnRefreshOnClickListener implements View.OnClickListener {
        private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
        private String title = "";
        private int position = 0;
        
        public BtnRefreshOnClickListener(ArrayList<DeviceOutputPopupItemModel> output_itemlist, String current_output_header_title, int position) {
            this.popupItems = output_itemlist;
            this.title = current_output_header_title;
            this.position = position;
        } 
        
        @Override
        public void onClick(View v) {           
            // The title passed on is the header's stored constant, which tells the receiver which
            // group to refresh.
            if (mListener != null)
                mListener.refreshAction(v, popupItems, title);
        }
    };
    
    class OutputItemOnClickListener implements View.OnClickListener {
        private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
        private int position = 0;
        
        public OutputItemOnClickListener(ArrayList<DeviceOutputPopupItemModel> output_itemlist, int position) {
            this.popupItems = output_itemlist;
            this.position = position;
        } 
        
        @Override
        public void onClick(View v) {           
            // The position passed on indexes popupItems, the same list the adapter draws from.
            if (mListener != null)
                mListener.itemSelectAction(v, popupItems, position);
        }
    };
    
    private enum Device {
        DLNA,
        AirPlay,
        NASOutput,
        Streaming
    }
}
