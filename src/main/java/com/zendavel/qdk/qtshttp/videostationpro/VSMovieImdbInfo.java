/*
 * Read-only holder for a video's IMDB details. VideoStation.getMovieImdbInfo sets its fields by
 * reflection from the answer's info element, so the strings stay empty and the year stays 0 for
 * any tag the answer lacks.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSMovieImdbInfo {
    private String mActors = "";

    public String getActors() {
        return mActors;
    }

    private String mCreators = "";

    public String getCreators() {
        return mCreators;
    }

    private String mGenre = "";

    public String getGenre() {
        return mGenre;
    }

    private String mImdbId = "";

    public String getImdbId() {
        return mImdbId;
    }

    private String mOutline = "";

    public String getOutline() {
        return mOutline;
    }

    private String mRating = "";

    public String getRating() {
        return mRating;
    }

    /**
     * Filled through the int path, which parses the text as a double and truncates it.
     */
    private int mYear;

    public int getYear() {
        return mYear;
    }
}
