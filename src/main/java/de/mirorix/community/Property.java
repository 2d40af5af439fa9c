package de.mirorix.community;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree of choices (id, name, children), as a selection dialog shows it.
 */
public class Property {

  private int mId;
  private String mName;
  private List<Property> mChildren = new ArrayList<Property>();

  public Property(int id, String name) {
    mId = id;
    mName = name;
  }

  public void addChild(Property child) {
    mChildren.add(child);
  }

  public int getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public List<Property> getChildren() {
    return mChildren;
  }
}
