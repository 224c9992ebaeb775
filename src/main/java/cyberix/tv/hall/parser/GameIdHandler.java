/*
 * Reads game ids from a SAX stream. The text of each gameid tag is kept, and each closing game
 * element converts the last kept value to an int, appends it to the shared ApiConfig.hotGameIds
 * and logs it.
 */
package cyberix.tv.hall.parser;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.log.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that appends each game's id, parsed as an int, to ApiConfig.hotGameIds.
 */
public final class GameIdHandler extends DefaultHandler
{
    private String gameId;

    private String currentTag;

    public final void characters(char[] ch, int start, int length)
    {
        if (currentTag != null)
        {
            if (currentTag.equals("gameid"))
            {
                gameId = new String(ch, start, length);
            }
        }
    }

    public final void endElement(String uri, String localName, String qName)
    {
        if (localName.equals("game"))
        {
            // Integer.valueOf throws NumberFormatException when gameId is null or not a decimal
            // integer, and the exception leaves endElement.
            int gid = Integer.valueOf(gameId);
            ApiConfig.hotGameIds.add(gid);
            Logger.log("gid = " + gid);
        }
        currentTag = null;
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        currentTag = localName;
    }

}
