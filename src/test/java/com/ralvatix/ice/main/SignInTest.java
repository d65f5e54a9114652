/*
 * Tests login and registration against a sign-in stub run by TrainNet from
 * "stubs/SignInServer.java" on port 8080 of SERVER. Setup points the app's sign-in address
 * preference at the stub and routes the JVM's HTTP through the stub as a proxy. The stub logs the
 * app's connectivity check as "check ..." and sign-in calls as "request ...". Tests assert on that
 * log through saw, last and count, and on dialogs and started activities. After each test, the
 * proxy properties are cleared and the net is closed, because system properties are JVM-wide.
 */
package com.ralvatix.ice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.R;
import com.ralvatix.ice.TrainNet;
import com.ralvatix.ice.utilities.DfoeProgressDialog;
import com.ralvatix.ice.utilities.ParamDefaults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private TrainNet net;
    private TrainNet.StandIn signIn;
    private Application app;

    @Before
    public void startSignInService() throws Exception {
        net = TrainNet.start();
        signIn = net.inNamespace("stubs/SignInServer.java", TrainNet.SERVER, "8080");
        // Waits until the stub is listening before the app can send anything to it.
        TrainNet.waitFor(signIn, "ready");
        app = AppTestSupport.phone("127.0.0.1");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ParamDefaults.SIGN_IN_ADDRESS_KEY, "http://" + TrainNet.SERVER + ":8080/").commit();
        proxy(TrainNet.SERVER, 8080);
    }

    @After
    public void stopSignInService() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        net.close();
    }

    /** Routes the JVM's HTTP, and so the app's connection check, through that proxy. */
    private static void proxy(String host, int port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    /**
     * Builds a fresh LoginActivity, fills two fields by id and clicks the given button, which
     * covers both the login and registration forms.
     */
    private LoginActivity submit(int numberId, String number, int secondId, String second, int buttonId) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(numberId)).setText(number);
        ((EditText) login.findViewById(secondId)).setText(second);
        login.findViewById(buttonId).performClick();
        return login;
    }

    /**
     * Fills only name and number, leaving the mail field empty.
     */
    private LoginActivity register(String name, String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.registration_name)).setText(name);
        ((EditText) login.findViewById(R.id.registration_number)).setText(number);
        login.findViewById(R.id.registration_submit).performClick();
        return login;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given text exactly;
     * used where the message sits in a custom dialog layout.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void registrationWithoutMailReachesTheServiceAndOpensTheMainScreen() throws Exception {
        LoginActivity login = register("Asha", "9876543210");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button dismisses the confirmation, so no check is sent and the activity
        // stays.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs pending main-looper work, so the assertions that nothing happened are not made too
        // early.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertFalse(signIn.saw("check"));

        login.findViewById(R.id.registration_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.started(app, MainActivity.class);
        // The connectivity check reached the stub through the proxy, and the registration request
        // followed.
        assertTrue(signIn.saw("check http://www.google.co.in/"));
        String request = signIn.last("request");
        // The request JSON carries the name, the number, and device and OS fields taken from
        // Robolectric's Build values.
        assertTrue(request, request.contains("\"name\":\"Asha\"") && request.contains("\"mobile_number\":\"9876543210\"")
                && request.contains("\"" + ParamDefaults.DEVICE_DETAILS + "\":\"robolectric (robolectric)\"")
                && request.contains("\"" + ParamDefaults.REQUEST_PARAMS_OS_VERSION + "\":\"Android 15 (35)\""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void existingUserLogsInUnknownOrBlankIsRefused() throws Exception {
        // The stub learns this number, so a later login with it succeeds and the request includes
        // the pass key.
        signIn.type("register 9876543210");
        TrainNet.waitFor(signIn, "registered");
        submit(R.id.login_number, "9876543210", R.id.login_passKey, "4321", R.id.login_submit);
        AppTestSupport.started(app, MainActivity.class);
        assertTrue(signIn.last("request").contains("\"pass_key\":\"4321\""));

        // An unknown number gets an error toast; the activity stays open and nothing is started.
        LoginActivity unknown = submit(R.id.login_number, "9123456780", R.id.login_passKey, "4321", R.id.login_submit);
        AppTestSupport.pumpUntil(() -> "Username or password incorrect".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(unknown.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Counts requests first, so the blank-pass-key case can be shown to send none.
        int requests = signIn.count("request");
        submit(R.id.login_number, "9876543210", R.id.login_passKey, "", R.id.login_submit);
        AlertDialog blank = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("PassKey can not be left blank", ((TextView) blank.findViewById(android.R.id.message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, signIn.count("request"));
    }

    @Test
    public void withoutInternetTheAlertShowsAndNothingIsSent() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, which is closed at once, so proxying to it makes each
        // HTTP call fail to connect.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        proxy("127.0.0.1", closedPort);
        LoginActivity login = register("Asha", "9876543210");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // During the check, a progress dialog shows with its cancel button visible.
        Dialog checking = ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof DfoeProgressDialog).findFirst().get();
        assertEquals(View.VISIBLE, checking.findViewById(R.id.progress_spinner_cancel_button).getVisibility());
        String noInternet = login.getString(R.string.no_internet);
        // Polls up to 15 s for the no_internet text anywhere in the newest dialog.
        AppTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), noInternet), 15000);
        assertFalse(signIn.saw("request"));
        assertFalse(signIn.saw("check"));
        assertFalse(login.isFinishing());

        // the internet answers but the sign-in service does not
        proxy(TrainNet.SERVER, 8080);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ParamDefaults.SIGN_IN_ADDRESS_KEY, "http://127.0.0.1:" + closedPort + "/").commit();
        LoginActivity unanswered = submit(R.id.login_number, "9876543210", R.id.login_passKey, "4321", R.id.login_submit);
        Dialog check = ShadowDialog.getLatestDialog();
        AppTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != check && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), noInternet), 15000);
        assertFalse(unanswered.isFinishing());
    }
}
