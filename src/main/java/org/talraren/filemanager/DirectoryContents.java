package org.talraren.filemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * What a DirectoryScanner found in one folder: storage volumes, folders and files.
 */
public class DirectoryContents {
    public List<IconifiedText> listDir = new ArrayList<IconifiedText>();
    public List<IconifiedText> listFile = new ArrayList<IconifiedText>();
    public List<IconifiedText> listSdCard = new ArrayList<IconifiedText>();
    /** The folder holds a ".nomedia" file. */
    public boolean noMedia;
}
