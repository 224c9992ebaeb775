/*
 * Collects ad entries from a SAX stream. startElement records the open tag, characters keeps the
 * text of adurl and gameid, and each closing ad builds an AdItem from the last values seen and
 * appends it to the shared ApiConfig.adList.
 */
package cyberix.tv.hall.parser;

import cyberix.tv.hall.model.AdItem;
import cyberix.tv.hall.config.ApiConfig;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each ad element into an AdItem appended to ApiConfig.adList; the list is
 * never cleared here, so parsing twice duplicates entries.
 */
public final class AdHandler extends DefaultHandler
{
    private String adUrl;

    private String gameId;

    /**
     * Set to null on every closing tag, so whitespace text between elements is not stored into
     * adUrl or gameId.
     */
    private String currentTag;

    public final void characters(char[] ch, int start, int length)
    {
        if (currentTag != null)
        {
            if (currentTag.equals("adurl"))
            {
                adUrl = new String(ch, start, length);
            }
            else if (currentTag.equals("gameid"))
            {
                gameId = new String(ch, start, length);
            }
        }
    }

    public final void endElement(String uri, String localName, String qName)
    {
        if (localName.equals("ad"))
        {
            AdItem adItem = new AdItem();
            // adUrl and gameId are not reset between ads, so an ad lacking one of those tags
            // reuses the previous ad's value.
            adItem.url = "http://n.gamehall.example/hall/609/" + adUrl;
            adItem.gameId = gameId;
            ApiConfig.adList.add(adItem);
        }
        currentTag = null;
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        currentTag = localName;
    }

}
