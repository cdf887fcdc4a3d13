/*
 * Enumerates two artists, each printing its display name through toString.
 */
package obrovio.com.wyth.Option;

public enum Artist {
	EXO("EXO"), SHINee("SHINee");
	private String name;

	private Artist(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
