package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.model.SearchFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.AccountEndpoints;
import server.User;

public class CountryDrawerTest extends AppTestCase {

    @Test
    public void theDrawerCountsUsersPerCountryAndSetsTheCountryTheListsUse() throws Exception {
        String[][] people = {{"mina", "KR"}, {"joon", "KR"}, {"emma", "US"}};
        for (String[] person : people) {
            User user = new User();
            user.id = person[0];
            user.wid = AccountEndpoints.wid(person[0], "secret1");
            user.countryCode = person[1];
            server.store().add(user);
        }
        new AuthApi().signIn("id=mina&password=secret1&device=Android");
        Activity main = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView countries = main.findViewById(R.id.popup_country_list);
        AppDriver.waitUntil(() -> countries.getAdapter().getCount() == 2);

        // Most users first; the drawer is drawn closed here, its rows laid out.
        String[] rows = {"South Korea 2", "United States 1"};
        for (int i = 0; i < rows.length; i++) {
            View row = countries.getChildAt(i);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.country_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.country_item_count)).getText());
        }

        countries.performItemClick(countries.getChildAt(1), 1, 1);
        assertEquals("US", MainActivity.getCurCountryCode());
        assertEquals("US", new SearchFilter().mCountryCode);
        main.findViewById(R.id.popup_country_worldwide).performClick();
        assertEquals("", new SearchFilter().mCountryCode);
    }
}
