/*
 * Drives StitchServiceManager directly against StitchServer on localhost:8080, without any app
 * screens. Each test sends a request through a service from the manager together with a callback
 * object, and that callback is posted on StitchServiceBus once the answer arrives. Events is
 * registered on the bus in setUp and collects each callback it receives; await idles the main
 * looper until one of the wanted type appears. unauthorizedCalls counts calls to the response-code
 * callback set on the builder, and the token the manager keeps after sign-in is what later
 * signed-in calls carry.
 */
package com.caltavik.stitchclientandroid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.caltavik.smeco.dto.callback.LookupAccountCallback;
import com.caltavik.smeco.dto.requests.LookupAccountRequest;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.AuthenticateUserCallback;
import com.caltavik.stitchclientandroid.callbacks.BillHistoryCallback;
import com.caltavik.stitchclientandroid.callbacks.OnLoadCallback;
import com.caltavik.stitchclientandroid.callbacks.RecoverPasswordCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.request.AddEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.AuthenticateUserRequest;
import com.caltavik.stitchclientandroid.dto.request.BillHistoryRequest;
import com.caltavik.stitchclientandroid.dto.request.OnLoadRequest;
import com.caltavik.stitchclientandroid.dto.request.RecoverPasswordRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit.client.Header;
import stubs.StitchServer;
import stubs.StubServers;

