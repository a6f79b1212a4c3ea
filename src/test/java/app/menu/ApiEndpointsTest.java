/*
 * Checks the endpoint lookup. Keys are expected to be trimmed and upper-cased, and unknown keys
 * give null. A per-group URL wins over the default when the saved user group matches it after
 * trimming and upper-casing.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import my.gov.norlenix.jkr.SYSTEM_Global;

/** The endpoint lookup every request of jobs 2, 3 and 7 goes through. */
@RunWith(RobolectricTestRunner.class)
public class ApiEndpointsTest {

    @Test
    public void keyIsTrimmedAndUpperCasedUnknownIsNullAndUserGroupWins() {
        String login = "https://portal.example/event21/modules/event/login.php";
        assertEquals(login, ApiEndpoints.getUrl(" get_login "));
        assertEquals("https://portal.example/tb/web/notification/index", ApiEndpoints.getUrl("GET_NOTIFICATION_TOKEN_REGISTER"));
        assertNull(ApiEndpoints.getUrl("GET_NOTHING"));

        // urlsByEndpoint is static and shared, so the VIP entry added here is removed in the
        // finally block.
        ApiEndpoints.urlsByEndpoint.get("GET_LOGIN").put("VIP", "https://vip.example/login");
        try {
            SYSTEM_Global.prefStore.setString("user_group_name", " vip ");
            assertEquals("https://vip.example/login", ApiEndpoints.getUrl("GET_LOGIN"));
            // GET_REGISTER has no VIP entry, so its default URL is expected even while the group
            // is set.
            assertEquals("https://portal.example/event21/modules/event/registration.php", ApiEndpoints.getUrl("GET_REGISTER"));
            SYSTEM_Global.prefStore.setString("user_group_name", "OTHER");
            assertEquals(login, ApiEndpoints.getUrl("GET_LOGIN"));
        } finally {
            ApiEndpoints.urlsByEndpoint.get("GET_LOGIN").remove("VIP");
        }
    }
}
