/*
 * Immutable key that pairs a holder class with its layout resource. equals and hashCode both use
 * the two fields, and a null class equals only another null class.
 */
package com.lanmetro.base.ui.widget.recycleview.viewholder;

/**
 * A view holder class with the layout it inflates; equal when both are equal.
 */
public class QBU_HolderLayoutPair {
    private final Class<?> mHolderClass;
    private final int mResId;

    public QBU_HolderLayoutPair(Class<?> holderClass, int resId) {
        mHolderClass = holderClass;
        mResId = resId;
    }

    public Class<?> getHolderClass() {
        return mHolderClass;
    }

    public int getResId() {
        return mResId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QBU_HolderLayoutPair)) return false;
        QBU_HolderLayoutPair p = (QBU_HolderLayoutPair) o;
        // Example: (X.class, 5) equals a new (X.class, 5), but not (X.class, 6) or (Y.class, 5).
        return mResId == p.mResId && (mHolderClass == null ? p.mHolderClass == null : mHolderClass.equals(p.mHolderClass));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal pairs get equal hashes; for example, a null
        // class with resId 2 hashes to 62.
        return 31 * mResId + (mHolderClass != null ? mHolderClass.hashCode() : 0);
    }
}