/**
 * The stitch client against the stand-in Stitch server: results come back as the callbacks
 * themselves, posted on StitchServiceBus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StitchServiceManagerTest {

    /**
     * Collects the callbacks posted on the bus; await scans it.
     */
    private final Events events = new Events();
    /**
     * Raised by the response-code callback given to the builder; the tests expect it to rise on a
     * 401.
     */
    private int unauthorizedCalls;
    private StitchServiceManager manager;

    @Before
    public void setUp() throws Exception {
        // The server is reset before each test, so enrollments added in one test do not show up in
        // another.
        StubServers.start();
        StitchServer.reset();
        StitchServiceManager.Builder<SmecoStitchClient> builder = new StitchServiceManager.Builder<>(
                RuntimeEnvironment.getApplication(), "http://localhost:8080/stitch", "smeco-app", null, 10);
        // Registering SmecoStitchClient here is what lets getService(SmecoStitchClient.class)
        // build the app's own service later.
        manager = builder.optionalServices(Collections.singletonList(SmecoStitchClient.class))
                .setResponseCodeCallback(() -> unauthorizedCalls++)
                .build();
        StitchServiceBus.getInstance().register(events);
    }

    @After
    public void tearDown() {
        // The bus outlives the test, so the Events of this test must be removed or it would keep
        // collecting in later tests.
        StitchServiceBus.getInstance().unregister(events);
    }

    @Test
    public void signInPostsTheUsersAccountsAndKeepsTheIssuedToken() {
        // signIn only sends the request; the result arrives later on the bus.
        signIn();

        AuthenticateUserCallback result = await(AuthenticateUserCallback.class);
        assertFalse(result.hasError());
        EnergyAccount home = result.getResponse().getEnergyAccounts().get(0);
        assertEquals("1000000001", home.getAccountSummary().getCustomerAccount());
        assertEquals("Springfield", home.getServicePoints().get(0).getAddress().getCity());
        // BigDecimal.equals also compares scale, so the amount must come back with exactly two
        // decimals.
        assertEquals(new BigDecimal("123.45"), home.getAmountDue());
        assertEquals(new LocalDate(2025, 7, 15), home.getAmountDueDate());
        assertNotNull(manager.getToken());
    }

    @Test
    public void signedInCallsCarryTheTokenAndWithoutOneTheServerRefusesThem() {
        // No sign-in has happened yet, so the call carries no token; the server answers 401 and
        // the response-code callback runs once.
        manager.getCommonService().getBillHistory(billHistoryRequest(), new BillHistoryCallback(manager, "refused"));
        BillHistoryCallback refused = await(BillHistoryCallback.class);
        assertEquals(401, refused.getResponseCode());
        assertEquals(1, unauthorizedCalls);

        // Clearing the list keeps await from returning the earlier refused BillHistoryCallback.
        events.received.clear();
        signIn();
        await(AuthenticateUserCallback.class);
        manager.getCommonService().getBillHistory(billHistoryRequest(), new BillHistoryCallback(manager, "bills"));
        BillHistoryCallback bills = await(BillHistoryCallback.class);
        assertFalse(bills.hasError());
        assertEquals(8, bills.getResponse().size());
        // Still 1: the authorized call did not trigger the response-code callback.
        assertEquals(1, unauthorizedCalls);
    }

    @Test
    public void anErrorBodyGivesTheMessageAndTitle() {
        Credentials credentials = new Credentials();
        credentials.setUserId("nobody");
        RecoverPasswordRequest request = new RecoverPasswordRequest();
        request.setCredentials(credentials);
        // The server knows no "nobody", so it answers 404 with a message and a title in its error
        // body.
        manager.getCommonService().recoverPassword(request, new RecoverPasswordCallback(manager, "recover"));

        RecoverPasswordCallback result = await(RecoverPasswordCallback.class);
        assertTrue(result.hasError());
        assertEquals(404, result.getResponseCode());
        assertEquals("No user was found with that user name or e-mail.", result.getErrorMessage());
        assertEquals("Reset failed", result.getErrorTitle());
        // After the callback is delivered the manager no longer reports the "recover" tag as
        // running.
        assertFalse(manager.isServiceRequestRunning("recover"));
    }

    @Test
    public void withoutConnectivityNothingIsSentAndTheCodeIsMinusOne() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        signIn();

        AuthenticateUserCallback result = await(AuthenticateUserCallback.class);
        assertTrue(result.hasError());
        // Without a network the request is never sent; the callback reports code -1 and no token
        // is stored.
        assertEquals(-1, result.getResponseCode());
        assertEquals(null, manager.getToken());
    }

    @Test
    public void theAppsOwnServiceRunsOnTheSameAdapter() {
        LookupAccountRequest request = new LookupAccountRequest();
        request.setPhone("(212) 555-1234");
        request.setToken("12345");
        // getService returns the app's own interface, built on the same adapter as the common
        // service.
        manager.getService(SmecoStitchClient.class).lookUpAccount(request, new LookupAccountCallback(manager, "lookup"));

        LookupAccountCallback result = await(LookupAccountCallback.class);
        assertFalse(result.hasError());
        assertEquals(2, result.getResponse().size());
        boolean paymentToken = false;
        // Scans the response headers by name for the PaymentToken header.
        for (Header header : result.getHeaderList()) {
            paymentToken |= header.getName().equals("PaymentToken");
        }
        assertTrue(paymentToken);
    }

    @Test
    public void anEnrollmentAddedAndThenRemovedByIdIsGoneOnTheNextLoad() {
        signIn();
        await(AuthenticateUserCallback.class);
        // Built the way the alert-type screen builds them, for the account's SMS contact.
        Enrollment asked = new Enrollment();
        asked.setRefId(5001);
        asked.setProgramCode("PAYMENT_STATUS");
        AddEnrollmentsRequest add = new AddEnrollmentsRequest();
        add.setArticleId(5001);
        add.setContactId(3);
        add.setEnrollments(new ArrayList<Enrollment>());
        add.getEnrollments().add(asked);
        manager.getCommonService().addEnrollmentsWithNotifiId(add, new AddEnrollmentsCallback(manager, "add"));
        AddEnrollmentsCallback addResult = await(AddEnrollmentsCallback.class);
        assertFalse(addResult.hasError());
        Enrollment added = addResult.getResponse().get(0);
        // contains compares by Enrollment's equals against the list freshly loaded from the
        // server.
        assertTrue(loadEnrollments().contains(added));

        RemoveEnrollmentsRequest remove = new RemoveEnrollmentsRequest();
        // The removal names the article through the added enrollment's refId and the enrollment by
        // its id as a string.
        remove.setArticleId(added.getRefId());
        remove.setEnrollmentId(new ArrayList<String>());
        remove.getEnrollmentIds().add(String.valueOf(added.getId()));
        manager.getCommonService().removeEnrollmentsWithNotifiId(remove, new RemoveEnrollmentsCallback(manager, "remove"));
        assertFalse(await(RemoveEnrollmentsCallback.class).hasError());

        // Checks by id that no loaded enrollment is the one that was removed.
        for (Enrollment left : loadEnrollments()) {
            assertFalse(left.getId().equals(added.getId()));
        }
    }

    private List<Enrollment> loadEnrollments() {
        // Clearing first makes await return this load's OnLoadCallback, not one left from an
        // earlier load.
        events.received.clear();
        OnLoadRequest request = new OnLoadRequest();
        request.setAccountId("1000000001");
        manager.getCommonService().onLoad(request, new OnLoadCallback(manager, "load"));
        OnLoadCallback result = await(OnLoadCallback.class);
        assertFalse(result.hasError());
        return result.getResponse().getEnrollments();
    }

    private void signIn() {
        // The same credentials as the seed user the app tests sign in with.
        manager.getCommonService().authenticateUser(new AuthenticateUserRequest("SMECO", "jsmith", "Sunny-Day-42"),
                new AuthenticateUserCallback(manager, "sign-in"));
    }

    private static BillHistoryRequest billHistoryRequest() {
        BillHistoryRequest request = new BillHistoryRequest();
        request.setAccountId("1000000001");
        return request;
    }

    /** Runs the main looper, where Retrofit delivers, until an event of the type has come. */
    private <E> E await(Class<E> type) {
        // Gives the server up to 15 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the callbacks Retrofit queued on the main looper, which is how they
            // reach Events.
            shadowOf(Looper.getMainLooper()).idle();
            // Returns the first received event of the asked type, in arrival order.
            for (Object event : events.received) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so the return below is only there to satisfy the compiler.
        fail("No " + type.getSimpleName() + " on the bus");
        return null;
    }

    /** Otto delivers to methods declared on the registered class, one per event type. */
    public static class Events {
        /**
         * Every handler adds to this one list, so await can search all event types in arrival
         * order.
         */
        final List<StitchCallback<?>> received = new ArrayList<>();

        @Subscribe public void on(AuthenticateUserCallback event) { received.add(event); }
        @Subscribe public void on(BillHistoryCallback event) { received.add(event); }
        @Subscribe public void on(RecoverPasswordCallback event) { received.add(event); }
        @Subscribe public void on(LookupAccountCallback event) { received.add(event); }
        @Subscribe public void on(OnLoadCallback event) { received.add(event); }
        @Subscribe public void on(AddEnrollmentsCallback event) { received.add(event); }
        @Subscribe public void on(RemoveEnrollmentsCallback event) { received.add(event); }
    }
}
