/*
 * View holder for the slide menu header, which shows a type line, a name line, an account title, a
 * main icon and a logout button. extraDataBind does no binding of its own and hands the holder to
 * a SlideMenuHeaderHolderCallback, which can then fill it through the public setters. Each setter
 * looks up its view in mItemView and does nothing if the layout lacks it. The text views and the
 * logout button get mCallback as their click listener, so that same callback also handles taps on
 * the header.
 */
package com.zendavel.qvideo.slidemenu;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qvideo.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

public class SlideMenuHeaderHolder extends QBU_SlideMenuBaseViewHolder {

    public SlideMenuHeaderHolder(View view) {
        super(view);
    }

    @Override
    public void extraDataBind(Object extraData) {
        // Unlike the other holders, this does not call super.extraDataBind. mCallback must be a
        // SlideMenuHeaderHolderCallback, or the cast throws; if it is null, the header stays
        // unfilled.
        if (mCallback != null) {
            ((SlideMenuHeaderHolderCallback)mCallback).getViewHolder(this);
        }
    }

    public void setNasType(String nasType) {
        setTextView(R.id.qbu_tv_nas_type, nasType);
    }

    public void setNasName(String nasName) {
        setTextView(R.id.qbu_tv_nas_name, nasName);
    }

    public void setMainIcon(int icon) {
        ImageView mainIcon = (ImageView) mItemView.findViewById(R.id.qbu_iv_account_icon);
        if (mainIcon != null) {
            mainIcon.setImageResource(icon);
        }
    }

    public void setMainIcon(String iconName) {
        ImageView deviceImage = (ImageView) mItemView.findViewById(R.id.qbu_iv_account_icon);
        if (deviceImage != null) {
            // Glide loads a BitmapDrawable for the lowercased name through
            // DeviceIconModelNameWrapper and skips both the disk and memory caches, so every call
            // loads again. A null iconName or an unparsable color throws; the catch prints the
            // trace.
            try {
                ((RequestBuilder) ((RequestBuilder) Glide.with(mContext)
                        .as(BitmapDrawable.class)
                        .load(new DeviceIconModelNameWrapper(iconName.toLowerCase(), null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .skipMemoryCache(true/*force skip if there is memory cache*/))
                        .into(deviceImage);

                // Tints whatever Glide draws with the icon library's "dark" color, parsed by
                // Color.parseColor.
                deviceImage.setColorFilter(Color.parseColor(QnapDeviceIcon.getColor("dark")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAccountTitle(String title) {
        setTextView(R.id.qbu_tv_account, title);
    }

    /**
     * Shared by the three text setters: it sets the text, adds mCallback as the click listener
     * only when it is non-null, and invalidates the view so it redraws.
     */
    private void setTextView(int id, String text) {
        TextView v = (TextView) mItemView.findViewById(id);
        if (v != null) {
            v.setText(text);
            if (mCallback != null) {
                v.setOnClickListener(mCallback);
            }
            v.invalidate();
        }
    }

    public void setLogoutIcon(int icon) {
        ImageView logoutIcon = (ImageView) mItemView.findViewById(R.id.qbu_account_logout_btn);
        if (logoutIcon != null) {
            logoutIcon.setImageResource(icon);
            // Unlike setTextView, this sets mCallback even when it is null, which clears any
            // earlier listener.
            logoutIcon.setOnClickListener(mCallback);
        }
    }
}
