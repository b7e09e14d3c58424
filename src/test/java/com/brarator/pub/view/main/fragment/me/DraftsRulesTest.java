/*
 * Tests the rules behind the draft jobs: what leaving the editor stores, removing a saved draft's
 * only picture, a camera result that arrives after the editor is recreated, gallery picks that
 * cannot be read, partial picture uploads, a failed publish, a failed list request, and which rows
 * offer deletion. It reuses the static helpers of DraftsTest and its Gallery provider. Gallery's
 * static fields picked and none decide what each media query returns, so a test sets them before
 * it delivers a result and clears none afterwards. The @Before method logs in a writer for every
 * test.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.db.crud.DataSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.State;

import static com.brarator.pub.view.main.fragment.me.DraftsTest.draftAt;
import static com.brarator.pub.view.main.fragment.me.DraftsTest.list;
import static com.brarator.pub.view.main.fragment.me.DraftsTest.localDraft;
import static com.brarator.pub.view.main.fragment.me.DraftsTest.openMyDrafts;
import static com.brarator.pub.view.main.fragment.me.DraftsTest.picture;
import static com.brarator.pub.view.main.fragment.me.DraftsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the draft jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DraftsRulesTest extends ServerTestBase {

    @Before
    public void loginWriter() {
        logIn("10001", 4);
    }

    static EditDraftActivity editor(Intent intent) {
        // Returns the activity after setup; an intent without an "id" extra edits a new draft.
        return Robolectric.buildActivity(EditDraftActivity.class, intent).setup().get();
    }

    @Test
    public void leavingTheEditorSavesWhatWasWrittenAndNothingWhenEmpty() {
        EditDraftActivity a = editor(new Intent());
        ((EditText) a.findViewById(R.id.activity_edit_draft_title)).setText("只有标题");
        // Leaving by the back button with only a title stores a draft.
        a.findViewById(R.id.activity_edit_draft_back).performClick();
        assertTrue(a.isFinishing());

        EditDraftActivity b = editor(new Intent());
        ((EditText) b.findViewById(R.id.activity_edit_draft_content)).setText("只有内容");
        // Only ACTION_DOWN of the back key is sent, and it is enough to finish the editor and
        // store the content-only draft.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());

        EditDraftActivity empty = editor(new Intent());
        // Completing an empty editor finishes it without storing a row, so the two drafts above
        // are the only ones in the database.
        empty.findViewById(R.id.activity_edit_draft_complete).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(2, DataSupport.count(MyDraft.class));

        // Three rows: the two local drafts and the seeded server draft.
        ActivityController<MyDraftActivity> drafts = openMyDrafts(3);
        // The order of the two local rows is not checked, so both are joined and searched; the
        // missing part of each shows as its placeholder text.
        String rows = visibleText(row(drafts.get(), 0)) + visibleText(row(drafts.get(), 1));
        assertTrue(rows, rows.contains("无标题\n只有内容\n"));
        assertTrue(rows, rows.contains("只有标题\n无内容\n"));
    }

    @Test
    public void removingTheOnlyPictureOfASavedDraftIsKept() throws Exception {
        MyDraft saved = localDraft("题", "文", picture("2.png").getPath(), "youyang");
        // The draft's database id is passed as a string extra, which makes the editor load that
        // draft.
        EditDraftActivity a = editor(new Intent().putExtra("id", String.valueOf(saved.getId())));
        final RecyclerView thumbnails = a.findViewById(R.id.activity_edit_draft_recyclerview);
        // Thumbnails load asynchronously, so the test waits for the single one.
        waitUntil(() -> thumbnails.getChildCount() == 1);
        thumbnails.getChildAt(0).findViewById(R.id.item_editdraft_recyclerview_imgview).performLongClick();
        // The long press opens a confirm dialog, and its right button removes the picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_layout_btn_right).performClick();
        a.findViewById(R.id.activity_edit_draft_complete).performClick();

        MyDraft stored = DataSupport.find(MyDraft.class, saved.getId());
        // With no picture left, both the path and the URL are stored as null, not as leftover
        // text.
        assertNull(stored.getImg());
        assertNull(stored.getImgUrl());
    }

    @Test
    public void theCameraPictureIsKeptWhenTheEditorIsRecreatedMeanwhile() throws Exception {
        // The camera path needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering Gallery under the media store authority sends the app's media queries to it.
        Robolectric.buildContentProvider(DraftsTest.Gallery.class).create(MediaStore.AUTHORITY);
        ActivityController<EditDraftActivity> c = Robolectric.buildActivity(EditDraftActivity.class, new Intent()).setup();
        c.get().findViewById(R.id.activity_edit_draft_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_top).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        // The app gave the camera this output path; writing the PNG there stands for the photo
        // taken.
        String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        Files.write(new File(shot).toPath(), DraftsTest.PNG);

        // recreate replaces the activity, so the result goes to a new instance that still has to
        // know the output path.
        c.recreate();
        shadowOf(c.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        c.get().findViewById(R.id.activity_edit_draft_complete).performClick();
        assertEquals(shot, DataSupport.findAll(MyDraft.class).get(0).getImg());
    }

    @Test
    public void aGalleryPickWithNoPathIsNotAddedAndSaysSo() {
        Robolectric.buildContentProvider(DraftsTest.Gallery.class).create(MediaStore.AUTHORITY);
        // A row whose path is null stands for a pick the media store has no path for.
        DraftsTest.Gallery.picked = null;
        EditDraftActivity a = editor(new Intent());
        ((EditText) a.findViewById(R.id.activity_edit_draft_title)).setText("没图");
        a.findViewById(R.id.activity_edit_draft_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        // The same request code is used for both results below, as a second answer from the same
        // pick request.
        int gallery = shadowOf(a).getNextStartedActivityForResult().requestCode;
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
        shadowOf(a).callOnActivityResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // an empty answer from the gallery
        ShadowToast.reset();
        DraftsTest.Gallery.none = true;
        shadowOf(a).callOnActivityResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // Cleared straight away because the flag is static and would affect later queries.
        DraftsTest.Gallery.none = false;
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.activity_edit_draft_complete).performClick();
        // Neither failed pick was added, so the draft is stored without a picture.
        assertNull(DataSupport.findAll(MyDraft.class).get(0).getImg());
    }

    @Test
    public void publishSendsOnlyPicturesNotYetUploaded() throws Exception {
        File fresh = picture("3.png");
        File done = picture("4.png");
        String doneUrl = "http://127.0.0.1/files/9/4.png";
        // Paths and URLs are comma lists matched by position: the already uploaded picture keeps
        // its URL, and the fresh one is paired with "youyang".
        localDraft("两张图", "文", done.getPath() + "," + fresh.getPath(), doneUrl + ",youyang");
        // Two rows: this local draft and the seeded server draft.
        ActivityController<MyDraftActivity> drafts = openMyDrafts(2);
        row(drafts.get(), 0).findViewById(R.id.adapter_mydraft_upload_layout).performClick();
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        State s = server.state();
        // Only the fresh picture reaches the server's file store.
        assertEquals(1, s.files.size());
        assertEquals("3.png", s.files.values().iterator().next().name);
        State.Draft last = null;
        // Takes the last draft in the state's iteration order as the one just published.
        for (State.Draft d : s.drafts.values()) last = d;
        assertEquals(doneUrl, last.images.get(0));
        // The images keep the draft's order: the existing URL first, then the new upload.
        assertTrue(last.images.get(1).endsWith("/3.png"));
    }

    @Test
    public void aFailedPublishSaysSoAndKeepsTheDraft() {
        // With no pictures, publishing goes straight to the draft request.
        MyDraft local = localDraft("发不出去", "文", null, null);
        ActivityController<MyDraftActivity> drafts = openMyDrafts(2);
        // The server stops after the list has loaded, so only the publish fails.
        server.stop();
        row(drafts.get(), 0).findViewById(R.id.adapter_mydraft_upload_layout).performClick();
        waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

        MyDraft kept = DataSupport.find(MyDraft.class, local.getId());
        assertFalse(kept.isUpload());
        // The upload button stays visible, so the user can publish again.
        assertEquals(View.VISIBLE, row(drafts.get(), 0).findViewById(R.id.adapter_mydraft_upload_layout).getVisibility());
    }

    @Test
    public void theServersListFailingShowsTheErrorViewOnlyWhenThereIsNoLocalDraft() {
        server.stop();
        // With no local drafts, a failed list request leaves nothing to show, and the error view
        // appears.
        final MyDraftActivity empty = Robolectric.buildActivity(MyDraftActivity.class, new Intent()).setup().get();
        final View error = ((PullToRefreshLayout) empty.findViewById(R.id.activity_mydraft_listview)).getLinearLayoutError();
        waitUntil(() -> error.getVisibility() == View.VISIBLE);

        localDraft("本地的", null, null, null);
        final MyDraftActivity withLocal = Robolectric.buildActivity(MyDraftActivity.class, new Intent()).setup().get();
        // The error view is checked after pending work has run, and it stays hidden because a
        // local draft fills the list.
        settle();
        assertEquals(View.GONE, ((PullToRefreshLayout) withLocal.findViewById(R.id.activity_mydraft_listview))
                .getLinearLayoutError().getVisibility());
        assertEquals("本地的", draftAt(withLocal, 0).getTitle());
    }

    @Test
    public void onlyLocalDraftsOfferDeletion() {
        // One row: only the seeded server draft.
        ActivityController<MyDraftActivity> drafts = openMyDrafts(1);
        ListView list = list(drafts.get());
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        list.getOnItemLongClickListener().onItemLongClick(list, row(drafts.get(), 0), 0, 0);
        // No new dialog means a long press on a server draft offers no deletion.
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size());
    }
}
