/*
 * Adapts a list of QCL_Server to a list view, inflating or reusing one row layout per server and
 * filling it in fillConvertView. The mode fixed at construction decides which parts of a row
 * appear: user name, the unconfigured marker, the QID email, the edit button and the cloud icon.
 * The list is replaced only through resetServerList and is kept as passed, so later changes to it
 * appear only after notifyDataSetChanged. Device icons come from a lookup by model name, with a
 * tint that follows dark or light mode and is cached across rows.
 */
package com.lanmetro.base.wrapper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_VlinkInfoHelper;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;

/**
 * Show NAS server list, icon is available
 */
public class QBW_ServerListAdapter extends BaseAdapter {
    //Those layout modes used for showing different status
    public static final int MODE_NORMAL = 0;
    /**
     * EDIT shows the edit container and button; AUTO_SCAN hides user names and may show the
     * unconfigured marker; QID shows the edit controls, the QID email and the cloud icon.
     */
    public static final int MODE_EDIT = 1;
    public static final int MODE_AUTO_SCAN = 2;
    public static final int MODE_QID = 3;
    /**
     * Upper bound for valid modes; the constructor checks against it.
     */
    public static final int MODE_COUNT = 4;
    private int mMode = MODE_NORMAL;
    /**
     * Null until resetServerList is called; getCount treats null as an empty list.
     */
    private ArrayList<QCL_Server> mServerList = null;
    private View.OnClickListener mEditServerListener = null;
    private LayoutInflater mInflater = null;
    /**
     * -1 means unset. The setters ignore negative ids, so a value cannot be cleared once it is
     * set.
     */
    private int mNextFocusRightId = -1;
    private int mBackgroundColorId = -1;
    protected Context mContext = null;

    // QID info version read from the asset data; -1 until it has been read
    private int mQidInfo = -1;

