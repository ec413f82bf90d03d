/*
 * Walks, one step dictionary at a time, the "sequence" array of one named sheet in a root class's
 * plist stylesheet. The constructor parses the class's plist from assets once per class simple
 * name, keeps it in a static cache shared by all instances, picks the requested sheet or
 * "default", and takes its sequence. Any failure in that path is printed and leaves styleSequence
 * null and styleIdx at -1, so hasMoreElements then returns false. Callers must check
 * hasMoreElements before each nextElement.
 */
package com.lannorix.jillianmichaels.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;

public class StylesheetEnumerator implements Enumeration<NSDictionary> {

    private static final String TAG = StylesheetEnumerator.class.getSimpleName();

    // The class whose stylesheet is enumerated, passed in at runtime.
    private Class mRootClass;

    // Parsed stylesheets, keyed by the simple name of their root class.
    private static HashMap<String, NSDictionary> _cachedStyleSheets = new HashMap<String, NSDictionary>();

    private NSArray styleSequence = null;
    private int styleIdx = -1;


    public static String MEME = "meme";
    public static String CONDITION = "condition";
    public static String CALL = "call";
    public static String BLOCK = "block";
    public static String PAUSE = "pause";
    public static String CHILD_METHOD = "childMethod";
    public static String CLASS = "class";
    public static String PASS_CONTROL = "passesControl";
    public static String CHILD_CLASS = "childClass";
    public static String AWAIT_USER_INPUT = "await_user_input";
    public static String MODE_START = "mode_start";



    public StylesheetEnumerator(Context context,
                                Class<? extends StyleSheetObject> rootClass,
                                String sheetName) {

        mRootClass = rootClass;

        try {

            String styleClass = rootClass.getSimpleName();
            NSDictionary psroot;

            // The cache is keyed by simple name only, so two root classes with the same simple
            // name share one parsed stylesheet.
            if(_cachedStyleSheets.containsKey(styleClass)){
                psroot = _cachedStyleSheets.get(styleClass);
            }
            else {
                AssetManager mngr = context.getAssets();
                // For a root class named Foo this opens stylesheets/Foo_style.plist from the app
                // assets.
                InputStream is = mngr.open("stylesheets/" + styleClass + "_style.plist");
                try {

                    mngr.list("");

                    psroot = (NSDictionary) PropertyListParser.parse(is);
                } finally {
                    // Closing in finally releases the asset stream even when parsing throws,
                    // before the exception reaches the outer catch.
                    is.close();
                }

                _cachedStyleSheets.put(styleClass, psroot);
            }


            // If neither the requested sheet nor "default" exists, objectForKey yields null and
            // the call on it throws, which the catch below absorbs.
            sheetName = psroot.containsKey(sheetName) ? sheetName : "default";

            styleSequence = (NSArray) ((NSDictionary) psroot.objectForKey
                    (sheetName)).objectForKey("sequence");

            // The index becomes valid only after the sequence was read, which is what
            // hasMoreElements tests.
            styleIdx = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean hasMoreElements() {
        boolean rVal = false;

        if (styleSequence != null && styleIdx >= 0 &&
                styleIdx < styleSequence.count()) {
            rVal = true;
        }

        return rVal;
    }

    @Override
    public NSDictionary nextElement() {
        // Post-increment returns the current step and then advances; there is no bounds check
        // here.
        return (NSDictionary) styleSequence.objectAtIndex(styleIdx++);
    }
}
