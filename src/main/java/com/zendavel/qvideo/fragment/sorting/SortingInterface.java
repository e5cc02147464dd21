/*
 * Lets the sorting screen be opened, given its labels, and confirmed.
 */
package com.zendavel.qvideo.fragment.sorting;

public interface SortingInterface {
    void enterSorting();

    String[] getSortingList();

    void setSortingList(String[] sortingList);

    void setIsSortingConfirm(boolean isSortingConfirm);
}
