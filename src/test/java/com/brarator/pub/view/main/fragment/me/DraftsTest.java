/*
 * Drives the draft jobs of the app under Robolectric against the stub server: writing and editing
 * in EditDraftActivity, pictures from camera and gallery with ZoomActivity, deleting, listing in
 * MyDraftActivity, and publishing. Local drafts live in the app database through DataSupport, and
 * the list shows them before the server's drafts, with a footer row at the end. The static helpers
 * open the list and wait for its rows, read rows and items, save local drafts, write picture files
 * and press dialog buttons; DraftsRulesTest imports them. Gallery is registered under the media
 * store authority and answers the app's media queries with the paths the tests choose.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.brarator.pub.view.other.BrowserActivity;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.db.crud.DataSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drafts: write, edit, pictures, delete, the list, publish — each as the app runs it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends ServerTestBase {

    /** A 1x1 PNG: what the "camera" and the "gallery" hold. */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);

    @Before
    public void loginWriter() {
        // the seed writer 13800000003 (gold_writer → type 4)
        logIn("10001", 4);
    }

    // ---------------------------------------------------------------- helpers

    static ListView list(Activity myDrafts) {
        // The ListView sits inside the pull-to-refresh layout.
        return ((PullToRefreshLayout) myDrafts.findViewById(R.id.activity_mydraft_listview)).getListView();
    }

    /** Row i as the list draws it. */
    static View row(Activity myDrafts, int i) {
        ListView list = list(myDrafts);
        // Passing a null convertView asks for a freshly drawn row; positions run over local drafts
        // first, then server drafts.
        return list.getAdapter().getView(i, null, list);
    }

    static MyDraft draftAt(Activity myDrafts, int i) {
        // Only draft positions hold a MyDraft; the footer position would fail the cast.
        return (MyDraft) list(myDrafts).getAdapter().getItem(i);
    }

    /** Opens My drafts and waits for the server's list (after the given number of local drafts). */
    static ActivityController<MyDraftActivity> openMyDrafts(final int rows) {
        final ActivityController<MyDraftActivity> c = Robolectric.buildActivity(MyDraftActivity.class, new Intent()).setup();
        // rows counts local plus server drafts: one local draft and the seeded server draft give
        // rows 2 and an adapter count of 3.
        waitUntil(() -> list(c.get()).getAdapter().getCount() - 1 == rows); // - the footer
        return c;
    }

    static MyDraft localDraft(String title, String content, String img, String imgUrl) {
        MyDraft d = new MyDraft();
        d.setTitle(title);
        d.setContent(content);
        d.setImg(img);
        d.setImgUrl(imgUrl);
        // A time of now makes the list label the row 刚刚.
        d.setTime(System.currentTimeMillis());
        // save assigns the id that callers read back with getId.
        d.save();
        return d;
    }

    static File picture(String name) throws IOException {
        // mkdirs does nothing when DCIM already exists, and writing a name a second time
        // overwrites that file.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(PNG);
        out.close();
        return f;
    }

    static void clickDialogButton(int id) {
        // The id must belong to the dialog shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /**
     * The device's media store: the DATA column of any picked uri is the gallery's picture; a file handed to the
     * camera (which the system scans first, for this app's target SDK) keeps its file uri.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Returned as the single column of every query row, whatever the uri; null gives a row
         * with no path.
         */
        static String picked;
        /** The media store finds nothing for the uri. */
        static boolean none;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns, under EXTRA_STREAM, the file uri of the path passed as arg.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // addRow needs one value per projected column, so queries are expected to project a
            // single column; with none set, the cursor has no rows.
            MatrixCursor c = new MatrixCursor(p);
            if (!none) c.addRow(new Object[]{picked});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static ActivityController<EditDraftActivity> openEditor(Intent intent) {
        // Returns the controller rather than the activity so that callers can pause or recreate
        // it.
        return Robolectric.buildActivity(EditDraftActivity.class, intent).setup();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void writeADraftSavesItAndItShowsInMyDrafts() {
        // One row: the seeded server draft.
        ActivityController<MyDraftActivity> drafts = openMyDrafts(1);
        drafts.get().findViewById(R.id.activity_mydraft_write).performClick();
        Intent toEditor = shadowOf(drafts.get()).getNextStartedActivity();
        assertEquals(EditDraftActivity.class.getName(), toEditor.getComponent().getClassName());
        // Stopping the list here lets the restart below reload it as returning from the editor
        // would.
        drafts.pause().stop();

        EditDraftActivity editor = openEditor(toEditor).get();
        ((EditText) editor.findViewById(R.id.activity_edit_draft_title)).setText("秋天的信");
        ((EditText) editor.findViewById(R.id.activity_edit_draft_content)).setText("树叶黄了。");
        editor.findViewById(R.id.activity_edit_draft_save).performClick();
        // Saving keeps the editor open; complete is what finishes it.
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.activity_edit_draft_complete).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, DataSupport.count(MyDraft.class));

        // Restarting reloads the list, with the new local draft at position 0 and the server draft
        // after it.
        drafts.restart().resume();
        settle();
        String text = visibleText(row(drafts.get(), 0));
        // Local drafts show an upload button, which is why 上传 appears as the last text.
        assertEquals("刚刚\n秋天的信\n树叶黄了。\n上传\n", text);
        assertEquals("未完成：江边的早晨", draftAt(drafts.get(), 1).getTitle());
    }

    @Test
    public void editALocalDraftBringsBackItsTextAndKeepsChanges() {
        MyDraft saved = localDraft("旧题", "旧文", null, null);
        ActivityController<MyDraftActivity> drafts = openMyDrafts(2);
        list(drafts.get()).performItemClick(row(drafts.get(), 0), 0, 0);
        Intent toEditor = shadowOf(drafts.get()).getNextStartedActivity();
        // Clicking a local row passes its database id as a string extra.
        assertEquals(String.valueOf(saved.getId()), toEditor.getStringExtra("id"));
        drafts.pause().stop();

        EditDraftActivity editor = openEditor(toEditor).get();
        EditText title = editor.findViewById(R.id.activity_edit_draft_title);
        EditText content = editor.findViewById(R.id.activity_edit_draft_content);
        assertEquals("旧题", title.getText().toString());
        assertEquals("旧文", content.getText().toString());
        content.setText("新文");
        editor.findViewById(R.id.activity_edit_draft_back).performClick();
        assertTrue(editor.isFinishing());

        drafts.restart().resume();
        settle();
        // Leaving with back updates the same row, so there is still one draft.
        assertEquals(1, DataSupport.count(MyDraft.class));
        assertEquals("新文", DataSupport.find(MyDraft.class, saved.getId()).getContent());
        assertEquals("新文", draftAt(drafts.get(), 0).getContent());
    }

    @Test
    public void picturesFromCameraAndGalleryShowOpenAndGo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File galleryPicture = picture("IMG_1.png");
        Gallery.picked = galleryPicture.getPath();
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        ActivityController<EditDraftActivity> c = openEditor(new Intent());
        EditDraftActivity editor = c.get();
        ((EditText) editor.findViewById(R.id.activity_edit_draft_title)).setText("有图");

        // camera: writes the picture where the app asked
        editor.findViewById(R.id.activity_edit_draft_img).performClick();
        // The top button of the bottom dialog picks the camera.
        clickDialogButton(R.id.custom_bottom_dialog_button_top);
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture to the path the app asked the camera to use.
        FileOutputStream fos = new FileOutputStream(out.getPath());
        fos.write(PNG);
        fos.close();
        // receiveResult finds the pending request by its intent.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // gallery: answers a picked content uri
        editor.findViewById(R.id.activity_edit_draft_img).performClick();
        clickDialogButton(R.id.custom_bottom_dialog_button_bottom);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        final RecyclerView thumbnails = editor.findViewById(R.id.activity_edit_draft_recyclerview);
        // The camera picture is thumbnail 0 and the gallery picture is thumbnail 1.
        waitUntil(() -> thumbnails.getChildCount() == 2);

        // a tap opens ZoomActivity with the picture
        thumbnails.getChildAt(1).findViewById(R.id.item_editdraft_recyclerview_imgview).performClick();
        Intent zoom = shadowOf(editor).getNextStartedActivity();
        // ZoomActivity gets the picture's path in the "id" extra.
        assertEquals(galleryPicture.getPath(), zoom.getStringExtra("id"));
        ZoomActivity zoomActivity = Robolectric.buildActivity(ZoomActivity.class, zoom).setup().get();
        assertNotNull(((ImageView) zoomActivity.findViewById(R.id.activity_zoom_imgview)).getDrawable());

        // a long press, the confirm dialog, and the thumbnail is gone
        thumbnails.getChildAt(0).findViewById(R.id.item_editdraft_recyclerview_imgview).performLongClick();
        clickDialogButton(R.id.dialog_textview_layout_btn_right);
        waitUntil(() -> thumbnails.getChildCount() == 1);

        editor.findViewById(R.id.activity_edit_draft_complete).performClick();
        MyDraft stored = DataSupport.findAll(MyDraft.class).get(0);
        assertEquals(galleryPicture.getPath(), stored.getImg());
        // The remaining picture is not uploaded yet, so its URL entry holds "youyang".
        assertEquals("youyang", stored.getImgUrl());
    }

    @Test
    public void deleteALocalDraftAfterTheConfirmDialog() {
        localDraft("要删的", "内容", null, null);
        ActivityController<MyDraftActivity> drafts = openMyDrafts(2);
        ListView list = list(drafts.get());
        // A long press on the local row at position 0 opens the confirm dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row(drafts.get(), 0), 0, 0);
        clickDialogButton(R.id.dialog_textview_layout_btn_right);

        assertEquals(1 + 1, list.getAdapter().getCount()); // the server's draft and the footer
        assertEquals("未完成：江边的早晨", draftAt(drafts.get(), 0).getTitle());
        assertEquals(0, DataSupport.count(MyDraft.class));
    }

    @Test
    public void myDraftsFromTheMeTabListsLocalThenUploadedOnesThatOpenTheirPage() {
        // A draft without title or content shows placeholders in the list.
        localDraft(null, null, null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.activity_main_bottombar_layout_me).performClick();
        main.findViewById(R.id.fragment_me_draft).performClick();
        Intent toDrafts = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDraftActivity.class.getName(), toDrafts.getComponent().getClassName());

        final MyDraftActivity drafts = Robolectric.buildActivity(MyDraftActivity.class, toDrafts).setup().get();
        // Three rows: the local draft, the server draft and the footer.
        waitUntil(() -> list(drafts).getAdapter().getCount() == 3);
        // A leading 刚刚 time label is removed so that the check covers only the title, content and
        // button.
        assertEquals("无标题\n无内容\n上传\n", visibleText(row(drafts, 0)).replaceFirst("^刚刚\n", ""));
        View uploaded = row(drafts, 1);
        assertTrue(visibleText(uploaded).contains("未完成：江边的早晨\n天刚亮，江面上还有雾。"));
        // Drafts already on the server have no upload button.
        assertEquals(View.GONE, uploaded.findViewById(R.id.adapter_mydraft_upload_layout).getVisibility());

        list(drafts).performItemClick(uploaded, 1, 1);
        Intent browser = shadowOf(drafts).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // An uploaded draft opens its page: the host, then /page/draft/, then its server id.
        assertEquals(drafts.getString(R.string.url_host) + "/page/draft/80001", browser.getStringExtra("url"));
    }

    @Test
    public void publishUploadsThePicturesThenTheDraft() throws Exception {
        File photo = picture("1700000000000");
        MyDraft local = localDraft("发布的题", "发布的文", photo.getPath(), "youyang");
        final ActivityController<MyDraftActivity> drafts = openMyDrafts(2);
        row(drafts.get(), 0).findViewById(R.id.adapter_mydraft_upload_layout).performClick();
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        State s = server.state();
        State.UploadedFile file = s.files.values().iterator().next();
        // The server records the picture's image type and the uploader's id with the upload.
        assertEquals("2", file.imageType);
        assertEquals("10001", file.uid);
        List<State.Draft> stored = new ArrayList<State.Draft>(s.drafts.values());
        // Takes the last stored draft as the one just published.
        State.Draft draft = stored.get(stored.size() - 1);
        assertEquals("发布的题", draft.title);
        assertEquals("发布的文", draft.content);
        assertEquals(1, draft.images.size());
        // The draft's image URL ends with the path the server gave the uploaded file.
        assertTrue(draft.images.get(0).endsWith(file.path));

        MyDraft mine = DataSupport.find(MyDraft.class, local.getId());
        assertTrue(mine.isUpload());
        // After publishing, the local draft is marked uploaded, gets its page URL, and its picture
        // URL becomes the uploaded one.
        assertEquals(drafts.get().getString(R.string.url_host) + "/page/draft/" + draft.id, mine.getUrl());
        assertEquals(draft.images.get(0), mine.getImgUrl());
        assertEquals(View.GONE, row(drafts.get(), 0).findViewById(R.id.adapter_mydraft_upload_layout).getVisibility());
    }
}
