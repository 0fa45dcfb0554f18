// Stand-in for the xtom.frame library: XtomObject, the plain base class of the library's objects.
package xtom.frame;

public class XtomObject {
	public XtomObject() {
	}
}
