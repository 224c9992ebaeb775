/*
 * Feeds small XML strings through the SAX handlers GameInfoHandler, AdHandler and GameIdHandler.
 * It checks what they leave in ApiConfig's static lists: game fields, file names made into full
 * addresses, ad entries and hot ids. The lists are cleared before each test since they are static
 * and shared between tests.
 */
package cyberix.tv.hall.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.model.AdItem;
import cyberix.tv.hall.model.GameItem;

public class ParserTest {
	@Before
	public void clear() {
		ApiConfig.gameList.clear();
		ApiConfig.hotGameIds.clear();
		ApiConfig.adList.clear();
	}

	static void parse(String xml, DefaultHandler handler) throws Exception {
		// Runs the JDK's SAX parser on the UTF-8 bytes, so non-ASCII text reaches the handler
		// decoded.
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
	}

	@Test
	public void gamesCarryTheirFieldsAddressesAndWholeDescription() throws Exception {
		parse("<games><game><gameid>7</gameid><name>象棋</name><url>c.apk</url><packagename>a.b</packagename>"
				+ "<desc>红 &amp; 黑\\n两方</desc><size>3M</size><ver>2.1</ver><icon_url>c</icon_url>"
				+ "<screenshot>x,y</screenshot><level>4</level><downloadnum>99</downloadnum></game>"
				+ "<game><gameid>8</gameid><desc>第二</desc></game></games>", new GameInfoHandler());

		GameItem game = ApiConfig.gameList.get(0);
		assertEquals(7, game.id);
		assertEquals("象棋", game.name);
		// url and icon_url get the games folder address in front; icon_url c becomes c.png.
		assertEquals("http://n.gamehall.example/hall/609/games/c.apk", game.url);
		assertEquals("a.b", game.packageName);
		// The description gains a leading space and keeps the literal backslash-n. It stays whole
		// across the &amp; entity, which SAX may hand over in several characters() calls.
		assertEquals(" 红 & 黑\\n两方", game.desc);
		assertEquals("3M", game.size);
		assertEquals("2.1", game.version);
		assertEquals("http://n.gamehall.example/hall/609/games/c.png", game.iconUrl);
		assertEquals("x,y", game.screenshot);
		assertEquals("4", game.level);
		assertEquals("99", game.downloadNum);
		// The second game's short description gets the leading space too.
		assertEquals(" 第二", ApiConfig.gameList.get(1).desc);
	}

	@Test
	public void adsGetTheFileHostAndHotGamesTheirIds() throws Exception {
		parse("<ads><ad><adurl>ad/1.png</adurl><gameid>5</gameid></ad></ads>", new AdHandler());
		parse("<games><game><gameid>5</gameid></game><game><gameid>2</gameid></game></games>", new GameIdHandler());

		AdItem ad = (AdItem) ApiConfig.adList.get(0);
		// Ad paths get the hall/609 address in front, one level above games. gameId stays text,
		// while hot ids become Integers in document order.
		assertEquals("http://n.gamehall.example/hall/609/ad/1.png", ad.url);
		assertEquals("5", ad.gameId);
		assertEquals(Integer.valueOf(5), ApiConfig.hotGameIds.get(0));
		assertEquals(Integer.valueOf(2), ApiConfig.hotGameIds.get(1));
	}

	@Test
	public void aGameIdThatIsNoNumberStopsTheParse() {
		// A non-numeric gameid makes both id handlers throw NumberFormatException out of the
		// parse, and GameInfoHandler must add no game before failing.
		assertThrows(NumberFormatException.class,
				() -> parse("<games><game><gameid>x</gameid></game></games>", new GameIdHandler()));
		assertThrows(NumberFormatException.class,
				() -> parse("<games><game><gameid>x</gameid></game></games>", new GameInfoHandler()));
		assertEquals(0, ApiConfig.gameList.size());
	}
}
