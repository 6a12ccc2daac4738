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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Validation and saving in the server detail, against the app's own repository (ServerSettingsViewModel), as SplashActivity uses it. */
@RunWith(RobolectricTestRunner.class)
public class CUIServerSettingsDetailViewModelTest {

    private Application app;
    private CUIIServerSettingsRepository repository;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ServerSettingsViewModel serverSettings = new ServerSettingsViewModel(app);
        repository = serverSettings.getServerSettingsRepository();
        serverSettings.fetchServersFromDB();
        TestSupport.idleUntil(() -> repository.getServers().getValue() != null);
    }

    private List<? extends CUIIServer> servers() {
        return repository.getServers().getValue();
    }

    private boolean save(boolean requireHttps, CUIIServer server, boolean newServer, String name, String url) {
        CUIServerSettingsDetailFragmentArgs args = new CUIServerSettingsDetailFragmentArgs(
                new CUIServerSettingsConfiguration(requireHttps), server, newServer);
        lastViewModel = new CUIServerSettingsDetailViewModel(app, args, repository);
        return lastViewModel.validateAndMaybeSaveServer(new CUIServerData(name, url), args);
    }

    private CUIServerSettingsDetailViewModel lastViewModel;

    private Server parsedServer() {
        return SettingsUtil.parseJSONServerData(TestSupport.serverJson("https://gateway.example.com/ionapi"));
    }

    @Test
    public void invalidFieldsAreAllReportedAndNothingIsSaved() {
        assertFalse(save(true, parsedServer(), true, " ", "not a url"));
        assertEquals(app.getString(R.string.error_field_cannot_be_empty), lastViewModel.getServerNameError().getValue());
        assertNotNull(lastViewModel.getServerURLError().getValue());

        assertFalse(save(true, parsedServer(), true, "Plant A", ""));
        assertNull(lastViewModel.getServerNameError().getValue());
        assertEquals(app.getString(R.string.error_field_cannot_be_empty), lastViewModel.getServerURLError().getValue());
        assertTrue(servers().isEmpty());
    }

    @Test
    public void httpIsRefusedOnlyWhenHttpsIsRequired() {
        assertFalse(save(true, parsedServer(), true, "Plant A", "http://plant-a.example.com"));
        assertEquals(app.getString(R.string.security_protocol_not_allowed), lastViewModel.getServerURLError().getValue());
        assertTrue(servers().isEmpty());

        assertTrue(save(false, parsedServer(), true, "Plant A", "http://plant-a.example.com"));
        assertNull(lastViewModel.getServerURLError().getValue());
        assertEquals("http://plant-a.example.com", servers().get(0).getURL());
    }

    @Test
    public void newServerIsAddedAndMadeCurrent() {
        assertTrue(save(true, parsedServer(), true, "Plant A", "https://plant-a.example.com"));

        assertEquals(1, servers().size());
        CUIIServer added = servers().get(0);
        assertEquals("Plant A", added.getName());
        assertEquals("https://plant-a.example.com", added.getURL());
        assertTrue(added.isSelected());
    }

    @Test
    public void existingServerIsUpdatedUnlessItIsAnMdmServer() {
        save(true, parsedServer(), true, "Plant A", "https://plant-a.example.com");
        Server existing = (Server) servers().get(0);

        assertTrue(save(true, existing, false, "Plant B", "https://plant-b.example.com"));
        assertEquals(1, servers().size());
        assertEquals("Plant B", servers().get(0).getName());
        assertEquals("https://plant-b.example.com", servers().get(0).getURL());

        existing.mdmServer = true;
        assertTrue(save(true, existing, false, "Plant C", "https://plant-c.example.com"));
        assertEquals("Plant B", servers().get(0).getName());
    }
}
