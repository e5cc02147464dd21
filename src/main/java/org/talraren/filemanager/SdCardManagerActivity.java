package org.talraren.filemanager;

/**
 * The local folder screen on a device folder (MODE 4: the "FOLDER" extra, else the root folder),
 * from which files are picked for upload.
 */
public class SdCardManagerActivity extends FileManagerActivity {
}
