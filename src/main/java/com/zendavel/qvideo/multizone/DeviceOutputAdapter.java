/*
 * Backs a popup list of output devices made of group header rows and device rows. getView builds
 * each row from a DeviceOutputPopupItemModel. A header shows either a refresh button or a spinning
 * progress icon, depending on isSearching. A device row gets a display name, a playing flag, a
 * selection mark and an icon from setDeviceIcon. Clicks go to the DeviceOutputItemClickListener
 * set through setItemClickListener, and each callback receives the adapter's own mItems list.
 */
package com.zendavel.qvideo.multizone;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.fragment.miniplayer.VideoPlayerManager;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceOutputAdapter extends BaseAdapter {

    private Context               mContext;
    /**
     * Holds the adapter's own list, filled from the caller's list. The click listeners are given
     * this same object, so after changeItems they see the new contents.
     */
    private ArrayList<DeviceOutputPopupItemModel> mItems = new ArrayList();
    private LayoutInflater        mInflater;
    private boolean               isChangingItems = false;
    private DeviceOutputItemClickListener mListener = null;
    private boolean playlistToIconShow = false;

    private String hostIp = "";
    private String hostPort = "";
    /**
     * Copies the given entries into mItems and takes the layout inflater from the context's system
     * services.
     */
    public DeviceOutputAdapter(Context context, CopyOnWriteArrayList<DeviceOutputPopupItemModel> paths) {
        this.mContext = context;
        mItems.addAll(paths);
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears and refills mItems in place rather than replacing it, so listeners built earlier
     * still point at the current list.
     */
    public void changeItems(CopyOnWriteArrayList<DeviceOutputPopupItemModel> paths) {
        isChangingItems = true;
        mItems.clear();
        mItems.addAll(paths);
        isChangingItems = false;
    }
    /**
     * Stores the host address and port as given, replacing any earlier values.
     */
    public void setServerInfo(String ip , String port){
        hostIp = ip;
        hostPort= port;
    }
    @Override
    public int getCount() {
        // mItems is created at declaration, so the null branch is not reached in the shown code.
        return null != mItems ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Same lookup as getView: a position outside 0..size-1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return null != mItems ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceOutputPopupItemModel item = mItems.get(position);
        View view = convertView;
        if (item != null) {
            if (item.isHeader()) {
                view = mInflater.inflate(R.layout.widget_listitem_deviceoutput_header, null);
                view.setOnClickListener(null);
                view.setLongClickable(false);
                
                TextView tv_header = view.findViewById(R.id.textView_DeviceOutputListHeader);
                String headerTitle = "";
                // Titles are matched exactly against fixed English keys. Any other title leaves
                // the header text empty.
                if (item.getGroupHeaderTitle().equals("Selected output device")) {
                    headerTitle = mContext.getString(R.string.select_output_device);
                } else if (item.getGroupHeaderTitle().equals("DLNA&Airplay")) {
                    headerTitle = mContext.getString(R.string.network_media_players);
                } else if (item.getGroupHeaderTitle().equals("Bluetooth")) {
                    headerTitle = mContext.getString(R.string.bluetooth);
                }
                tv_header.setText(headerTitle);

                ImageButton btn_header_refresh = view.findViewById(R.id.imageButton_DeviceOutputListHeaderRefresh);
                // The listener carries the group title, so the callback can tell which group (for
                // example "Bluetooth") should be searched again.
                BtnRefreshOnClickListener refreshListener = new BtnRefreshOnClickListener(mItems, item.getGroupHeaderTitle(), position);
                btn_header_refresh.setOnClickListener(refreshListener);

                ImageView progressBar = view.findViewById(R.id.progressBar_DeviceOutputListHeaderSearching);
                // Each header row gets its own animated drawable, so starting or stopping one
                // spinner does not affect another row.
                AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(view.getContext(), R.drawable.qbu_svg_ic_progress);
                progressBar.setImageDrawable(avd);
                Animatable animation = (Animatable) progressBar.getDrawable();

                // INVISIBLE rather than GONE keeps the button and spinner in the same place, so
                // swapping them does not shift the header layout.
                if (item.isSearching()) {
                    btn_header_refresh.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    animation.start();
                } else {
                    btn_header_refresh.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    animation.stop();
                }
            } else {
                view = mInflater.inflate(R.layout.widget_listitem_deviceoutput_target, null);
                // The position is captured now, so the callback reports the index this row had
                // when it was built.
                OutputItemOnClickListener itemListener = new OutputItemOnClickListener(mItems, position);
                view.setOnClickListener(itemListener);
                view.setLongClickable(false);
                // Every non-header model is assumed to be a QCL_RenderDeviceInfo, and another type
                // would throw ClassCastException here.
                QCL_RenderDeviceInfo deviceInfo = (QCL_RenderDeviceInfo) item.getModel();
                TextView tv_deviceName = view.findViewById(R.id.textView_DeviceOutputDeviceName);
                String deviceName = deviceInfo.getBaseDeviceName();
                boolean isThisDeviceContentPlay = false;
                // The local streaming entry counts as playing only when VideoPlayerManager exists
                // and its local cached list has at least one entry.
                if (deviceName.equals("Streaming mode")) { //streaming default
                    deviceName = mContext.getString(R.string.streaming_mode);
                    if (VideoPlayerManager.getInstance() != null) {
                        if ((VideoPlayerManager.getInstance().getLoaclCachedList() != null) && (VideoPlayerManager.getInstance().getLoaclCachedList().size() > 0)) {
                            isThisDeviceContentPlay = true;
                        }
                    }
                } else if (deviceName.equals("Music remote")) {
                    deviceName = mContext.getString(R.string.nas_audio_output);
                } else if (deviceName.equals("Device not found")) {
                    deviceName = mContext.getString(R.string.device_not_found);
                    // Removes the click listener set above, so the placeholder row cannot be
                    // selected. Its icon is hidden further down.
                    view.setOnClickListener(null);
                } else {
                    QCL_DmcPlayerStatus playerStatus = deviceInfo.getDmcPlayerStatus();

                    // A remote device counts as playing only when all three checks pass. For
                    // example, active "true", state "PLAY" and app "VideoStation" pass, while
                    // state "stop" fails because the comparison ignores case.
                    if (deviceInfo.getActive().equalsIgnoreCase("true") &&
                        !playerStatus.getPlayerState().equalsIgnoreCase("STOP") &&
                        playerStatus.getAppType().equalsIgnoreCase("VideoStation")) {
                        isThisDeviceContentPlay = true;
                        item.setContentPlaying(true);

                    }
                }
                tv_deviceName.setText(deviceName);
                tv_deviceName.setTextColor(view.getResources().getColor(R.color.grid_list_item_main_title_text_color));
                // The playing flag is only ever set to true here and never cleared, so an item
                // keeps it until its model is rebuilt.
                if(isThisDeviceContentPlay)
                {
                    item.setContentPlaying(true);

                }

                ImageView iv_selected = view.findViewById(R.id.imageView_DeviceOutputSelected);
                if (item.isSelected()) {
                    iv_selected.setVisibility(View.VISIBLE);
                } else {
                    iv_selected.setVisibility(View.INVISIBLE);
                }

                ImageView iv_deviceIcon = view.findViewById(R.id.imageView_DeviceOutputDeviceIcon);
                setDeviceIcon(iv_deviceIcon, deviceInfo.getBaseDeviceType(), item.isSelected(),isThisDeviceContentPlay);
                // Checks the raw device name rather than the translated deviceName, because that
                // variable was already replaced by a localized string.
                if(deviceInfo.getBaseDeviceName().equals("Device not found"))
                {
                        iv_deviceIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    iv_deviceIcon.setVisibility(View.VISIBLE);
                }

            }
        }
        return view;
    }
    /**
     * A null type leaves the image untouched. Otherwise the view's selected state is set first,
     * then the icon is chosen by a case-insensitive type match, using the focus variant when the
     * device is selected or playing. The audio output and analog types share one icon pair, and
     * unmatched types fall back to the streaming icons.
     */
    private void setDeviceIcon(ImageView imgView_DeviceOutputDeviceIcon, String deviceType, boolean isSelected,boolean isContentPlaying)
    {

        if(deviceType != null) {
            if(isSelected)
            {
                imgView_DeviceOutputDeviceIcon.setSelected(true);
            }
            else
            {
                imgView_DeviceOutputDeviceIcon.setSelected(false);
            }
            if (deviceType.equalsIgnoreCase("Nas dlna device")) {
                if( isSelected || isContentPlaying )
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_networkdevice_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_networkdevice);
                }
            } else if (deviceType.equalsIgnoreCase("Nas Airplay device")) {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_airplay_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_airplay);
                }
            }  else if (deviceType.equalsIgnoreCase("Nas audio output device")) {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_audio_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_audio);
                }
            } else if (deviceType.equalsIgnoreCase("Nas alsa hdmi device")) {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_audiohdmi_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_audiohdmi);
                }
            } else if (deviceType.equalsIgnoreCase("Nas alsa usb device")) {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_usb_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_usb);
                }
            } else if (deviceType.equalsIgnoreCase("Nas alsa analog device")) {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_audio_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_audio);
                }
            } else if (deviceType.equalsIgnoreCase("Nas hdplayer device")) {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_hdplayer_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_hdplayer);
                }
            } else if (deviceType.equalsIgnoreCase("Nas chromecast device")) {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_chromecast_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_chromecast);
                }
            }
            else
            {
                if( isSelected || isContentPlaying)
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_streaming_focus);
                }
                else
                {
                    imgView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_multizone_streaming);
                }
            }

        }



    }
    /**
     * The listener can be set or replaced after rows exist, because each click handler reads
     * mListener only when clicked.
     */
    public void setItemClickListener(DeviceOutputItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Sends a header's refresh tap to refreshAction along with the group title. Nothing happens if
     * no listener is set.
     */
    class BtnRefreshOnClickListener implements View.OnClickListener{
        private ArrayList<DeviceOutputPopupItemModel> popupItems;
        private String title;
        private int position;
        public BtnRefreshOnClickListener(ArrayList<DeviceOutputPopupItemModel> items, String headerTitle, int position){
            popupItems = items;
            title = headerTitle;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(mListener != null){
                mListener.refreshAction(v, popupItems, title);
            }
        }
    }

    /**
     * Sends a device row tap to itemSelectAction along with the row position captured in getView.
     */
    class OutputItemOnClickListener implements View.OnClickListener{
        private ArrayList<DeviceOutputPopupItemModel> popupItems;
        private int position;
        public OutputItemOnClickListener(ArrayList<DeviceOutputPopupItemModel> items, int position){
            popupItems = items;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(mListener != null){
                mListener.itemSelectAction(v, popupItems, position);
            }
        }
    }
    
    /**
     * Sends a tap to playlistOutputToAction along with the stored position. As with the other
     * handlers, a missing listener makes the tap a no-op.
     */
    class BtnPlaylistOutputToOnClickListener implements View.OnClickListener{
        private ArrayList<DeviceOutputPopupItemModel> popupItems;
        private int position;
        public BtnPlaylistOutputToOnClickListener(ArrayList<DeviceOutputPopupItemModel> items, int position){
            popupItems = items;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(mListener != null){
                mListener.playlistOutputToAction(v, popupItems, position);
            }
        }
    }


}
