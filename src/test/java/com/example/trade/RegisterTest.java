/*
 * Exercises the app's built-in registration form. The login dialog's register link opens it once
 * both register entries in the server's config are cleared, and they are restored after each test.
 * Helpers open the form and fill its text fields. To put a picture into one of three photo slots,
 * they walk the source dialog, the permission request, the gallery or camera answer and
 * CropImageUI, feeding each activity result back through Robolectric. Tests check the password
 * eyes and the cancel result, the order of submit's messages and each photo slot. They also check
 * a successful and a refused registration against the trade server, and that denied or cancelled
 * picks leave a slot empty.
 */
package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.camera.CropImageUI;
import com.example.camera.RegisterActivity;
import com.example.trade.AppGlobals.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Issue 12: registration in the app's own RegisterActivity (no newreglink and no reg port in
 * app.xml), opened by the login dialog's register link; photos from PNG files the test writes.
 */
public class RegisterTest extends AppTestBase {

    /**
     * Action and extras of the system permission screen that Activity.requestPermissions starts;
     * under Robolectric the request shows up as an intent started for a result, which the test
     * answers itself.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Kept from openForm because the login dialog StockMain showed stays open under the form and
     * is used to log in afterwards.
     */
    private Dialog loginDialog;
    private RegisterActivity reg;

    @Before
    public void ownRegisterForm() throws IOException {
        // With both entries empty, the login dialog's link starts RegisterActivity.
        servers().config().set("newreglink", "");
        servers.config().set("reg", "");
    }

    @After
    public void restoreRegisterLinks() {
        // Restores both entries so later tests see the register link and port again.
        servers.config().set("newreglink", "{base}/register");
        servers.config().set("reg", String.valueOf(servers.getConfigPort()));
    }

    /** The form's fields show, the eyes show and hide each password, cancel returns 32770. */
    @Test
    public void formOpensFromLoginLinkTogglesPasswordsAndCancelReturns32770() throws IOException {
        openForm();
        int[] fields = {R.id.reg_userid, R.id.reg_username, R.id.reg_tradepass, R.id.reg_fundpass,
                R.id.reg_ref, R.id.reg_sfz, R.id.reg_bankname, R.id.reg_bankid};
        // All eight fields must be EditTexts and visible.
        for (int id : fields) {
            assertTrue(reg.findViewById(id) instanceof EditText && reg.findViewById(id).isShown());
        }
        EditText trade = edit(R.id.reg_tradepass);
        EditText fund = edit(R.id.reg_fundpass);
        trade.setText("abc123");
        fund.setText("fund99");
        // 0x81 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD and 0x90 is
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; each eye flips only its own field between them.
        press(R.id.reg_eye1);
        assertEquals(0x90, trade.getInputType());
        press(R.id.reg_eye1);
        assertEquals(0x81, trade.getInputType());
        // Switching the input type keeps the typed text.
        assertEquals("abc123", text(trade));
        press(R.id.reg_eye2);
        assertEquals(0x90, fund.getInputType());
        press(R.id.reg_eye2);
        assertEquals(0x81, fund.getInputType());

        // Cancel finishes the form with result code 32770.
        press(R.id.reg_back);
        assertEquals(32770, shadowOf(reg).getResultCode());
        assertTrue(reg.isFinishing());
    }

    /** Each check of the submit button speaks in form order and nothing goes out while one fails. */
    @Test
    public void submitShowsEachCheckMessageInFormOrder() throws IOException {
        openForm();
        // The referrer is checked first, before the account.
        submitSays("请输入推荐人ID");
        edit(R.id.reg_ref).setText("0");
        // Only spaces still count as empty, so the account is checked after trimming.
        edit(R.id.reg_userid).setText("   ");
        submitSays("请输入用户账号");
        edit(R.id.reg_userid).setText("newuser");
        submitSays("请输入用户姓名");
        edit(R.id.reg_username).setText("Zhang San");
        submitSays("请输入登录密码");
        edit(R.id.reg_tradepass).setText("pw1");
        submitSays("请输入资金密码");
        edit(R.id.reg_fundpass).setText("pw2");
        // An ID number of 4 or of 20 characters gets the same message and 5 is accepted, matching
        // the stated range of 5 to 19.
        edit(R.id.reg_sfz).setText("1234");
        submitSays("请输入证件号码,长度5-19");
        edit(R.id.reg_sfz).setText("12345678901234567890");
        submitSays("请输入证件号码,长度5-19");
        edit(R.id.reg_sfz).setText("12345");
        // The bank card works the same way: 4 digits are refused, 19 accepted.
        edit(R.id.reg_bankid).setText("6222");
        submitSays("请输入银行卡号,长度5~19");
        edit(R.id.reg_bankid).setText("6222000011112222333");
        submitSays("请输入开户行地址");
        edit(R.id.reg_bankname).setText("ICBC Beijing");
        // With every text field valid, the first missing photo, the ID front, is reported.
        submitSays("请输入身份证正面图片");
        // the form has no second entry of either password, so there is no "passwords differ" check
        assertEquals(-1, servers.trade().memberId("newuser"));
        assertFalse(reg.isFinishing());
    }

