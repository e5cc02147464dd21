package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

/**
 * Collects a flat local playback response into plain string fields. The response has no repeated
 * records, so one field per element name is enough. If a tag appears twice, the later value
 * replaces the earlier one.
 */
public class XMLGettersSettersAsLocalPlayback implements BaseSaxXMLParser{
	
	/**
	 * Every field starts as an empty string, so an element missing from the response reads as ""
	 * rather than null.
	 */
	private String status = "";
    private String action = "";    
	/**
	 * Volume and the time fields are stored exactly as sent. No numeric parsing happens here, and
	 * an empty value means the tag was absent or had no text.
	 */
	private String volume = "";
	private String sourcePath = "";
	private String filePath = "";
	private String lastPlayedTime = "";
	private String checkSoundEnable = "";
	private String nextMusic = "";
	private String repeatMode = "";
	private String pauseTime = "";
	private String totalTime = "";
	private String errorCode = "";
	private String errorMsg = "";
	
	
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * @return the volume
	 */
	public String getVolume() {
		return volume;
	}
	/**
	 * @param volume the volume to set
	 */
	public void setVolume(String volume) {
		this.volume = volume;
	}
	/**
	 * @return the sourcePath
	 */
	public String getSourcePath() {
		return sourcePath;
	}
	/**
	 * @param sourcePath the sourcePath to set
	 */
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * @return the lastPlayedTime
	 */
	public String getLastPlayedTime() {
		return lastPlayedTime;
	}
	/**
	 * @param lastPlayedTime the lastPlayedTime to set
	 */
	public void setLastPlayedTime(String lastPlayedTime) {
		this.lastPlayedTime = lastPlayedTime;
	}
	/**
	 * @return the checkSoundEnable
	 */
	public String getCheckSoundEnable() {
		return checkSoundEnable;
	}
	/**
	 * @param checkSoundEnable the checkSoundEnable to set
	 */
	public void setCheckSoundEnable(String checkSoundEnable) {
		this.checkSoundEnable = checkSoundEnable;
	}
	
	/**
	 * @return the nextMusic
	 */
	public String getNextMusic() {
		return nextMusic;
	}
	/**
	 * @param nextMusic the nextMusic to set
	 */
	public void setNextMusic(String nextMusic) {
		this.nextMusic = nextMusic;
	}
	/**
	 * @return the repeatMode
	 */
	public String getRepeatMode() {
		return repeatMode;
	}
	/**
	 * @param repeatMode the repeatMode to set
	 */
	public void setRepeatMode(String repeatMode) {
		this.repeatMode = repeatMode;
	}
	/**
	 * @return the pauseTime
	 */
	public String getPauseTime() {
		return pauseTime;
	}
	/**
	 * @param pauseTime the pauseTime to set
	 */
	public void setPauseTime(String pauseTime) {
		this.pauseTime = pauseTime;
	}
	/**
	 * @return the totalTime
	 */
	public String getTotalTime() {
		return totalTime;
	}
	/**
	 * @param totalTime the totalTime to set
	 */
	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}
	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * @return the errorMsg
	 */
	public String getErrorMsg() {
		return errorMsg;
	}
	/**
	 * @param errorMsg the errorMsg to set
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	/**
	 * Matches on localName ignoring case, so "FilePath" and "filepath" both land in filePath. Each
	 * branch tests a distinct whole name, so no branch shadows another. Wrapper elements and names
	 * not listed here are ignored.
	 */
	@Override
	public void parserEndElement(String uri, String localName, String qName, String elementValue) {		
		if (localName.equalsIgnoreCase("status")) {
			this.setStatus(elementValue);
		} else if (localName.equalsIgnoreCase("action")) {
			this.setAction(elementValue);
		} else if (localName.equalsIgnoreCase("volume")) {
			this.setVolume(elementValue);
		} else if (localName.equalsIgnoreCase("sourcepath")) {
			this.setSourcePath(elementValue);
		} else if (localName.equalsIgnoreCase("filepath")) {
			this.setFilePath(elementValue);
		} else if (localName.equalsIgnoreCase("lastplayedtime")) {
			this.setLastPlayedTime(elementValue);
		} else if (localName.equalsIgnoreCase("checksoundenable")) {
			this.setCheckSoundEnable(elementValue);
		} else if (localName.equalsIgnoreCase("nextmusic")) {
			this.setNextMusic(elementValue);
		} else if (localName.equalsIgnoreCase("repeatmode")) {
			this.setRepeatMode(elementValue);
		} else if (localName.equalsIgnoreCase("pausetime")) {
			this.setPauseTime(elementValue);
		} else if (localName.equalsIgnoreCase("totaltime")) {
			this.setTotalTime(elementValue);
		} else if (localName.equalsIgnoreCase("errorcode")) {
			this.setErrorCode(elementValue);
		} else if (localName.equalsIgnoreCase("errormsg")) {
			this.setErrorMsg(elementValue);
		}
		
	}

	/**
	 * Nothing to set up on opening tags, because every value arrives with its closing tag and
	 * there is no nested record to create.
	 */
	@Override
	public void parserStartElement(String uri, String localName, String qName,
			String elementValue) {
		
	}

	
}
