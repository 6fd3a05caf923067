/*
 * Checks the main screen's country drawer against users held by the test server. mainWith() stores
 * the people with their country codes, signs in the first and launches MainActivity, then waits
 * until the drawer lists the expected number of countries. The tests cover the per-country counts
 * and their order, and how picking a row or Worldwide sets the country that MainActivity and newly
 * built SearchFilter objects take. They also cover narrowing the list by keyword and a count
 * request that fails.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.model.CodeItem;
import com.quaronix.wepware.model.SearchFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AccountEndpoints;
import server.User;

public class CountryDrawerTest extends AppTestCase {

    /** Signs in the first of these people (id, country code) and opens the main screen once the drawer has loaded. */
    private Activity mainWith(int countries, String[]... people) throws Exception {
        // Each person is an id and a country code; all share the password secret1, and the wid is
        // derived as AccountEndpoints derives it.
        for (String[] person : people) {
            User user = new User();
            user.id = person[0];
            user.wid = AccountEndpoints.wid(person[0], "secret1");
            user.countryCode = person[1];
            server.store().add(user);
        }
        // Only the first person signs in; the others just add to their countries' counts.
        new AuthApi().signIn("id=" + people[0][0] + "&password=secret1&device=Android");
        Activity main = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView list = main.findViewById(R.id.popup_country_list);
        // countries is the number of distinct codes expected, e.g. 2 for two KR users and one US
        // user.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == countries);
        return main;
    }

    @Test
    public void theDrawerCountsUsersPerCountryAndSetsTheCountryTheListsUse() throws Exception {
        // Two KR users and one US user give two rows, the larger count first.
        Activity main = mainWith(2, new String[]{"mina", "KR"}, new String[]{"joon", "KR"}, new String[]{"emma", "US"});
        ListView countries = main.findViewById(R.id.popup_country_list);

        // Most users first; the drawer is drawn closed here, its rows laid out.
        String[] rows = {"South Korea 2", "United States 1"};
        // Each laid-out child's name and count are joined with a space, e.g. "South Korea 2".
        for (int i = 0; i < rows.length; i++) {
            View row = countries.getChildAt(i);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.country_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.country_item_count)).getText());
        }

        // Picking the second row makes US the current country, and a SearchFilter built afterwards
        // copies it.
        countries.performItemClick(countries.getChildAt(1), 1, 1);
        assertEquals("US", MainActivity.getCurCountryCode());
        assertEquals("US", new SearchFilter().mCountryCode);
        // Worldwide clears the filter's country to the empty string.
        main.findViewById(R.id.popup_country_worldwide).performClick();
        assertEquals("", new SearchFilter().mCountryCode);
    }

    @Test
    public void theSearchKeyNarrowsTheDrawerToMatchingNamesAndAnEmptyFieldShowsAll() throws Exception {
        // Three users in three countries, two of whose names contain Kor.
        Activity main = mainWith(3, new String[]{"mina", "KR"}, new String[]{"kim", "KP"}, new String[]{"emma", "US"});
        ListView countries = main.findViewById(R.id.popup_country_list);
        EditText keyword = main.findViewById(R.id.edit_country_keyword);
        keyword.setText("Kor");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching Kor keeps only the two names ending in Korea.
        assertEquals(2, countries.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(((CodeItem) countries.getAdapter().getItem(i)).mName.endsWith(" Korea"));
        }
        // A null view is enough for the click; the code picked is the one at position 1 of the
        // filtered adapter.
        countries.performItemClick(null, 1, 1);
        assertEquals(((CodeItem) countries.getAdapter().getItem(1)).mCode, MainActivity.getCurCountryCode());

        // An empty keyword brings back all three countries.
        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(3, countries.getAdapter().getCount());
    }

    @Test
    public void aCountListThatCantBeLoadedIsTold() throws Exception {
        // The count request fails, so the drawer gets no countries and mainWith waits for zero.
        failWhile("/web/membership/country/totalnumber");
        Activity main = mainWith(0, new String[]{"mina", "KR"});
        // The failure is told through the loading-failed toast.
        assertTrue(AppDriver.waitUntil(() -> main.getString(R.string.msg_info_loading_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((ListView) main.findViewById(R.id.popup_country_list)).getAdapter().getCount());
    }
}
