/*
 * Holds one resource id for a photo item.
 */
package obrovio.com.wyth.Activity.adapter;

public class PhotoEntitiy {
	
	public int imageResId;

	public PhotoEntitiy(int res) {
		this.imageResId = res;
	}

}
