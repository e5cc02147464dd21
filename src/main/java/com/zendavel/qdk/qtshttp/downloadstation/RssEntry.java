/*
 * Extends RssBase with a destination folder and a temporary folder, both empty strings until set.
 */
package com.zendavel.qdk.qtshttp.downloadstation;

public class RssEntry extends RssBase
{

    private String moveFolder = "";
    private String tempFolder = "";

    /**
     * Reads the moveFolder field, which setDestFolder also writes.
     */
    public String getDestFolder()
    {
        return moveFolder;
    }

    public void setDestFolder(String folderPara)
    {
        this.moveFolder = folderPara;
    }

    public String getTempFolder()
    {
        return tempFolder;
    }

    public void setTempFolder(String folderPara)
    {
        this.tempFolder = folderPara;
    }


}
