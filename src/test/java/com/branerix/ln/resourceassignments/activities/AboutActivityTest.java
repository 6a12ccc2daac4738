/*
 * Opens AboutActivity and checks that the header shows the app name, that the libraries list has
 * one row for each entry of getDependencies, that the first row reads "AndroidX AppCompat", and
 * that tapping that row starts an ACTION_VIEW intent for the Apache licence URL.
 */
package com.branerix.ln.resourceassignments.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(false);

    @Test
    public void listsTheLibrariesAndOpensALicence() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(activity.getString(R.string.appName), ((TextView) activity.findViewById(R.id.about_appName)).getText().toString());
        ListView list = activity.findViewById(R.id.about_libraries);
        assertEquals(activity.getDependencies().size(), list.getAdapter().getCount());
        // The row is built straight from the adapter with no view to reuse. text1 is the
        // platform's standard text id for simple list rows.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("AndroidX AppCompat", row.getText().toString());

        // The click passes a null view and id 0, so the listener has to work from the position
        // alone.
        list.performItemClick(null, 0, 0);
        // Robolectric records the started intent instead of launching it, so its action and data
        // can be inspected.
        Intent licence = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", licence.getDataString());
    }
}
