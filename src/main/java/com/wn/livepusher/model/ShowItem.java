package com.wn.livepusher.model;

import java.util.List;

/**
 * One media shown on the live screen: a green-screen background or a front item, with the front
 * items related to it. Type 1 is a video, 2 a picture.
 */
public class ShowItem {

  private long id;

  private long albumId;

  private String path;

  private int type;

  /**
   * The related items themselves, unlike ProductItem's ids; null until set.
   */
  private List<ShowItem> relations;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setAlbumId(long albumId) {
    this.albumId = albumId;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public List<ShowItem> getRelations() {
    return relations;
  }

  public void setRelations(List<ShowItem> relations) {
    this.relations = relations;
  }
}
