/*
 * Builds a fixed series of tutorial pages up front and serves them to a ViewPager. The constructor
 * loads six title strings and six detail strings, then for each raw image id inflates one page
 * layout, decodes the image, and fills the page with the title and detail at the same index. The
 * finished views are cached in order, so a pager position is simply an index into that cache, and
 * the decoded bitmaps are kept in a parallel public list. The pager callbacks only attach and
 * detach these cached views, and no page state is saved or restored.
 */
package com.zendavel.qvideo.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendavel.qvideo.R;

import java.io.InputStream;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * One inflated page per image id, in the order given; pager position i is element i, and views
     * stay here after being detached so they can be attached again.
     */
    private ArrayList<View> mViewLists = new ArrayList<View>();
    private String [] mTextTitle = null;
    private String [] mTextDetail = null;
    /**
     * Parallel to mViewLists: element i is the bitmap shown on page i.
     */
    public ArrayList<Bitmap> mBitmapList = new ArrayList<Bitmap>();

    public ViewPagerAdapter(Context m_context, int[] resIdList)
    {
        mTextTitle = new String [6];
        mTextTitle[0]=m_context.getResources().getString(R.string.tutorial_title_page1);
        mTextTitle[1]=m_context.getResources().getString(R.string.tutorial_title_page2);
        mTextTitle[2]=m_context.getResources().getString(R.string.tutorial_title_page3);
        mTextTitle[3]=m_context.getResources().getString(R.string.tutorial_title_page4);
        mTextTitle[4]=m_context.getResources().getString(R.string.tutorial_title_page5);
        mTextTitle[5]=m_context.getResources().getString(R.string.tutorial_title_page6);

        mTextDetail = new String [6];
        mTextDetail[0] =m_context.getResources().getString(R.string.tutorial_detail_page1);
        mTextDetail[1]=m_context.getResources().getString(R.string.tutorial_detail_page2);
        mTextDetail[2]=m_context.getResources().getString(R.string.tutorial_detail_page3);
        mTextDetail[3]=m_context.getResources().getString(R.string.tutorial_detail_page4);
        mTextDetail[4]=m_context.getResources().getString(R.string.tutorial_detail_page5);
        mTextDetail[5]=m_context.getResources().getString(R.string.tutorial_detail_page6);
        LayoutInflater mLayoutInflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // resIdList may hold at most six ids, because page i reads entry i of the six-entry title
        // and detail arrays.
        for (int i = 0; i < resIdList.length; i++)
        {
            // Inflated with no parent; the view gets its parent only when instantiateItem adds it
            // to the pager.
            View v = mLayoutInflater.inflate(R.layout.hd_widget_welcome_page, null);
            ImageView welcome_imageview = (ImageView) v.findViewById(R.id.img_content);
            Bitmap tmpbitmap = readBitMap(m_context,resIdList[i]);
            welcome_imageview.setImageBitmap(tmpbitmap);
            TextView textView = (TextView) v.findViewById(R.id.textview_introduction);
            textView.setText(mTextTitle[i]);

            TextView textViewdetail = (TextView) v.findViewById(R.id.textview_detail);
            textViewdetail.setText(mTextDetail[i]);


            mViewLists.add(v);
            mBitmapList.add(tmpbitmap);
        }
    }

    /**
     * Decodes the raw resource at full size (sample size 1) in RGB_565, which takes 2 bytes per
     * pixel instead of 4 for ARGB_8888, so a 1080x1920 image needs about 4 MB rather than about 8
     * MB.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = 1;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Detaches the cached view for this position but keeps it in mViewLists, so scrolling back
     * re-adds the same view instead of inflating a new one.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(mViewLists.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    /**
     * The page count equals the number of image ids passed to the constructor.
     */
    @Override
    public int getCount() {
        if ( mViewLists != null )
        {
            return mViewLists.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Attaches the cached view at child index 0 and returns the view itself as the page key, which
     * is what the identity test in isViewFromObject relies on.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(mViewLists.get(position), 0);
        return mViewLists.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null means no pager state is persisted, and restoreState does nothing to match.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
