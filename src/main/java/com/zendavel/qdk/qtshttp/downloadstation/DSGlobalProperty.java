package com.zendavel.qdk.qtshttp.downloadstation;

/**
 * Download station settings that apply to every task.
 */
public class DSGlobalProperty {
}
