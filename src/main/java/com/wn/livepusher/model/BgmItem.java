package com.wn.livepusher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One background music: ids below 20 are the bundled ones (path in assets), others a file path.
 * It travels as JSON (settings) and as a Parcelable (the library screen). Two items with the
 * same id are equal.
 */
public class BgmItem implements Parcelable {

  private long id;

  private String name;

  private String path;

  public BgmItem() {
  }

  /**
   * Reads the fields in the order writeToParcel writes them (id, name, path). Changing one order
   * without the other mixes up the fields.
   */
  protected BgmItem(Parcel in) {
    id = in.readLong();
    name = in.readString();
    path = in.readString();
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public boolean equals(Object o) {
    // Only the id counts, so a renamed copy still matches its library entry in indexOf and
    // contains.
    return o instanceof BgmItem && ((BgmItem) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeString(path);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<BgmItem> CREATOR = new Creator<BgmItem>() {
    @Override
    public BgmItem createFromParcel(Parcel in) {
      return new BgmItem(in);
    }

    @Override
    public BgmItem[] newArray(int size) {
      return new BgmItem[size];
    }
  };
}
