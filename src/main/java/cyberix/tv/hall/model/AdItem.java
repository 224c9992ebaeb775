/*
 * One parsed ad: its image address and its game id as text.
 */
package cyberix.tv.hall.model;

public final class AdItem {
	public String url;
	public String gameId;
}
