/*
 * Exercises the profile editor: the nickname, signature and sex fields, plus a new avatar taken
 * from the camera or the gallery, cropped, uploaded and saved on the test server. Robolectric's
 * shadow queues every activity started for a result. pick and crop take those intents in order and
 * feed results back, so the activity goes through the same steps it would with the real camera,
 * gallery and crop apps. The tests check the server's user record and file store, the bytes the
 * file host serves, and the 我 tab. They also check the refusals for an empty nickname, a missing
 * cropped file and a stopped server.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.fragment.MeFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MeSetActivity: nickname, signature, sex and a new avatar (camera or gallery, then the system crop), saved. */
@RunWith(RobolectricTestRunner.class)
public class MeSetActivityTest extends ServerTestBase {

    /**
     * Built fresh for each test in open().
     */
    private Activity activity;

    @Before
    public void open() {
        // Mounted external storage and the provider are set up before the activity is built. The
        // photo paths are under external storage, and calls to the MediaStore authority are
        // answered by MediaScanner.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        logIn("10011", 2);
        CiticApplication.user.setName("小明");
        // Saving puts the starting nickname in storage as well as in memory; the failure test
        // checks that the in-memory name is unchanged at the end.
        CiticApplication.user.save();
        activity = Robolectric.buildActivity(MeSetActivity.class).setup().get();
    }

    /** Taps the avatar, then 拍照 (top) or 图片 (bottom) in the sheet; returns the intent the activity asked a result of. */
    private Intent pick(int button) {
        // The avatar layout opens a bottom sheet, and the button id chooses camera (top) or
        // gallery (bottom). Taking the intent removes it from the shadow's queue, so the next one
        // taken is the crop request.
        activity.findViewById(R.id.activity_me_set_header_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Plays the system crop: checks what it was asked to crop and answers with a bitmap in "data". */
    private void crop(Uri expected) {
        // Call this only after the camera or gallery result has been delivered, because that
        // result is what makes the activity start the crop.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expected, crop.getData());
        // A 30x30 red bitmap is returned in the "data" extra as the cropped picture.
        Bitmap face = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cameraAvatarAndProfileAreSavedAndShownOnTheMeTab() throws Exception {
        ((EditText) activity.findViewById(R.id.activity_me_set_nickname)).setText("明明");
        ((EditText) activity.findViewById(R.id.activity_me_set_sign)).setText("今天也读书");
        activity.findViewById(R.id.activity_me_set_women).performClick();

        Intent camera = pick(R.id.custom_bottom_dialog_button_top);
        // The output uri is a file path under external storage. Three bytes are written there
        // before RESULT_OK comes back with no data intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(shot.getPath()).toPath(), new byte[]{1, 2, 3}); // the camera writes its photo there
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // On the camera path, the crop is asked for the same uri that was given to the camera as
        // its output.
        crop(shot);

        activity.findViewById(R.id.activity_me_set_confirm).performClick();
        // Confirm sends the profile, and the 保存成功！ toast marks that the request has finished.
        waitUntil(() -> "保存成功！".equals(toast()));

        State.User me = server.state().users.get("10011");
        assertEquals("明明", me.nikename);
        assertEquals("今天也读书", me.userdes);
        // Tapping the women option before saving is expected to store sex 2.
        assertEquals(2, me.sex);
        // The saved url must start with the file_host string resource followed by /files/.
        assertTrue(me.image, me.image.startsWith(activity.getString(R.string.file_host) + "/files/"));
        // The crop result is written to .CamerTemp/123456789.jpg under external storage.
        // Downloading the saved url must return exactly those bytes, which proves that file was
        // the one uploaded.
        byte[] cropped = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), ".CamerTemp/123456789.jpg").toPath());
        assertArrayEquals(cropped, read(me.image)); // the file host serves what was uploaded

        // Once the 我 tab shows the new nickname, the app user also holds the uploaded header url
        // and the signature.
        final Activity main = MeFragmentTest.openMeTab();
        waitUntil(() -> "明明".equals(((TextView) main.findViewById(R.id.fragment_me_name)).getText().toString()));
        assertEquals(me.image, CiticApplication.user.getHeader());
        assertEquals("今天也读书", CiticApplication.user.getSign());
    }

    @Test
    public void galleryAvatarIsCroppedAndUploaded() throws Exception {
        // An empty file in the cache dir is the picked picture; only its uri goes back to the
        // activity.
        File picture = new File(activity.getCacheDir(), "gallery.jpg");
        new FileOutputStream(picture).close();
        Intent gallery = pick(R.id.custom_bottom_dialog_button_bottom);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(Uri.parse("file://" + picture.getPath()));

        activity.findViewById(R.id.activity_me_set_confirm).performClick();
        waitUntil(() -> "保存成功！".equals(toast()));
        State.User me = server.state().users.get("10011");
        // Exactly one file is stored, and it is recorded under uid 10011, the logged-in user.
        assertEquals(1, server.state().files.size());
        assertTrue(me.image, me.image.startsWith(activity.getString(R.string.file_host) + "/files/"));
        assertEquals("10011", server.state().files.values().iterator().next().uid);
    }

    @Test
    public void emptyNicknameOrFailedUploadSendsNothing() throws Exception {
        ((EditText) activity.findViewById(R.id.activity_me_set_nickname)).setText("");
        // The empty nickname is refused at once, so the toast is checked without waiting.
        activity.findViewById(R.id.activity_me_set_confirm).performClick();
        assertEquals("昵称不能为空!", toast());

        // a new avatar while the server is away: the upload fails and the profile is not sent
        ((EditText) activity.findViewById(R.id.activity_me_set_nickname)).setText("明明");
        Intent camera = pick(R.id.custom_bottom_dialog_button_top);
        // No photo file is written here. The crop is expected to target .CamerTemp/faceImage.jpg
        // under external storage.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        crop(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/.CamerTemp/faceImage.jpg")));
        // the cropped picture is gone: the upload says so, and a later 保存 tries again
        File cropped = new File(Environment.getExternalStorageDirectory(), ".CamerTemp/123456789.jpg");
        // delete() must succeed, which proves the crop wrote the file. Removing it makes the next
        // upload fail with 网络错误 while the server is still running.
        assertTrue(cropped.delete());
        activity.findViewById(R.id.activity_me_set_confirm).performClick();
        waitUntil(() -> "网络错误".equals(toast()));
        // The file is recreated and the toast reset, so the next 网络错误 can come only from the
        // second attempt, which fails because the server is stopped.
        Files.write(cropped.toPath(), new byte[]{1});
        ShadowToast.reset();
        server.stop();
        activity.findViewById(R.id.activity_me_set_confirm).performClick();
        waitUntil(() -> "网络错误".equals(toast()));
        // Neither attempt changed the app user's name or stored any file on the server.
        assertEquals("小明", CiticApplication.user.getName());
        assertTrue(server.state().files.isEmpty());
    }

    /** The system's media scanner, asked about the camera's output file (arg): it answers with the file's uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static byte[] read(String url) throws Exception {
        // Reads the whole response body into memory in 4096-byte chunks until read reports no more
        // bytes. try-with-resources closes the stream even if a read throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
