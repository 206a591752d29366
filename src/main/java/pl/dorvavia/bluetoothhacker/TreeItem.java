/*
 * Serializable tree node with a type code, a label, an optional value and an array of child nodes;
 * type 3 marks a folder.
 */
package pl.dorvavia.bluetoothhacker;

public class TreeItem implements java.io.Serializable {
    public int type;
    public TreeItem[] children;
    public String label;
    public String value;

    public TreeItem(int type, String label, TreeItem[] children, String value) {
        this.type = type;
        this.children = children;
        this.label = label;
        this.value = value;
    }

    public TreeItem(int type, String label, TreeItem[] children) {
        this(type, label, children, null);
    }

    public boolean isFolder() {
        return type == 3;
    }

    /**
     * A folder counts as empty only when children is null; a zero-length array is not treated as
     * empty.
     */
    public boolean isEmptyFolder() {
        if (type != 3)
            return false;
        return children == null;
    }
}
