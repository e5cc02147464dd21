package com.zendavel.qdk.qtshttp.downloadstation;

/**
 * One folder of a download station folder list.
 */
public class FolderEntry {
}
