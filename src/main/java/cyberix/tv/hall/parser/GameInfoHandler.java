/*
 * Builds GameItem objects from a SAX stream of game elements. startElement records the open tag
 * and resets name and url, and characters stores the text of each known child tag into a field.
 * The closing game tag copies the fields into a new GameItem, prefixes url and icon with the hall
 * server path, and appends the item to the shared ApiConfig.gameList. Only description is reset
 * after each game, so the other fields carry over into the next game when its tag is absent.
 */
package cyberix.tv.hall.parser;

import cyberix.tv.hall.model.GameItem;
import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.log.Logger;
import cyberix.tvjl.hall.R;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one GameItem per game element from its child tags and appends it to
 * ApiConfig.gameList.
 */
public final class GameInfoHandler extends DefaultHandler
{
    private String gameId;

    private String currentTag;

    private String name;

    private String url;

    /**
     * Starts as a single space and is set back to one after each game, so every desc begins with a
     * space; for example, text "Fun" gives " Fun".
     */
    private String description = " ";

    private String packageName;

    private String size;

    private String version;

    private String iconUrl;

    private String screenshot;

    private String level;

    private String downloadNum;

    public final void characters(char[] ch, int start, int length)
    {
        if (currentTag != null)
        {
            if (currentTag.equals("gameid"))
            {
                gameId = new String(ch, start, length);
                Logger.log("gameinfo--gameid=" + gameId);
            }
            else if (currentTag.equals("name"))
            {
                // Works only because startElement set name to an empty string at the opening tag;
                // appending to an unset field would give a leading "null".
                name += new String(ch, start, length);
                Logger.log("gameinfo--name=" + name);
            }
            else if (currentTag.equals("url"))
            {
                url += new String(ch, start, length);
                Logger.log("gameinfo--url=" + url);
            }
            else if (currentTag.equals("packagename"))
            {
                packageName = new String(ch, start, length);
                Logger.log("gameinfo--packagename=" + packageName);
            }
            else if (currentTag.equals("desc"))
            {
                // Appended, like name and url, because SAX may deliver one text node in several
                // characters() calls; the other tags keep only the last chunk.
                description += new String(ch, start, length);
                Logger.log("desc = " + description + "start = " + start + " length = " + length);
            }
            else if (currentTag.equals("size"))
            {
                size = new String(ch, start, length);
            }
            else if (currentTag.equals("ver"))
            {
                version = new String(ch, start, length);
            }
            else if (currentTag.equals("icon_url"))
            {
                iconUrl = new String(ch, start, length);
            }
            else if (currentTag.equals("screenshot"))
            {
                screenshot = new String(ch, start, length);
            }
            else if (currentTag.equals("level"))
            {
                level = new String(ch, start, length);
            }
            else if (currentTag.equals("downloadnum"))
            {
                downloadNum = new String(ch, start, length);
                Logger.log("size = " + size + "iconUrl = " + iconUrl + " screenshot = " + screenshot + "level =" + level);
            }
        }
    }

    public final void endElement(String uri, String localName, String qName)
    {
        if (localName.equals("game"))
        {
            GameItem gameItem = new GameItem();

            // Throws NumberFormatException if gameId is null or not a decimal integer, and nothing
            // is appended for that game.
            gameItem.id = Integer.valueOf(gameId);
            gameItem.name = name;
            gameItem.url = "http://n.gamehall.example/hall/609/games/" + url;
            gameItem.desc = description;
            Logger.log("desc1 = " + gameItem.desc);
            gameItem.packageName = packageName;
            // Every item gets the same logo drawable, whatever its icon_url holds.
            gameItem.iconRes = R.drawable.logo;
            gameItem.size = size;
            gameItem.version = version;
            // The icon text gets the games path and a .png suffix; for example, icon_url "abc"
            // becomes .../hall/609/games/abc.png.
            gameItem.iconUrl = "http://n.gamehall.example/hall/609/games/" + iconUrl+".png";  
            Logger.log("iconUrl = " + gameItem.iconUrl);
            gameItem.screenshot = screenshot;
            gameItem.level = level;
            gameItem.downloadNum = downloadNum;
            ApiConfig.gameList.add(gameItem);

            // Reset here because desc text is appended; without it the next game's desc would
            // contain this one's.
            description = " ";

        }
        currentTag = null;
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        currentTag = localName;
        // name and url start empty at their tag, and characters() appends each chunk
        if (localName.equals("name"))
        {
            name = "";
        }
        else if (localName.equals("url"))
        {
            url = "";
        }
    }

}
