/*
 * Tests how the API library delivers results against the stub server. One test covers an
 * unreachable server, which must give a null value with an error on the main thread. The other
 * covers getOrganization answering its first callback from the cache and its second from the
 * server.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Services.OrganizationService;

import org.junit.Test;

public class ApiLibraryTest extends AppTest {

    @Test
    public void aStoppedServerDeliversAnErrorOnTheMainThread() {
        // Captured first so the test can later check that a null dictionary leaves this same theme
        // object in place.
        ApplicationTheme defaults = ThemeManager.currentTheme;
        server.stop();
        Result<OrganizationTheme> theme = new Result<>();
        // With the server stopped, the result must be null and the error must say "could not be
        // reached".
        OrganizationService.getTenantTheme(theme);
        assertNull(theme.await().value);
        assertTrue(theme.error.errorMessage.contains("could not be reached"));
        assertTrue(theme.onMainThread);
        // A null dictionary must keep the current theme, which assertSame checks by identity.
        ThemeManager.setCurrentThemeFromDictionary(null);
        assertSame(defaults, ThemeManager.currentTheme);
    }

    @Test
    public void theCachedOrganizationComesFirstAndTheFetchedOneGoesToTheSecondCallback() {
        signIn("pat@example.com", "secret1");
        // The server's name changes after sign-in has already loaded the organization. The cached
        // callback must therefore see the old name and the fresh one the new name.
        server.state.organizations.get(0).name = "Camp Pinewood Lake";
        Result<Organization> cached = new Result<>();
        Result<Organization> fresh = new Result<>();
        OrganizationManager.getOrganization(true, cached, fresh);
        assertEquals("Camp Pinewood", cached.await().value.name);
        assertEquals("Camp Pinewood Lake", fresh.await().value.name);
    }
}
