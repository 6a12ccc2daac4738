/*
 * Validates and saves server details through CUIServerSettingsDetailViewModel, using the
 * repository that ServerSettingsViewModel provides. setUp loads the servers from the database and
 * waits until the list has a value, so servers() never returns null. Each save builds new fragment
 * arguments and a new view model. The tests then read the field-error LiveData and the repository
 * list right away, without idling, so they expect a save to publish its result immediately.
 */
package com.branerix.android.commonui.serversettings.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branerix.android.commonui.serversettings.CUIServerSettingsConfiguration;
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.utils.SettingsUtil;
import com.branerix.ln.resourceassignments.viewmodels.ServerSettingsViewModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Validation and saving in the server detail, with the app's repository as SplashActivity uses it. */
@RunWith(RobolectricTestRunner.class)
public class CUIServerSettingsDetailViewModelTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(false);


    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp. model is replaced on every save, so it always refers to the most recent one.
     */
    private CUIIServerSettingsRepository repository;
    private CUIServerSettingsDetailViewModel model;

    @Before
    public void setUp() throws Exception {
        ServerSettingsViewModel serverSettings = new ServerSettingsViewModel(app);
        repository = serverSettings.getServerSettingsRepository();
        serverSettings.fetchServersFromDB();
        // The fetch finishes asynchronously. idleUntil polls the main looper until the LiveData
        // holds a list, even an empty one.
        TestSupport.idleUntil(() -> repository.getServers().getValue() != null);
    }

    private List<? extends CUIIServer> servers() {
        return repository.getServers().getValue();
    }

    /** Saves on a new server (parsed from QR text) when server is null. */
    private boolean save(boolean requireHttps, CUIIServer server, String name, String url) {
        // With no server given, the arguments carry a server parsed from TestSupport.serverJson
        // and the last flag is true. With a server given, that server is passed with the flag
        // false.
        CUIServerSettingsDetailFragmentArgs args = new CUIServerSettingsDetailFragmentArgs(
                new CUIServerSettingsConfiguration(requireHttps),
                server != null ? server : SettingsUtil.parseJSONServerData(TestSupport.serverJson("https://gw.example.com")),
                server == null);
        // A new model each time means the error LiveData from the previous save cannot leak into
        // the next check.
        model = new CUIServerSettingsDetailViewModel(app, args, repository);
        // The typed name and URL come in as CUIServerData, separate from the server held in the
        // arguments.
        return model.validateAndMaybeSaveServer(new CUIServerData(name, url), args);
    }

    @Test
    public void invalidFieldsAreAllReportedAndNothingIsSaved() {
        String empty = app.getString(R.string.error_field_cannot_be_empty);
        // A name of only a space counts as empty. Both fields are reported in the same call, so
        // validation does not stop at the first bad field.
        assertFalse(save(true, null, " ", "not a url"));
        assertEquals(empty, model.getServerNameError().getValue());
        // Only the presence of a URL error is checked, not its text.
        assertNotNull(model.getServerURLError().getValue());

        // A valid name clears the name error, and an empty URL gets the same empty-field message.
        assertFalse(save(true, null, "Plant A", ""));
        assertNull(model.getServerNameError().getValue());
        assertEquals(empty, model.getServerURLError().getValue());
        // Neither rejected save stored anything.
        assertTrue(servers().isEmpty());
    }

    @Test
    public void httpIsRefusedOnlyWhenHttpsIsRequired() {
        // With HTTPS required, an http URL fails with the protocol message and nothing is stored.
        assertFalse(save(true, null, "Plant A", "http://a.example.com"));
        assertEquals(app.getString(R.string.security_protocol_not_allowed), model.getServerURLError().getValue());
        assertTrue(servers().isEmpty());

        // The same URL passes once HTTPS is no longer required, and it is stored unchanged.
        assertTrue(save(false, null, "Plant A", "http://a.example.com"));
        assertNull(model.getServerURLError().getValue());
        assertEquals("http://a.example.com", servers().get(0).getURL());
    }

    @Test
    public void newServerIsAddedAsCurrentAndExistingOneUpdatedUnlessMdm() {
        assertTrue(save(true, null, "Plant A", "https://a.example.com"));
        // Cast to the app's Server so the test can set mdmServer on it later.
        Server added = (Server) servers().get(0);
        assertEquals("Plant A", added.getName());
        // A newly added server becomes the selected one.
        assertTrue(added.isSelected());

        // Passing the stored server edits it in place, so the list still has one entry.
        assertTrue(save(true, added, "Plant B", "https://b.example.com"));
        assertEquals(1, servers().size());
        assertEquals("Plant B", servers().get(0).getName());
        assertEquals("https://b.example.com", servers().get(0).getURL());

        // Once the server is marked as MDM, the save still returns true, but the stored name stays
        // "Plant B".
        added.mdmServer = true;
        assertTrue(save(true, added, "Plant C", "https://c.example.com"));
        assertEquals("Plant B", servers().get(0).getName());
    }
}
