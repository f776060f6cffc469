package com.syvoria.unica;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;
import standin.LoopbackTls;
import standin.VideoCloudServer;

/** The video account list of the app settings: an account's phones and its removal, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoAccountListTest {
    private AccountServer accounts;
    private VideoCloudServer cloud;
    private AccountServer.Account account;
    private MainActivity main;

    @Before
    public void servers() throws Exception {
        // Runs before either server is built.
        LoopbackTls.trustInThisProcess();
        accounts = new AccountServer();
        // The video cloud is handed the account server it works with.
        cloud = new VideoCloudServer(accounts);
        account = accounts.addAccount("anna@example.com");
    }

    /** MainActivity with the account saved as the app saves it, once the phone's network is up and the account checked. */
    private void start() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("keymaster_url", accounts.baseUrl())
                .putString("video_keymaster_url", accounts.baseUrl()).putString("video_cloud_url", cloud.baseUrl())
                .putString("device_video_accounts_new", "{\"emails\":[{\"email\":\"" + account.email + "\",\"accid\":\"" + account.accid
                        + "\",\"status\":\"OK\",\"isAddcam\":1,\"isAdduser\":1}]}").commit();
        main = StandInDevice.start(MainActivity.class, null);
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        // Robolectric reports no network on its own, so each registered callback is told one is
        // available before the account check is awaited.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) callback.onAvailable(network.getActiveNetwork());
        // A pendingState of -1 is taken as the end of the account check, and every later step
        // assumes it has ended.
        assertTrue(StandInDevice.await(() -> TaskFragment.cloudRequester.pendingState == -1));
    }

    @After
    public void close() {
        // closeAll pauses, stops and destroys every activity that start began and then forgets
        // them, so the next test begins with none.
        StandInDevice.closeAll();
        accounts.stop();
        cloud.stop();
    }

    @Test
    public void aPendingPhoneIsAuthorizedAndTheAccountRemoved() throws Exception {
        account.clients.put("cl-bob", new String[] {"Bob's phone", "pending"});
        start();
        main.changeFragment(Screen.VIDEO_ACCOUNT_LIST, null);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_ACCOUNT_LIST));
        ListView list = main.findViewById(android.R.id.list);
        // The row view is taken fresh from the adapter for position 0. The click goes to the row's
        // button, not to the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.accountGoToPhoneList).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PHONE_LIST));
        ListView phones = main.findViewById(android.R.id.list);
        assertTrue(StandInDevice.await(() -> phones.getCount() == 1));
        phones.getAdapter().getView(0, null, phones).findViewById(R.id.switchPhone).performClick();
        assertTrue(StandInDevice.await(() -> account.clients.get("cl-bob")[1].equals("allow")));
        // listed again: allowed, so only its delete button is left
        assertTrue(StandInDevice.await(() -> phones.getAdapter().getView(0, null, phones).findViewById(R.id.switchPhone).getVisibility() == View.GONE));

        main.onBackPressed();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_ACCOUNT_LIST));
        ListView again = main.findViewById(android.R.id.list);
        // The delete button asks for confirmation, and the dialog's positive button gives it.
        again.getAdapter().getView(0, null, again).findViewById(R.id.deleteAccount).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInDevice.await(() -> account.clients.isEmpty() && TaskFragment.cloudRequester.accounts.isEmpty()));
    }

    @Test
    public void anInstallerStartsWorkAtAClientOfItsWorkList() throws Exception {
        account.result = "support";
        Map<String, String> work = new HashMap<>();
        work.put("vig", "guard@example.com");
        work.put("nomevig", "Guard");
        work.put("cli", "carlo@example.com");
        work.put("nomecli", "Carlo");
        account.worklist.add(work);
        start();
        // The work list must be loaded and its first entry selected before the installations
        // button is used.
        assertTrue(StandInDevice.await(() -> TaskFragment.cloudRequester.selectedIndex == 0 && TaskFragment.cloudRequester.getSelectedWorkList().size() == 1));
        // the device list's Installations button
        assertTrue(StandInDevice.await(() -> main.findViewById(R.id.tv_close_installation).isShown()));
        main.findViewById(R.id.tv_close_installation).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.INSTALLATIONS_LIST));
        ListView works = main.findViewById(android.R.id.list);
        works.performItemClick(works.getAdapter().getView(0, null, works), 0, 0);
        assertTrue(StandInDevice.await(() -> account.events.contains("begin carlo@example.com")));
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_LIST_INST));
    }
}
