/*
 * Turns a view type into a holder. onCreateViewHolder inflates the layout named by
 * getResIdByViewType, then builds the class named by getHolderClassByViewType through reflection.
 * When no class is given or construction fails, it falls back to a plain QBU_BaseViewHolder.
 * setActionMode switches the selection mode, calls the matching enter or leave hook, and rebinds
 * every item.
 */
package com.lanmetro.base.ui.widget.recycleview.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * Adapter that inflates the layout and builds the holder class registered for a view type, and
 * keeps the action (selection) mode.
 */
public abstract class QBU_BaseRecycleViewAdapter extends RecyclerView.Adapter<QBU_BaseViewHolder> {
    protected boolean isActionMode = false;

    protected abstract int getResIdByViewType(int viewType);

    protected abstract Class getHolderClassByViewType(int viewType);

    protected abstract void OnEnteringActionMode();

    protected abstract void OnLeaveActionMode();

    /**
     * Marks every item (un)selected; the base adapter holds no items.
     */
    public void selectAll(boolean isSelect) {
    }

    /**
     * The outer instance for holder classes that are inner (non-static) classes.
     */
    protected Object getEnclosingClassInstance() {
        return null;
    }

    @Override
    public QBU_BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds item views to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getResIdByViewType(viewType), parent, false);
        Class cls = getHolderClassByViewType(viewType);
        if (cls != null) {
            try {
                Object outer = getEnclosingClassInstance();
                // The constructor of an inner (non-static member) class takes the outer instance
                // as a hidden first parameter, so the lookup uses (enclosing class, View). When
                // getEnclosingClassInstance returns null, the code goes on to the (View) lookup,
                // which an inner class does not have, so it ends in the catch and the fallback
                // holder.
                if (cls.isMemberClass() && !Modifier.isStatic(cls.getModifiers()) && outer != null) {
                    Constructor c = cls.getDeclaredConstructor(cls.getEnclosingClass(), View.class);
                    // setAccessible lets a private or package-private holder constructor be used.
                    c.setAccessible(true);
                    return (QBU_BaseViewHolder) c.newInstance(outer, view);
                }
                Constructor c = cls.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                return (QBU_BaseViewHolder) c.newInstance(view);
            } catch (Exception e) {
                Log.e("QBU_BaseRecycleViewAdapter", "create holder " + cls.getName() + " failed", e);
            }
        }
        return new QBU_BaseViewHolder(view);
    }

    public boolean isActionMode() {
        return isActionMode;
    }

    public void setActionMode(boolean actionMode) {
        // Setting the current mode again returns early, so the hooks and the full rebind run only
        // on a real change.
        if (isActionMode == actionMode) return;
        isActionMode = actionMode;
        if (actionMode) {
            OnEnteringActionMode();
        } else {
            OnLeaveActionMode();
        }
        notifyDataSetChanged();
    }
}
