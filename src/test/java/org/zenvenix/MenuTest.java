/*
 * Drives the exit button's popup menu as a user would: choose opens it, fires the listener for one
 * item, and returns the dialog that item shows. The form helpers then fill fields by child index,
 * and ok clicks the positive button. Each test checks what the choice leaves behind: saved
 * preferences, settings recorded by MyApplication.rtc, started pickers, sent messages, or a
 * rebuilt button overlay. Every step is followed by idle() so that posted work has run before
 * anything is checked.
 */
package org.zenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The exit button's popup menu, each item chosen as a user chooses it. */
public class MenuTest extends AppRun {
    /**
     * Clicking the exit button shows the popup, and idle lets it finish appearing before it is
     * read.
     */
    private void openMenu() {
        fragment.getView().findViewById(R.id.exitButton).performClick();
        idle();
    }

    /**
     * Returns the most recent dialog, which is the one the chosen item opened, because idle runs
     * after the click.
     */
    private AlertDialog choose(int itemId) {
        openMenu();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's content, inside its scroll view. */
    private static View content(AlertDialog dialog) {
        // The dialog's view is a scroll view whose only child is the form or field.
        return ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    private static EditText field(AlertDialog dialog, int index, String text) {
        // Child index selects a TextInputLayout in the form, so the order of the form's rows fixes
        // these indexes.
        EditText edit = ((TextInputLayout) ((ViewGroup) content(dialog)).getChildAt(index)).getEditText();
        edit.setText(text);
        return edit;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void loginSavesTheUserAndCreatesTheEngineClientAgain() {
        start();
        AlertDialog dialog = choose(R.id.menu_login);
        field(dialog, 0, "bob");
        EditText password = field(dialog, 1, "pw");
        // The second field must mask what is typed.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ok(dialog);
        assertEquals("bob", app.getLoginId());
        assertEquals("pw", app.getPassWord());
        // Saving a login also passes the id to the engine settings.
        assertEquals("bob", MyApplication.rtc.settings.get("setLoginId"));
        // A second client exists, so confirming the login made a new engine client.
        assertEquals(2, MyApplication.rtc.clients.size());
    }

    @Test
    public void loginRefusesAnEmptyUser() {
        start();
        AlertDialog dialog = choose(R.id.menu_login);
        // A blank-only name counts as empty and is refused.
        field(dialog, 0, "  ");
        field(dialog, 1, "pw");
        ok(dialog);
        // The login id stays empty and no new client is made (the count stays at 1).
        assertEquals("", app.getLoginId());
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MyApplication.rtc.clients.size());
    }

    @Test
    public void profileSavesAgeAndSex() {
        start();
        AlertDialog dialog = choose(R.id.menu_profile);
        field(dialog, 0, "42");
        field(dialog, 1, "1");
        ok(dialog);
        assertEquals(42, app.getAge());
        assertEquals(1, app.getSex());
    }

    @Test
    public void paramsAreSavedTheOverlayRebuiltAndTheComposeFolderPicked() {
        start();
        AlertDialog dialog = choose(R.id.menu_params);
        ViewGroup form = (ViewGroup) content(dialog);
        // Rows 0 to 3 are server address, server id, resolution and work mode, row 4 is a checkbox
        // and row 5 opens the folder picker.
        TextInputLayout server = (TextInputLayout) form.getChildAt(0);
        assertEquals("服务器地址", server.getHint());
        assertEquals(app.getServerIp(), server.getEditText().getText().toString());
        field(dialog, 0, "127.0.0.1");
        field(dialog, 1, "2");
        field(dialog, 2, "3");
        field(dialog, 3, "0");
        ((CheckBox) form.getChildAt(4)).setChecked(true);
        form.getChildAt(5).performClick();
        // Clicking row 5 must have started a tree picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary:Movies")));
        // The tree URI primary:Movies is turned into the path /sdcard/Movies as soon as the result
        // arrives, before OK is pressed.
        assertEquals("/sdcard/Movies", app.getComposePath());
        ok(dialog);

        assertEquals("127.0.0.1", app.getServerIp());
        assertEquals(2, app.getServerId());
        assertEquals(3, app.getResolution());
        assertEquals(0, app.getWorkMode());
        // The checked box is stored as 1.
        assertEquals(1, app.getInterRecord());
        // The overlay is rebuilt, so key buttons show TextDrawable labels again.
        assertTrue(button("1").getDrawable() instanceof TextDrawable);
        assertEquals(0, MyApplication.rtc.settings.get("setWorkMode"));
        // The port recorded for server id 2 is 10072.
        assertEquals(10072, MyApplication.rtc.settings.get("setPort"));
        assertEquals(3, MyApplication.rtc.settings.get("setResolution"));
    }

    @Test
    public void paramsRefuseAResolutionOutsideTheTable() {
        start();
        AlertDialog dialog = choose(R.id.menu_params);
        field(dialog, 0, "127.0.0.1");
        // Resolution 5 is outside the accepted table.
        field(dialog, 2, "5");
        ok(dialog);
        // The resolution keeps its earlier value of 2.
        assertEquals(2, app.getResolution());
        // No other field is stored either, so one bad value rejects the whole form.
        assertFalse(app.g_sp.contains("server_ip_text"));
    }

    @Test
    public void helpShowsTheKeys() {
        start();
        AlertDialog dialog = choose(R.id.menu_help);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("hid"));
    }

    @Test
    public void sessionListStartsStreamingThePickedSession() {
        start();
        AlertDialog dialog = choose(R.id.menu_get_list);
        assertEquals("1", shadowOf(dialog).getItems()[0].toString());
        // Discards the calls recorded so far, so the next read holds only those caused by picking
        // the session.
        calls();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(Arrays.asList("SetShareId(1)", "StartStreaming"), calls());
        // The engine state becomes 40 once streaming starts.
        assertEquals(40, MyApplication.rtc.GetState());
    }

    @Test
    public void chatSendsTheTypedTextAndNothingWhenEmpty() {
        start();
        calls();
        AlertDialog dialog = choose(R.id.menu_chat);
        ((EditText) content(dialog)).setText("你好 \"x\"");
        ok(dialog);
        dialog = choose(R.id.menu_chat);
        ok(dialog);
        // The quotes in the text are escaped inside the Chat JSON, and the second, empty chat
        // sends nothing, so there is exactly one message.
        assertEquals(Arrays.asList("{\"Chat\":\"你好 \\\"x\\\"\"}"), sent());
    }

    @Test
    public void exitFinishesTheActivity() {
        start();
        choose(R.id.menu_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyLayoutsListTheLayoutsAndThePickedOneIsShown() {
        start();
        AlertDialog dialog = choose(R.id.menu_io_define);
        MyAdapter adapter = (MyAdapter) dialog.getListView().getAdapter();
        // Five layouts plus the new-layout entry.
        assertEquals(6, adapter.getCount());
        assertEquals("键盘", adapter.getItem(0));
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals(0, app.getGameMode());
        // Layout 0 shows "q" but has no "Fn " button.
        assertTrue(fragment.mKeyList.contains("q"));
        assertFalse(fragment.mKeyList.contains("Fn "));
    }

    @Test
    public void withoutTheConfigFolderTheSavedLayoutsAreListedAndAPickRebuildsTheOverlay() {
        // Seeds one saved layout in preferences to be listed when the config folder is missing.
        app.g_sp.edit().putInt("IONum", 1).putString("IO0", "旧布局").commit();
        File flashrtcs = new File(MyApplication.SDPATH, "flashrtcs");
        delete(flashrtcs);
        start();
        // Without the folder no buttons are built at start.
        assertNull(fragment.mFBntList);
        // The folder is recreated so that picking a layout can rebuild the overlay.
        flashrtcs.mkdirs();
        AlertDialog dialog = choose(R.id.menu_io_define);
        MyAdapter adapter = (MyAdapter) dialog.getListView().getAdapter();
        // The saved layout plus the new-layout entry.
        assertEquals(2, adapter.getCount());
        assertEquals("旧布局", adapter.getItem(0));
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertTrue(fragment.mKeyList.contains("q"));
    }

    @Test
    public void openingTheMenuRebuildsTheOverlayForANewScreenSize() {
        start();
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        openMenu();
        // 360dp and 640dp at xhdpi give 720 by 1280 pixels, read again when the menu opens.
        assertEquals(720, fragment.screenWidth);
        assertEquals(1280, fragment.screenHeight);
        // The rebuilt portrait overlay includes the "Fn " button.
        assertTrue(fragment.mKeyList.contains("Fn "));
    }
}
