/*
 * Declares the callback for opening an advanced search result.
 */
package com.zendavel.qvideo.fragment.search;

public interface AdvancedSearchInterface {
    void enterAdvancedSearchResult(Object targetFragment);
}
