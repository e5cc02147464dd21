/*
 * Holds one RSS download job: the hashes of the job and of its feed, a title, include and exclude
 * filters, an episode value with its on/off flag, and numeric quality, interval and owner fields.
 * Every setter stores its value as given, with no range or null check, so callers must enforce any
 * limits.
 */
package com.zendavel.qdk.qtshttp.downloadstation;

public class RssJobEntry
{

    private String jobHash = "";
    private String rssHash = "";
    private String title = "";
    /**
     * Read and written through getInclusion and setInclusion rather than accessors named after the
     * field.
     */
    private String include = "";
    private String exclusion = "";
    private String episode = "";
    /**
     * Starts false and is independent of episode, so setting one never changes the other.
     */
    private boolean episodeFilterEnable = false;
    private int quality = 0;
    /**
     * Starts at 12 while quality and ownerUID start at 0, so a job built without setInterval keeps
     * 12.
     */
    private int interval = 12;
    private int ownerUID = 0;


    public String getJobHash()
    {
        return jobHash;
    }

    public void setJobHash(String jobHashPara)
    {
        this.jobHash = jobHashPara;
    }

    public String getRssHash()
    {
        return rssHash;
    }

    public void setRssHash(String rssHashPara)
    {
        this.rssHash = rssHashPara;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String titlePara)
    {
        this.title = titlePara;
    }

    public String getInclusion()
    {
        return include;
    }

    public void setInclusion(String inclusionPara)
    {
        this.include = inclusionPara;
    }

    public String getExclusion()
    {
        return exclusion;
    }

    public void setExclusion(String exclusionPara)
    {
        this.exclusion = exclusionPara;
    }

    public String getEpisode()
    {
        return episode;
    }

    public void setEpisode(String episodePara)
    {
        this.episode = episodePara;
    }

    public boolean isEpisodeFilterEnable()
    {
        return episodeFilterEnable;
    }

    public void setEpisodeFilterEnable(boolean episodeFilterEnablePara)
    {
        this.episodeFilterEnable = episodeFilterEnablePara;
    }

    public int getQuality()
    {
        return quality;
    }

    public void setQuality(int qualityPara)
    {
        this.quality = qualityPara;
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval(int intervalPara)
    {
        this.interval = intervalPara;
    }

    public int getOwnerUID()
    {
        return ownerUID;
    }

    public void setOwnerUID(int ownerUIDPara)
    {
        this.ownerUID = ownerUIDPara;
    }

}
