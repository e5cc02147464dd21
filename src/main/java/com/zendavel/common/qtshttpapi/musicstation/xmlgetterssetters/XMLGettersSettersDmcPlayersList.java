/*
 * Builds a list of DmcPlayersList entries from the response's player elements, plus a status and a
 * player count. A player start creates an entry, renderID and deviceName ends fill it, and the
 * player end appends it. Names are matched ignoring case.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.multizone.DmcPlayersList;
import com.zendavel.common.parser.BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersDmcPlayersList implements BaseSaxXMLParser {

    private String status = "";
    private String playerCount = "";
    private ArrayList<DmcPlayersList> playersList = new ArrayList<DmcPlayersList>();
    /**
     * Null before the first player start, so a renderID or deviceName outside a player element
     * would call a setter on null.
     */
    private DmcPlayersList playerInfo = null;

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("player")) {
            playerInfo = new DmcPlayersList();
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName,
            String elementValue) {
        if (localName.equalsIgnoreCase("status")) {
            status = elementValue;
        } else if (localName.equalsIgnoreCase("playerCount")) {
            // Held as text and not checked against the list size.
            playerCount = elementValue;
        } else if (localName.equalsIgnoreCase("player")) {
            playersList.add(playerInfo);
        } else if (localName.equalsIgnoreCase("renderID")) {
            playerInfo.setRenderID(elementValue);
        } else if (localName.equalsIgnoreCase("deviceName")) {
            playerInfo.setDeviceName(elementValue);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getPlayerCount() {
        return playerCount;
    }

    public ArrayList<DmcPlayersList> getPlayersList() {
        return playersList;
    }
}
