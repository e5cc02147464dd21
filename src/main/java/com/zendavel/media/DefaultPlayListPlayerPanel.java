package com.zendavel.media;

/**
 * The panel of QnapPlayListPlayerFragment: the default controls, with previous and next shown.
 */
public class DefaultPlayListPlayerPanel extends DefaultPlayerPanel {
    private static final long serialVersionUID = 1L;
}
