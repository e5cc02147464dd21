/*
 * Fills one DmcPlayerStatus from element-end events and also keeps the response status separately.
 * Each recognised local name, compared ignoring case, maps to one setter on a record created with
 * the parser, so a repeated element overwrites and the last value wins. Start events are unused,
 * and unrecognised names are ignored.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.multizone.DmcPlayerStatus;
import com.zendavel.common.parser.BaseSaxXMLParser;

public class XMLGettersSettersDmcPlayerStatus implements BaseSaxXMLParser {

    private String status = "";
    /**
     * Never null, so a caller gets a record even when the response carries none of these elements;
     * its fields then keep the record class's defaults.
     */
    private DmcPlayerStatus dmcPlayerStatus = new DmcPlayerStatus();

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String elementValue) {
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("status")) {
            // Written in two places so the status can be read both from this parser and from the
            // record handed on to callers.
            status = elementValue;
            dmcPlayerStatus.setStatus(elementValue);
        } else if (localName.equalsIgnoreCase("deviceName")) {
            dmcPlayerStatus.setDeviceName(elementValue);
        } else if (localName.equalsIgnoreCase("playerType")) {
            dmcPlayerStatus.setPlayerType(elementValue);
        } else if (localName.equalsIgnoreCase("playerState")) {
            dmcPlayerStatus.setPlayerState(elementValue);
        } else if (localName.equalsIgnoreCase("playMode")) {
            dmcPlayerStatus.setPlayMode(elementValue);
        } else if (localName.equalsIgnoreCase("playlistTitle")) {
            dmcPlayerStatus.setPlaylistTitle(elementValue);
        } else if (localName.equalsIgnoreCase("appType")) {
            dmcPlayerStatus.setAppType(elementValue);
        } else if (localName.equalsIgnoreCase("trackType")) {
            dmcPlayerStatus.setTrackType(elementValue);
        } else if (localName.equalsIgnoreCase("trackContentType")) {
            dmcPlayerStatus.setTrackContentType(elementValue);
        } else if (localName.equalsIgnoreCase("trackContent")) {
            dmcPlayerStatus.setTrackContent(elementValue);
        } else if (localName.equalsIgnoreCase("currTrack")) {
            dmcPlayerStatus.setCurrTrack(elementValue);
        } else if (localName.equalsIgnoreCase("totalTracks")) {
            // equalsIgnoreCase compares the whole name, so totalTracks and totalTime reach
            // different setters, as do trackContentType and trackContent. An element named
            // TOTALTIME still lands in setTotalTime.
            dmcPlayerStatus.setTotalTracks(elementValue);
        } else if (localName.equalsIgnoreCase("currTime")) {
            dmcPlayerStatus.setCurrTime(elementValue);
        } else if (localName.equalsIgnoreCase("totalTime")) {
            dmcPlayerStatus.setTotalTime(elementValue);
        } else if (localName.equalsIgnoreCase("volume")) {
            dmcPlayerStatus.setVolume(elementValue);
        } else if (localName.equalsIgnoreCase("repeatmode")) {
            dmcPlayerStatus.setRepeatMode(elementValue);
        } else if (localName.equalsIgnoreCase("msg")) {
            dmcPlayerStatus.setMsg(elementValue);
        }
    }

    public String getStatus() {
        return status;
    }

    public DmcPlayerStatus getDmcPlayerStatus() {
        return dmcPlayerStatus;
    }
}
