/*
 * Holds a simple element tree where each node has a name, one text value, string attributes and
 * ordered children; getElementsByTagName searches that tree for matching nodes.
 */
import java.util.Hashtable;
import java.util.Vector;

public class Node {
	String name;

	public Node(String name) {
		this.name = name;
	}

	public void addAttribute(String key, String value) {
		attrs.put(key, value);
	}

	public void addChild(Node child) {
		children.add(child);
	}

	/**
	 * Replaces any earlier text rather than appending to it.
	 */
	public void addText(String text) {
		this.text = text;
	}

	public String getAttributeValue(String key) {
		return (String) attrs.get(key);
	}

	public Vector getChildNodes() {
		return children;
	}

	public Vector getElementsByTagName(String tagName) {
		return getElementByTagName(tagName, new Vector());
	}

	public String getNodeName() {
		return name;
	}

	public String getNodeText() {
		return text;
	}

	public String toString() {
		String s = "name\t" + name + "\ttext\t" + text;
		s += attrs.toString() + "\n";
		return s;
	}

	/**
	 * Checks this node before its children, in child order, so matches come back in pre-order; one
	 * vector is passed down and returned.
	 */
	private Vector getElementByTagName(String tagName, Vector v) {
		if (name.equals(tagName))
			v.add(this);
		for (int i = 0; i < children.size(); i++) {
			v = ((Node) children.elementAt(i)).getElementByTagName(tagName, v);
		}
		return v;
	}

	String text = "";

	Hashtable attrs = new Hashtable();

	Vector children = new Vector();
}
