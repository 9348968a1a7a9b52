/*
 * Runs one test per activity declared in src/main/AndroidManifest.xml: the parameter list is read
 * from the manifest, each class is built with an explicit intent and taken through setup, and a
 * case passes if the activity is still running with something in its content view or if it started
 * another activity.
 */
package com.pelveZa.printer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Every activity the manifest declares starts by intent and shows its layout, or hands on. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ActivitiesStartTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> declared() throws Exception {
        // Reads the manifest from the module folder the tests run in; every activity element
        // becomes one case named by its class.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        List<Object[]> names = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = ((Element) nodes.item(i)).getAttribute("android:name");
            // A leading dot marks a name relative to the package, e.g. ".Foo" becomes
            // com.pelveZa.printer.Foo; other names are used as written.
            names.add(new Object[]{name.startsWith(".") ? "com.pelveZa.printer" + name : name});
        }
        return names;
    }

    private final String name;

    public ActivitiesStartTest(String name) {
        this.name = name;
    }

    @Test
    public void resumesWithItsLayout() throws Exception {
        // asSubclass fails the case at once if a declared name is not an Activity.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        // Idling the main looper lets work posted during setup run, which may finish the activity
        // or start the next one.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        boolean shown = !activity.isFinishing() && content.getChildCount() > 0;
        // An activity that forwards to another and finishes passes through this branch.
        boolean handedOn = shadowOf(activity).getNextStartedActivity() != null;
        assertTrue(name + " shows nothing", shown || handedOn);
    }
}