    /** Each slot: source dialog, permission, picker, CropImageUI, the picture in its slot. */
    @Test
    public void eachPhotoSlotTakesAPictureThroughPermissionPickerAndCrop() throws IOException {
        openForm();
        File png = writePng("id_front.png", 640, 400);
        // The last argument is the picTarget the form must record for the slot: 0 ID front, 1 ID
        // back, 2 bank card.
        addPhoto(R.id.reg_sfzpic1, R.id.pic_photo, png, 0);
        // After one photo, submit moves on to the next missing one, which shows the slot kept its
        // picture.
        submitFilled();
        assertEquals(AppState.translate("请输入身份证反面图片"), lastToast());
        // The second slot goes through the camera instead of the gallery, with a portrait picture.
        addPhoto(R.id.reg_sfzpic2, R.id.pic_camera, writePng("id_back.png", 400, 640), 1);
        submitFilled();
        assertEquals(AppState.translate("请输入银行卡正面图片"), lastToast());
        addPhoto(R.id.reg_bankpic1, R.id.pic_photo, writePng("card.png", 500, 320), 2);
        // The image views differ from the labels pressed to fill them; reg_pic1, reg_pic2 and
        // reg_bankpic hold the crops.
        for (int id : new int[]{R.id.reg_pic1, R.id.reg_pic2, R.id.reg_bankpic}) {
            ImageView slot = reg.findViewById(id);
            assertTrue(slot.getDrawable() instanceof BitmapDrawable);
            assertTrue(((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() > 0);
        }
    }

    /** Submit sends 307 on its own connection; the stand-in creates the account, which then logs in. */
    @Test
    public void submitCreatesAccountThatLogsIn() throws IOException {
        openForm();
        // Six digits from the clock keep runs from clashing with accounts created earlier.
        String user = "reg" + (System.nanoTime() % 1000000);
        fillForm(user);
        addPhoto(R.id.reg_sfzpic1, R.id.pic_photo, writePng("a.png", 640, 400), 0);
        addPhoto(R.id.reg_sfzpic2, R.id.pic_photo, writePng("b.png", 640, 400), 1);
        addPhoto(R.id.reg_bankpic1, R.id.pic_photo, writePng("c.png", 640, 400), 2);
        // Submit sends 307 on its own connection and the form finishes only once the answer
        // arrives, so the test waits for that.
        press(R.id.reg_submit);
        waitFor("registration answer", reg::isFinishing);
        // 32769 on success, as against 32770 on cancel.
        assertEquals(32769, shadowOf(reg).getResultCode());
        assertEquals(AppState.translate("注册成功"), lastToast());
        assertTrue(servers.trade().memberId(user) > 0);

        // The login password is the form's trade password.
        logInWithDialog(user, "tp" + user);
        assertEquals(user, AppState.userInfo.UserName);
        assertEquals("Name " + user, AppState.userInfo.UserNick);
        assertEquals("ICBC Beijing", AppState.userInfo.BankName);
        assertEquals("6222000011112222333", AppState.userInfo.BankId);
        // FundPss reads back the value typed into the ID-number field.
        assertEquals("110101199001011234", AppState.userInfo.FundPss);
    }

    /** A refused registration keeps the form open with the server's reason; the next submit counts. */
    @Test
    public void refusedRegistrationShowsReasonAndResubmitSucceeds() throws Exception {
        String taken = "taken" + (System.nanoTime() % 1000000);
        // Created directly on the server so the form's account name is already taken.
        servers().trade().createAccount(taken, "x", "y", "someone");
        openForm();
        fillForm(taken);
        addPhoto(R.id.reg_sfzpic1, R.id.pic_photo, writePng("a.png", 640, 400), 0);
        addPhoto(R.id.reg_sfzpic2, R.id.pic_photo, writePng("b.png", 640, 400), 1);
        addPhoto(R.id.reg_bankpic1, R.id.pic_photo, writePng("c.png", 640, 400), 2);
        press(R.id.reg_submit);
        // The refusal shows the server's reason as a toast and leaves the form open.
        waitFor("refusal", () -> AppState.translate("账号已存在").equals(lastToast()));
        assertFalse(reg.isFinishing());

        String free = "free" + (System.nanoTime() % 1000000);
        // Only the account changes; the other fields and all three photos stay from the first
        // attempt and are sent again.
        edit(R.id.reg_userid).setText(free);
        press(R.id.reg_submit);
        waitFor("registration answer", reg::isFinishing);
        assertEquals(32769, shadowOf(reg).getResultCode());
        assertTrue(servers.trade().memberId(free) > 0);
    }

    /** Denied permission, the dialog's cancel, a cancelled picker, camera or crop leave the slot empty. */
    @Test
    public void photoSlotStaysEmptyWhenPermissionDeniedOrPickingFails() throws IOException {
        openForm();
        ShadowActivity sa = shadowOf(reg);
        ImageView slot = reg.findViewById(R.id.reg_pic1);

        // denied: a message, no picker
        press(R.id.reg_sfzpic1);
        clickInDialog(R.id.pic_photo);
        answerPermissions(false);
        assertEquals(AppState.translate("没有访问相册的权限"), lastToast());
        // answerPermissions consumed the request, so an empty record means no picker was started.
        assertNull(sa.getNextStartedActivityForResult());

        // the dialog's cancel closes it without asking anything
        press(R.id.reg_sfzpic1);
        Dialog source = topDialog();
        clickInDialog(R.id.pic_cancel);
        assertFalse(source.isShowing());

        // Granting both up front makes each remaining entry start its picker directly, with no
        // permission request in between.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // picker cancelled
        press(R.id.reg_sfzpic1);
        clickInDialog(R.id.pic_photo);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        // A cancelled answer with no data must leave the slot as it was.
        sa.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // camera cancelled
        press(R.id.reg_sfzpic1);
        clickInDialog(R.id.pic_camera);
        Intent camera = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(camera, Activity.RESULT_CANCELED, null);
        // crop cancelled
        press(R.id.reg_sfzpic1);
        clickInDialog(R.id.pic_photo);
        pick = sa.getNextStartedActivityForResult().intent;
        // An OK answer with a file makes the form start CropImageUI with request 163.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePng("p.png", 300, 200))));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(163, crop.requestCode);
        CropImageUI cropUi = Robolectric.buildActivity(CropImageUI.class, crop.intent).setup().get();
        // Crop's cancel finishes it; its result code and intent are passed back to the form as the
        // system would.
        cropUi.cancelButton.performClick();
        assertTrue(cropUi.isFinishing());
        sa.receiveResult(crop.intent, shadowOf(cropUi).getResultCode(), shadowOf(cropUi).getResultIntent());
        idle();

        // After the denial and the three cancellations the slot has no picture, and submit still
        // asks for the ID front.
        assertNull(slot.getDrawable());
        submitFilled();
        assertEquals(AppState.translate("请输入身份证正面图片"), lastToast());
    }

    // ---- steps ----

    /** Starts StockMain, presses the login dialog's register link and builds the activity it starts. */
    private void openForm() throws IOException {
        // Launches StockMain, whose top dialog is then the login dialog.
        start();
        loginDialog = topDialog();
        click(R.id.login_Register);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("register link started nothing", intent);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Opening through the link must leave AppState.registerOpened false.
        assertFalse(AppState.registerOpened);
        // Empties the record of activities started for a result, so later get and peek calls see
        // only what the form itself starts.
        while (shadowOf(reg).getNextStartedActivityForResult() != null) {
            // the started-activity record is shared: drop StockMain's own start of the form
        }
    }

    /**
     * One photo slot through the app: the slot's label opens the source dialog, the entry asks for
     * its permissions (granted and delivered when asked), the picker's answer is the PNG, CropImageUI
     * is built with the intent RegisterActivity starts and its OK returns the crop.
     */
    private void addPhoto(int slotLabel, int entry, File png, int slot) {
        ShadowActivity sa = shadowOf(reg);
        press(slotLabel);
        Dialog source = topDialog();
        assertNotNull("no photo source dialog", source);
        assertNotNull(source.findViewById(R.id.pic_camera));
        assertNotNull(source.findViewById(R.id.pic_cancel));
        clickInDialog(entry);
        assertFalse(source.isShowing());
        // Peek instead of get: when permissions are already granted, the next entry is the picker,
        // which must stay for the get below.
        ShadowActivity.IntentForResult asked = sa.peekNextStartedActivityForResult();
        if (asked != null && REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            answerPermissions(true);
        }
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        assertNotNull("no picker started", picker);
        // The form records which slot it is filling before the picker answers.
        assertEquals(slot, reg.picTarget);
        if (entry == R.id.pic_camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, picker.intent.getAction());
            assertEquals(161, picker.requestCode);
            // the camera writes its picture to the MediaStore entry it was given
            Uri output = picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertNotNull(output);
            // Any read of the output URI yields the PNG, as if the camera had written it; the
            // result carries no data because the camera answers through EXTRA_OUTPUT.
            shadowOf(reg.getContentResolver()).registerInputStreamSupplier(output, () -> open(png));
            sa.receiveResult(picker.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
            assertEquals(160, picker.requestCode);
            // The gallery answers with the file's URI as data.
            sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        // Lets the form handle the answer and start CropImageUI.
        idle();
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertNotNull("CropImageUI not started", crop);
        assertEquals(CropImageUI.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(163, crop.requestCode);
        // Robolectric does not launch started activities, so CropImageUI is built from the intent
        // the form started.
        CropImageUI cropUi = Robolectric.buildActivity(CropImageUI.class, crop.intent).setup().get();
        cropUi.okButton.performClick();
        assertTrue(cropUi.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropUi).getResultCode());
        Intent result = shadowOf(cropUi).getResultIntent();
        // The crop comes back as a file path in the cropImagePath extra; the file must exist and
        // be non-empty.
        String path = result.getStringExtra("cropImagePath");
        assertTrue("crop file " + path, path != null && new File(path).length() > 0);
        // Passing the crop's result back lets the form put the picture into the slot.
        sa.receiveResult(crop.intent, Activity.RESULT_OK, result);
        idle();
    }

    private void fillForm(String user) {
        // The referrer is "0"; name and passwords derive from user so each account gets its own,
        // while the ID, card and bank name are fixed and checked after login.
        edit(R.id.reg_ref).setText("0");
        edit(R.id.reg_userid).setText(user);
        edit(R.id.reg_username).setText("Name " + user);
        edit(R.id.reg_tradepass).setText("tp" + user);
        edit(R.id.reg_fundpass).setText("fp" + user);
        edit(R.id.reg_sfz).setText("110101199001011234");
        edit(R.id.reg_bankid).setText("6222000011112222333");
        edit(R.id.reg_bankname).setText("ICBC Beijing");
    }

    /** Fills every text field (not photos) and presses submit. */
    private void submitFilled() {
        // The account "filled" is only submitted while a photo is missing, so submit stops at a
        // check and no account is created.
        fillForm("filled");
        press(R.id.reg_submit);
    }

    private void submitSays(String message) {
        press(R.id.reg_submit);
        // Compared with the translated message so the check holds in any interface language.
        assertEquals(AppState.translate(message), lastToast());
    }

    /** Logs in through the login dialog StockMain still shows under the finished form. */
    private void logInWithDialog(String user, String pass) {
        // Finishing the form does not close the login dialog under it.
        assertTrue(loginDialog.isShowing());
        ((EditText) loginDialog.findViewById(R.id.login_username)).setText(user);
        ((EditText) loginDialog.findViewById(R.id.login_userpass)).setText(pass);
        loginDialog.findViewById(R.id.login_link).performClick();
        idle();
        // Waits until page 1 shows and userInfo, userFund and gits are all set.
        waitFor("page 1 and trade login", () -> main.currentPage == 1 && AppState.userInfo != null
                && AppState.userFund != null && AppState.gits != null);
    }

    private void press(int id) {
        // Looks only in the form activity; views of a dialog go through clickInDialog.
        View v = reg.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    private void clickInDialog(int id) {
        // getLatestDialog is the last dialog created, here the photo source dialog a slot label
        // just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.findViewById(id);
        assertNotNull("no dialog view " + id, v);
        v.performClick();
        idle();
    }

    private EditText edit(int id) {
        return reg.findViewById(id);
    }

    private static void grant(String... permissions) {
        // Granted for the whole application, so permission checks succeed from then on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the system permission screen that RegisterActivity's request opened, as the system does. */
    private void answerPermissions(boolean allow) {
        // Takes the permission request off the record, so the next get returns whatever follows
        // it.
        ShadowActivity.IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
        assertNotNull("no permission request", asked);
        assertEquals(REQUEST_PERMISSIONS, asked.intent.getAction());
        String[] names = asked.intent.getStringArrayExtra(PERMISSION_NAMES);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so allowing needs no fill;
        // the names are also granted so later checks pass.
        int[] results = new int[names.length];
        if (allow) {
            grant(names);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The reply carries the names and results under the system's extra keys, the way the
        // permission screen returns them.
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        shadowOf(reg).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        idle();
    }

    /**
     * Wrapped as UncheckedIOException because the input-stream supplier lambda cannot throw a
     * checked exception.
     */
    private static FileInputStream open(File f) {
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BufferedImage bands(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Columns alternate between two colours every 40 pixels, XORed with a row value
                // from 0 to 254 that grows down the image; x 45 at y 0 gives 0x2060C0, and halfway
                // down the same pixel is XORed with 127.
                img.setRGB(x, y, ((x / 40) % 2 == 0 ? 0xC04020 : 0x2060C0) ^ (y * 255 / h));
            }
        }
        return img;
    }

    /** A PNG of coloured bands, written by the test. */
    private static File writePng(String name, int w, int h) throws IOException {
        // Written to the app's cache directory; a later call with the same name overwrites the
        // file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(bands(w, h), "png", f);
        return f;
    }

}
