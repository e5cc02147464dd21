/*
 * Shows a bottom sheet listing QBU_BottomSheetItem rows in a vertical RecyclerView. It uses either
 * the built-in row layout and holder, or a caller-given layout and a holder class built by
 * reflection. The item list, listener and layout settings come in through the constructors and are
 * shared with the inner adapter, which reads them on every bind. A row click reports the item's
 * id, icon, view, current position and attached object to the listener, then dismisses the sheet.
 * Callers can look up an item's position by id and swap its attached object, which rebinds only
 * that row.
 */
package com.lanmetro.base.ui.activity.fragment.bottomsheet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanmetro.base.ui.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * A bottom sheet dialog fragment that shows a list of action items in a {@link RecyclerView}.
 */
public class QBU_BottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Any value above zero keeps space for a missing icon (INVISIBLE); zero or less removes it
     * (GONE). Only the first constructor sets this field.
     */
    private int mVisibleIcons;


    /**
     * Null means the adapter uses QBU_BottomSheetViewHolder directly.
     */
    private Class<?> mHolderClass = null;
    /**
     * Zero means the default qbu_bottom_sheet_item layout is inflated.
     */
    private int mItemCustomLayoutResId = 0;

    private BottomSheetAdapter bottomSheetAdapter;
    /**
     * When null, row clicks do nothing and the sheet stays open.
     */
    private OnItemClickListener mOnItemClickListener;
    private BottomSheetBehavior mBehavior;

    /**
     * A listener that is notified when an item of the {@link BottomSheetAdapter} is clicked.
     */
    public interface OnItemClickListener {
        /**
         * Called when an item is clicked.
         * @param position The position on the list.
         * @param view The view.
         */
        void onItemClickListener(int itemId,Drawable menuIconDrawable, View view, int position,Object itemAttObj);
    }

    /**
     * A simple model that holds important data used by
     * {@link QBU_BottomSheetDialogFragment#mItemList}.
     */

    public static class QBU_BottomSheetItem {

        /**
         * Matched by getBottomSheetItemPosition and reported to the click listener; it stays 0
         * when the title constructor is used.
         */
        public int itemId;
        // Action name text (shown as title)
        public String title;

        // Action icon drawable
        public Drawable iconImgDrawable;

        /**
         * Handed to the holder's extraDataBind and to the click listener; a QBU_BottomSheetAttObj
         * here with imageResId above zero also counts as an icon.
         */
        public Object attachedObj;

        public boolean isShowDividerAtBottom;

        private QBU_BottomSheetItem(){

        }

        public QBU_BottomSheetItem(int itemId){
            this.itemId = itemId;
        }

        public QBU_BottomSheetItem(String title, Drawable iconImgDrawable ,Object att) {
            this.title = title;
            this.iconImgDrawable = iconImgDrawable;
            this.attachedObj = att;
        }

    }

    /**
     * Your custom layout holder's ViewHolder class must extend from {@link QBU_BottomSheetViewHolder}.
     * If your custom layout's View doesn't need any attachedObject to init UI, set this attachedObject as default null.
     */
    public static class QBU_BottomSheetAttObj{

        public MenuItem menuItem;
        public int itemPosition;
        public int itemType;

        public boolean useTint = true;
        public int imageResId;
        public String title;
        public String subTitle;
        public boolean switchCompatChecked;
        public boolean switchCompatEnabled = true;

        public QBU_BottomSheetAttObj(int itemPosition){
            this.itemPosition = itemPosition;
        }

    }

    private View mRootView;

    /**
     * Uses the default row layout and holder; visibleIcons decides how rows without an icon are
     * laid out.
     */
    public static QBU_BottomSheetDialogFragment newInstance(List<QBU_BottomSheetItem> itemList,int visibleIcons,
                                                            OnItemClickListener onItemClickListener) {
        return new QBU_BottomSheetDialogFragment(itemList,visibleIcons,onItemClickListener);
    }

    /**
     * The holder class needs a constructor that takes a single View, or the adapter falls back to
     * the default holder. mVisibleIcons stays 0 here, so rows without an icon use GONE.
     */
    public static QBU_BottomSheetDialogFragment newInstance(List<QBU_BottomSheetItem> itemList,OnItemClickListener onItemClickListener,
                                                            int customItemResId, Class<? extends QBU_BottomSheetViewHolder> customHolderClz) {
        return new QBU_BottomSheetDialogFragment(itemList,onItemClickListener,customItemResId,customHolderClz);
    }

    /**
     * Holds the caller's list reference itself, so later changes to that list appear when rows are
     * next bound; a null list gives an empty sheet.
     */
    List<QBU_BottomSheetItem> mItemList;

    /**
     * Leaves the list, listener and custom layout unset, so the sheet shows no rows; the framework
     * uses this constructor when it recreates the fragment.
     */
    public QBU_BottomSheetDialogFragment(){
    }

    public QBU_BottomSheetDialogFragment(List<QBU_BottomSheetItem> itemList,
                                         int visibleIcons,
                                         OnItemClickListener onItemClickListener){
        mItemList = itemList;
        mVisibleIcons = visibleIcons;
        mOnItemClickListener = onItemClickListener;

    }

    public QBU_BottomSheetDialogFragment(List<QBU_BottomSheetItem> itemList,
                                         OnItemClickListener onItemClickListener,
                                         int customItemResId, Class<? extends QBU_BottomSheetViewHolder> customHolderClz){
        mItemList = itemList;
        mOnItemClickListener = onItemClickListener;
        mItemCustomLayoutResId = customItemResId;
        mHolderClass = customHolderClz;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.qbu_bottom_sheet_dlg_fragment, container,
                false);

    }

    /**
     * The adapter is created here, so calling updateBottomSheetItem before this point changes only
     * the item data, with no row refresh.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_action_menu);
        LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        bottomSheetAdapter = new BottomSheetAdapter();
        recyclerView.setAdapter(bottomSheetAdapter);

    }

    /**
     * Scans the list in order and returns the first index whose itemId matches, or -1 for a null
     * or empty list or when nothing matches. When resultItem has room, slot 0 is written with each
     * visited item, so after a hit it holds the matching item. For example, ids [10,20,30] with
     * itemId 20 return 1, and resultItem[0] holds the id-20 item.
     */
    public int getBottomSheetItemPosition(int itemId, QBU_BottomSheetItem[] resultItem){
        if(mItemList!=null && mItemList.size()>0){
            for(int i=0;i<mItemList.size();i++){
                QBU_BottomSheetItem item = mItemList.get(i);
                if(resultItem!=null && resultItem.length>0){
                    resultItem[0] = item;
                }
                if(item.itemId==itemId){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A negative position, such as -1 from getBottomSheetItemPosition, is ignored; any other
     * position must lie inside mItemList. notifyItemChanged makes the adapter rebind that row and
     * pass the new object to extraDataBind.
     */
    public void updateBottomSheetItem(int position, QBU_BottomSheetAttObj itemAttObj){
        if(position>=0){
            QBU_BottomSheetItem bottomSheetItem = mItemList.get(position);
            if(bottomSheetItem!=null){
                bottomSheetItem.attachedObj = itemAttObj;
                if(bottomSheetAdapter!=null)
                    bottomSheetAdapter.notifyItemChanged(position);
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
        }
    }

    /**
     * Commits removal of this fragment before showing it; an exception from either step is printed
     * and swallowed, so the call can return without showing the sheet.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        // Uses the same remove-then-show order as show, and swallows exceptions in the same way.
        try {
            manager.beginTransaction().remove(this).commit();
            super.showNow(manager, tag);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * An adapter that creates the {@link View}s for the {@link QBU_BottomSheetItem}s.
     */
    private class BottomSheetAdapter extends
            RecyclerView.Adapter<QBU_BottomSheetViewHolder> {

        @Override
        public QBU_BottomSheetViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                   mItemCustomLayoutResId!=0?mItemCustomLayoutResId: R.layout.qbu_bottom_sheet_item, parent, false);

            QBU_BottomSheetViewHolder vh;
            try {
                // Reflection looks up a constructor declared with exactly one View parameter. Each
                // reflective failure below prints its stack trace and falls back to the default
                // holder; for example, a class without such a constructor ends in
                // NoSuchMethodException and gets QBU_BottomSheetViewHolder.
                if(mHolderClass!=null) {
                    Constructor<?> ctor = mHolderClass.getDeclaredConstructor(View.class);
                    Object object = ctor.newInstance(new Object[]{v});
                    vh = (QBU_BottomSheetViewHolder) object;

                }else vh = new QBU_BottomSheetViewHolder(v);

            }catch (java.lang.InstantiationException e){
                e.printStackTrace();
                vh = new QBU_BottomSheetViewHolder(v);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                vh = new QBU_BottomSheetViewHolder(v);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                vh = new QBU_BottomSheetViewHolder(v);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                vh = new QBU_BottomSheetViewHolder(v);
            }

            return vh;
        }

        /**
         * Associates a {@link QBU_BottomSheetItem} with a {@link QBU_BottomSheetViewHolder}.
         */
        @Override
        public void onBindViewHolder(final QBU_BottomSheetViewHolder holder,
                final int position) {

            // Guards against a null list and out-of-range positions; such rows are left unbound.
            if(mItemList !=null && position>=0 && position<getItemCount()){
                QBU_BottomSheetItem item = mItemList.get(position);

                // Icon handling runs only when the layout has an iv_action_icon view.
                AppCompatImageView iv = holder.getActionIconImageView();
                if(iv!=null){
                    if(item.iconImgDrawable!=null)
                        holder.getActionIconImageView().setImageDrawable(mItemList.get(position).iconImgDrawable);
                    boolean hasIcon = item.iconImgDrawable != null;

                    if(item.attachedObj instanceof QBU_BottomSheetAttObj){
                        hasIcon|=((QBU_BottomSheetAttObj)item.attachedObj).imageResId>0;
                    }

                    // For example, with no drawable and imageResId 0, mVisibleIcons 1 makes the
                    // icon INVISIBLE so it keeps its space, while mVisibleIcons 0 makes it GONE.
                    if (mVisibleIcons > 0) {
                        holder.getActionIconImageView().setVisibility(hasIcon ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        holder.getActionIconImageView().setVisibility(hasIcon ? View.VISIBLE : View.GONE);
                    }
                }

                if(item.title!=null && holder.getActionNameTextView()!=null){
                    holder.getActionNameTextView().setText(mItemList.get(position).title);
                }

                // The row layout must contain tv_separate_line, because this getter's result is
                // used without a null check.
                holder.getSeparateLineTextView().setVisibility(item.isShowDividerAtBottom?View.VISIBLE:View.GONE);
                // Runs after the base views are set, so a custom holder's extraDataBind can
                // override them.
                holder.extraDataBind(mItemList.get(position).attachedObj);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            // The position is read at click time rather than captured at bind
                            // time, so the listener gets the row's current index.
                            int adapterPosition = holder.getAdapterPosition();
                            mOnItemClickListener
                                    .onItemClickListener(mItemList.get(adapterPosition).itemId
                                    , mItemList.get(adapterPosition).iconImgDrawable
                                    , view, adapterPosition,
                                            mItemList.get(adapterPosition).attachedObj);
                            // Dismisses only after the listener returns, and only when a listener
                            // is set.
                            dismiss();
                        }

                    }
                });

            }


        }

        @Override
        public int getItemCount() {
            return mItemList !=null? mItemList.size():0;
        }
    };
}
