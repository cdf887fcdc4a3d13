/*
 * Plain holder for one history row: image url, content text and time string.
 */
package obrovio.com.wyth.Activity.adapter;

public class HistoryEntitiy {
	public String url;
	public String content;	
	public String time;

	public HistoryEntitiy(String dburl, String dbcontent, String dbtime) {
		this.url = dburl;
		this.content = dbcontent;
		this.time = dbtime;
	}

}
