package com.zendavel.qvideo.activity.search;

/**
 * A keyword of the text search history: its row id and the keyword.
 */
public class AdvancedSearchKeywordItem {
    private int id;
    private String keyword;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
