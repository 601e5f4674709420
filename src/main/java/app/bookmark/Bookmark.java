/*
 * Holds one bookmark row's id, name and url, plus an icon that no getter returns.
 */
package app.bookmark;

public class Bookmark {
    
  // private variables
  private long id;
  private String name;
  private String url;
  @SuppressWarnings("unused")
  private byte[] icon;
     
  // constructor
  public Bookmark(String name, String url, byte[] icon, long id){
    this.id = id;
    this.name = name;
    this.url = url;
    this.icon = icon;
  }
  
  public long getId() {
    return this.id;
  }
  
  public String getName(){
    return name;
  }

  public String getUrl() {
    return url;
  }
}
