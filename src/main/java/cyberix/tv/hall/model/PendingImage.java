/*
 * Holds an int id and a url string, both public and mutable.
 */
package cyberix.tv.hall.model;

public final class PendingImage {
	public int id;
	public String url;
}
