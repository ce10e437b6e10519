/*
 * Drives UserInfoManager against the API server through its login lifecycle. An SMS login stores
 * account, session and verified phone, and a later login check only refreshes the identity tag.
 * Logout reaches the server and clears the session, and a phone the server does not know is logged
 * out. The test also covers geo lookups in the locality database. Local broadcasts are recorded in
 * order, so each test can assert which of login and logout were announced.
 */
package com.cyrotec.app.wuliu.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.location.BDLocation;
import com.cyrotec.app.mass.manager.PhoneNumberManager;
import com.cyrotec.app.wuliu.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The login session: an SMS login, its check with the server, logout and the location.
 */
public class UserInfoManagerTest extends AppTestBase {
    private static final String MOBILE = "13800138000";

    /**
     * UserInfoManager is a singleton kept across tests, which is why fields it holds are reset by
     * hand.
     */
    private final UserInfoManager users = (UserInfoManager) UserInfoManager.getInstance();
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        // One receiver records each action in arrival order for both filters registered below.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("action_login"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("logout"));
    }

    /**
     * The manager outlives the test's app: the next app starts without a location.
     */
    @After
    public void forgetTheLocation() {
        users.location = null;
    }

    /**
     * The identity tag is private, so it is read by reflection to observe what the login check
     * changed.
     */
    private int identityTag() throws Exception {
        Field tag = UserInfoManager.class.getDeclaredField("userIdentityTag");
        tag.setAccessible(true);
        return tag.getInt(users);
    }

    @Test
    public void smsLoginStoresTheAccountAndTheVerifiedPhone() throws Exception {
        JSONObject login = smsLogin(MOBILE);

        assertEquals(MOBILE, PhoneNumberManager.getInstance().getVerifiedPhoneNumber());
        assertEquals(login.getString("uid"), app.userAccount.getUserId());
        assertEquals(String.valueOf(login.getLong("customer_id")), app.userAccount.getCustomer_id());
        assertEquals(login.getString("sid"), app.userAccount.getSid());
        assertEquals(login.getString("nickname"), users.getUserNickName());
        // A login announces action_login only, and no logout.
        assertEquals(List.of("action_login"), broadcasts);

        // the check is signed with the login's session key; the server knows the login, so the
        // check only refreshes the identity tag
        users.saveUserIdentityTag(0);
        users.checkPhoneLoginStatus();
        waitFor(() -> identityTag() == 1);
        // macOk confirms the check request was signed with the login's session key.
        assertTrue(server.last("/wuliu/login/check").macOk);
        assertTrue(PhoneNumberManager.getInstance().hasPhoneNumberVerified());
    }

    @Test
    public void logoutTellsTheServerAndClearsTheSession() throws Exception {
        String uid = smsLogin(MOBILE).getString("uid");

        users.logout();
        idle();
        waitFor(() -> server.last("/wuliu/logout") != null);
        // The logout request carries the logged-in user's uid in its X-User-Id header.
        assertEquals(uid, server.last("/wuliu/logout").header("X-User-Id"));
        assertFalse(PhoneNumberManager.getInstance().hasPhoneNumberVerified());
        // After logout the customer id and sid are empty strings and the numeric customer id is 0.
        assertEquals("", app.userAccount.getCustomer_id());
        assertEquals(0, users.getCustomerId());
        assertEquals("", app.userAccount.getSid());
        assertEquals(List.of("action_login", "logout"), broadcasts);
    }

    @Test
    public void aLoginTheServerDoesNotKnowIsLoggedOut() throws Exception {
        // A verified phone is set without any login on the server, so the server does not
        // recognise it.
        PhoneNumberManager.getInstance().setVerifiedPhoneNumber("13900139000");

        users.checkPhoneLoginStatus();
        // The check's failure leads to a logout, which is observed through the logout broadcast.
        waitFor(() -> broadcasts.contains("logout"));
        assertEquals("13900139000", server.last("/wuliu/login/check").params().getString("phone"));
        assertNotNull(server.last("/wuliu/logout"));
        assertFalse(PhoneNumberManager.getInstance().hasPhoneNumberVerified());
    }

    /**
     * Builds a location fix with only the fields saveGeo is tested on.
     */
    private static BDLocation at(double latitude, double longitude, String city, String district) {
        BDLocation location = new BDLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setCity(city);
        location.setDistrict(district);
        return location;
    }

    @Test
    public void saveGeoFindsTheCityAndCountyInTheLocalityDatabase() throws Exception {
        // The singleton may keep city and county from an earlier test, so they are cleared for
        // waitFor to see this lookup's result.
        users.locationCity = null;
        users.locationCounty = null;
        users.saveGeo(at(23.13, 113.32, "广州市", "天河区"));
        // In the locality database Tianhe resolves to county 3101 within city 31.
        waitFor(() -> users.getAddrCounty() != null && users.getAddrCounty().getId() == 3101);
        assertEquals(31, users.getAddrCity().getId());
        // getGeo formats the fix as geo=latitude,longitude.
        assertEquals("geo=23.13,113.32", app.getGeo());

        // a municipality is stored without its 市; a fix below zero counts as none
        users.saveGeo(at(-1, 116.4, "北京市", "海淀区"));
        // Haidian resolves to county 12 within Beijing, id 1.
        waitFor(() -> users.getAddrCounty().getId() == 12);
        assertEquals(1, users.getAddrCity().getId());
        // The latitude of -1 was stored as 0.0.
        assertEquals(0.0, users.getLatitude(), 0);

        // a city the database does not know takes the county with it
        users.saveGeo(at(23.13, 113.32, "无名市", "海淀区"));
        // An unknown city clears both city and county, even though the district exists.
        waitFor(() -> users.getAddrCity() == null && users.getAddrCounty() == null);
    }
}
