/*
 * Turns an XML resource into a tree of CameraPreference objects. inflate walks the pull parser's
 * events with a stack of the open elements. Each start tag is built by newPreference from its tag
 * name and becomes the root if the stack is empty; otherwise it is added to the element on top of
 * the stack. It is then pushed, and each end tag pops. The AttributeSet passed to each constructor
 * comes from the same parser, and it is read while the parser sits on that tag.
 */
package cn.quavitia.kxcamera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Inflates a camera preference tree from XML. Each tag names a CameraPreference class of this
 * package, built with its (Context, AttributeSet) constructor; the children of a PreferenceGroup
 * tag become its children.
 */
public class PreferenceInflater {
    /**
     * Prefix for tag names without a dot, so short tags resolve to classes of this package.
     */
    private static final String PACKAGE_NAME = PreferenceInflater.class.getPackage().getName();

    private final Context context;

    public PreferenceInflater(Context context) {
        this.context = context;
    }

    /**
     * Example: <PreferenceGroup><ListPreference/></PreferenceGroup> pushes the group as root, adds
     * the list to it, pushes it, then the two end tags pop both. A document with no element
     * returns null; with several top-level elements, the last one is returned.
     */
    public CameraPreference inflate(int xmlId) {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ArrayList<CameraPreference> stack = new ArrayList<>();
        CameraPreference root = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    CameraPreference pref = newPreference(parser.getName(), attrs);
                    if (stack.isEmpty()) {
                        root = pref;
                    } else {
                        CameraPreference parent = stack.get(stack.size() - 1);
                        // Nesting under anything but a PreferenceGroup fails the whole inflate.
                        if (!(parent instanceof PreferenceGroup)) {
                            throw new IllegalStateException("Only a PreferenceGroup holds children: " + parser.getName());
                        }
                        ((PreferenceGroup) parent).addChild(pref);
                    }
                    stack.add(pref);
                } else if (type == XmlPullParser.END_TAG) {
                    // Each end tag pairs with an earlier start tag, so the stack is not empty
                    // here.
                    stack.remove(stack.size() - 1);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot inflate camera preferences", e);
        } finally {
            // Runs on success and on failure, so the resource parser is closed either way.
            parser.close();
        }
        return root;
    }

    private CameraPreference newPreference(String tag, AttributeSet attrs) {
        try {
            // For example, "ListPreference" becomes PACKAGE_NAME + ".ListPreference"; a name with
            // a dot is used as a full class name.
            Class<?> cls = Class.forName(tag.indexOf('.') >= 0 ? tag : PACKAGE_NAME + "." + tag);
            Constructor<?> constructor = cls.getConstructor(Context.class, AttributeSet.class);
            // A missing class or constructor, or a constructor that throws, is wrapped below. A
            // class that is not a CameraPreference fails this cast with ClassCastException, which
            // is not wrapped.
            return (CameraPreference) constructor.newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unknown camera preference: " + tag, e);
        }
    }
}
