package com.wn.livepusher.model;

import java.util.List;

/**
 * One product media of the product dialog, kept as JSON: type 1 is a video, 2 a picture;
 * albumId is its MediaStore id, relations the ids of the items it is related to. Two items with
 * the same id are equal.
 */
public class ProductItem {

  private long id;

  private long albumId;

  private String path;

  private int type;

  private String name;

  private String thumbnail;

  /**
   * Ids of other items, not the items themselves; null until set.
   */
  private List<Long> relations;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getAlbumId() {
    return albumId;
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

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public List<Long> getRelations() {
    return relations;
  }

  public void setRelations(List<Long> relations) {
    this.relations = relations;
  }

  @Override
  public boolean equals(Object o) {
    // Only the id counts, so a list lookup still finds an item after its path, type or relations
    // change.
    return o instanceof ProductItem && ((ProductItem) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "ProductItem{id=" + id + ", type=" + type + ", name=" + name + ", path=" + path
        + ", relations=" + relations + "}";
  }
}
