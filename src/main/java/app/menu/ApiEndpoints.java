/*
 * Resolves a logical endpoint name to a web address for the signed-in user's group. A static block
 * fills a two-level map that goes from endpoint name to a per-group map, and every entry shown has
 * only a DEFAULT address. getUrl upper-cases both the endpoint name and the stored user group. It
 * then returns the group's address if one is present and the DEFAULT address otherwise.
 */
package app.menu;

import java.util.HashMap;
import java.util.Map;

import my.gov.norlenix.jkr.SYSTEM_Global;

public class ApiEndpoints{

    /**
     * Both key levels are upper case because getUrl upper-cases its lookups, so a key added in
     * lower case would never match.
     */
    public static final HashMap<String, Map<String,String>> urlsByEndpoint = new HashMap<>();
    /**
     * Every getUrl call rewrites this with the trimmed, upper-cased user_group_name preference,
     * which is empty when the preference is unset.
     */
    public static String userGroup;

    /**
     * The static block uses this as a scratch reference while it builds entries; afterwards it
     * points at the GET_NOTIFICATION_TOKEN_REGISTER map.
     */
    public static Map<String,String> defaultUrlMap;

    static {
        // Each entry gets its own new map, because reusing one map would let each later put of
        // DEFAULT overwrite the address that every earlier endpoint shares.
        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/modules/event/login.php");
        urlsByEndpoint.put("GET_LOGIN", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/modules/event/registration.php");
        urlsByEndpoint.put("GET_REGISTER", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/plugins/mz_viewer/web/viewer.html?https://portal.example/event21/upload/file_folder/books/program.pdf");
        urlsByEndpoint.put("GET_DIGITAL_ECONOMY_BOOKLET", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/modules/web/pages.php?mod=news_feed");
        urlsByEndpoint.put("GET_NEWS_FEED", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/modules/web/pages.php?mod=download&sub=download_mobile");
        urlsByEndpoint.put("GET_RESOURCES", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/modules/web/pages.php?mod=waktu_solat");
        urlsByEndpoint.put("GET_WAKTU_SOLAT", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/modules/web/pages.php?mod=announcement&sub=announcement_mobile");
        urlsByEndpoint.put("GET_ANNOUNCEMENT", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/page-0-0-11-PROGRAMME.html");
        urlsByEndpoint.put("GET_SCHEDULE", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/page-0-0-3-VENUE.html");
        urlsByEndpoint.put("GET_VENUE", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/modules/web/pages.php?mod=delegate");
        urlsByEndpoint.put("GET_MY_DETAIL", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/event21/page-0-0-12-Contact.html");
        urlsByEndpoint.put("GET_CONTACT_SECRETARIAT", defaultUrlMap);

        defaultUrlMap = new HashMap<>();
        defaultUrlMap.put("DEFAULT", "https://portal.example/tb/web/notification/index");
        urlsByEndpoint.put("GET_NOTIFICATION_TOKEN_REGISTER", defaultUrlMap);

    }

    public static String getUrl(String endpoint){
        String result = null;
        userGroup = SYSTEM_Global.prefStore.getString("user_group_name", "").trim().toUpperCase();
        // A null endpoint throws NullPointerException here, while an unknown name skips the lookup
        // below and the method returns null.
        endpoint = endpoint.trim().toUpperCase();
        if (urlsByEndpoint.containsKey(endpoint)) {
            // For example, " get_venue " becomes GET_VENUE; if the user group is "ADMIN" and that
            // key is absent from the map, the DEFAULT address is returned.
            result = urlsByEndpoint.get(endpoint).containsKey(userGroup) ? urlsByEndpoint.get(endpoint).get(userGroup) + "" : urlsByEndpoint.get(endpoint).get("DEFAULT") + "";
        }
        return result;
    }

}