    public QBW_ServerListAdapter(Context context, int mode) {
        // An out-of-range mode such as -1 or 4 falls back to MODE_NORMAL.
        if(mode < 0 || mode >= MODE_COUNT) {
            mode = MODE_NORMAL;
        }
        mMode = mode;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public QBW_ServerListAdapter(Context context, int mode, View.OnClickListener editServerListener) {
        this(context, mode);
        mEditServerListener = editServerListener;
    }

    public void setNextFocusRightId(int resId) {
        if(resId > -1) {
            mNextFocusRightId = resId;
        }
    }

    public void setBackgroundColorId(int resId) {
        if(resId > -1) {
            mBackgroundColorId = resId;
        }
    }

    /**
     * notify false lets the caller refresh later; until notifyDataSetChanged runs, the list view
     * may still show the old rows.
     */
    public void resetServerList(ArrayList<QCL_Server> serverlist, boolean notify) {
        mServerList = serverlist;
        if(notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if(mServerList == null) {
            return 0;
        }
        return mServerList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null, and getView then returns null for that row.
        if(position < 0 || position >= getCount()) {
            return null;
        }
        return mServerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay with a server when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QCL_Server server = (QCL_Server)getItem(position);
        if(server == null) {
            return null;
        }
        View view = convertView;
        if(view == null) {
            // Inflating with attachToRoot false applies the parent's layout params without adding
            // the row to the parent.
            view = mInflater.inflate(R.layout.qbu_list_item_server, parent, false);
        }
        if(view == null) {
            return null;
        }
        fillConvertView(view, server);
        return view;
    }

    /**
     * Returns false only when the view or the server is null.
     */
    protected boolean fillConvertView(View view, QCL_Server server) {
        if(view == null || server == null) {
            return false;
        }

        TextView IDTV_SERVER_NAME = (TextView)view.findViewById(R.id.IDTV_SERVER_NAME);
        if(IDTV_SERVER_NAME != null) {
            IDTV_SERVER_NAME.setText(server.getName());
        }

        TextView IDTV_HOST_IP = (TextView)view.findViewById(R.id.IDTV_HOST_IP);
        if(IDTV_HOST_IP != null) {
            IDTV_HOST_IP.setText(server.getHost());
        }

        TextView IDTV_USER_NAME = (TextView)view.findViewById(R.id.IDTV_USER_NAME);
        if(IDTV_USER_NAME != null) {
            IDTV_USER_NAME.setText(server.getUsername());
//            do not show user name on demo site item
            IDTV_USER_NAME.setVisibility(mMode!=MODE_AUTO_SCAN && !server.getIsDemoSite()?View.VISIBLE:View.GONE);
        }

        try {
            TextView IDTV_NOT_INITIALIZED = (TextView) view.findViewById(R.id.IDTV_NOT_INITIALIZED);
                if (IDTV_NOT_INITIALIZED != null && mMode == MODE_AUTO_SCAN) {
                    // The marker shows only for unconfigured servers when the vlink app package is
                    // com.zendavel.qmanager. Any exception here is logged and the row still binds.
                    if (QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qmanager") && !server.getIsConfigured()){
                        IDTV_NOT_INITIALIZED.setVisibility(View.VISIBLE);
                    }
                    else {
                       IDTV_NOT_INITIALIZED.setVisibility(View.GONE);
                    }
                }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        TextView IDTV_QID = (TextView)view.findViewById(R.id.IDTV_QID);
        if(IDTV_QID != null) {
            if(server.getQid() != null && !server.getQid().equals("")) {

                 // hide QID info from version 2 on
                 if(mQidInfo == -1) {
                     getQidInfoVersion(mContext);
                 }
                 if(mQidInfo >= 2) {
                     IDTV_QID.setVisibility(View.GONE);
                 }
                 else {
                     IDTV_QID.setText(QCL_CloudUtil.getEmailInfo(mContext, server.getQid()));
                     IDTV_QID.setVisibility(mMode == MODE_QID ? View.VISIBLE : View.GONE);
                 }
            } else {
                IDTV_QID.setVisibility(View.GONE);
            }
        }

        View editContainer = view.findViewById(R.id.IDRELATIVELAYOUT_EDIT_CONTAINER);
        if(editContainer != null) {
            // Edit controls appear only in EDIT or QID mode and never for demo sites.
            editContainer.setVisibility((mMode == MODE_EDIT || mMode == MODE_QID) && !server.getIsDemoSite() ? View.VISIBLE : View.GONE);

        }

        if(mMode == MODE_EDIT || mMode == MODE_QID) {
            View IDIV_EDIT_SERVER = view.findViewById(R.id.IDIV_EDIT_SERVER);
            if(IDIV_EDIT_SERVER != null) {
                // The server is stored as the button's tag, so the shared listener can read which
                // row was tapped through getTag.
                IDIV_EDIT_SERVER.setOnClickListener(mEditServerListener);
                IDIV_EDIT_SERVER.setTag(server);
            }
        }

        ImageView IDIV_SERVER_ICON = (ImageView) view.findViewById(R.id.IDIV_SERVER_ICON);
        try {
            // The lower-cased display model name picks the icon. Without a path the default NAS
            // drawable is used; otherwise Glide loads the device icon with disk caching off. An
            // exception, such as one from a null model name, is printed, and the icon keeps
            // whatever image it already had.
            IconPath iconPath = QnapDeviceIcon.getPath(server.getDisplayModelName().toLowerCase());
            if (iconPath == null || TextUtils.isEmpty(iconPath.path)) {
                IDIV_SERVER_ICON.setImageResource(R.drawable.ic_nas_0b_t1);
            } else {
                Glide.with(mContext)
                        .as(BitmapDrawable.class)
                        .load(new DeviceIconModelNameWrapper(server.getDisplayModelName().toLowerCase(), null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(IDIV_SERVER_ICON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Change icon color when switch dark mode / light mode
        if (QCL_ScreenUtil.isDarkMode(mContext)) {
            QnapDeviceIcon.setColorStyle("dark");
        } else {
            QnapDeviceIcon.setColorStyle("light");
        }

        // The parsed tint is cached in iconColor and useColor, and Color.parseColor runs again
        // only when the style color string changes, for example after switching between dark and
        // light mode.
        if (iconColor == null) {
            iconColor = QnapDeviceIcon.getCurrentStyleColorString(); // iconColor will equal light style color or dark style color
            useColor = Color.parseColor(iconColor);
        } else {
            String currentStyleColor = QnapDeviceIcon.getCurrentStyleColorString();
            if (!currentStyleColor.equals(iconColor)) {
                iconColor = currentStyleColor;
                useColor = Color.parseColor(iconColor);
            }
        }
        IDIV_SERVER_ICON.setColorFilter(useColor);
        ImageView IDIV_CLOUD_ICON = (ImageView)view.findViewById(R.id.IDIV_CLOUD_ICON);
        if(IDIV_CLOUD_ICON != null) {
            IDIV_CLOUD_ICON.setVisibility(mMode == MODE_QID ? View.VISIBLE : View.GONE);
            // Belong types -1 to 5 each pick an image, with -1 clearing it; any other value leaves
            // the image a recycled row already had.
            if(server.getCloudDeviceBelongType() == -1) {
                IDIV_CLOUD_ICON.setImageResource(0);
            } else if(server.getCloudDeviceBelongType() == 0) {
                IDIV_CLOUD_ICON.setImageResource(R.drawable.qbu_cloud_mine_nas);
            } else if(server.getCloudDeviceBelongType() == 1) {
                IDIV_CLOUD_ICON.setImageResource(R.drawable.qbu_cloud_share_nas);
            } else if(server.getCloudDeviceBelongType() == 2) {
                IDIV_CLOUD_ICON.setImageResource(R.drawable.qbu_cloud_mine_nas_disable);
            } else if(server.getCloudDeviceBelongType() == 3) {
                IDIV_CLOUD_ICON.setImageResource(R.drawable.qbu_cloud_share_nas_disable);
            } else if(server.getCloudDeviceBelongType() == 4) {
                IDIV_CLOUD_ICON.setImageResource(R.drawable.qbu_cloud_org);
            } else if(server.getCloudDeviceBelongType() == 5) {
                IDIV_CLOUD_ICON.setImageResource(R.drawable.qbu_cloud_org_disable);
            }
        }

        // Sets where D-pad focus moves to the right of the row.
        if(mNextFocusRightId > -1) {
            view.findViewById(R.id.IDLL_SERVER_ITEM).setNextFocusRightId(mNextFocusRightId);
        }

        if(mBackgroundColorId > -1) {
            LinearLayout llServerItem = (LinearLayout)view.findViewById(R.id.IDLL_SERVER_ITEM);
            if(llServerItem != null) {
                llServerItem.setBackgroundResource(mBackgroundColorId);
            }
        }
        return true;
    }

    // Reads the QID info version that decides whether QID info is shown
    int getQidInfoVersion(Context context) {
        try {
            mQidInfo = QCL_VlinkInfoHelper.loadDataFromAsset(context).mFetchQidInfoVerion;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return 1;
    }

    /**
     * Cache for the tint: the last style color string and its parsed value.
     */
    private String iconColor;
    private int useColor;
}
