/*
 * Edits one MyDraft, either loaded by the id extra or newly created, with a title, body text and a
 * horizontal strip of pictures. Pictures come from the camera or the gallery. Each one appends a
 * local path to imgPath and a matching entry to imgUrl, and the adapter is refreshed from imgPath.
 * save rebuilds the draft from the fields and stores both lists as comma-joined strings. The back
 * button, the complete button and the back key all call save and close only when it returns true.
 * The camera's output path is kept across activity recreation through the saved instance state.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.main.fragment.me.adapter.EditDraftImageAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.pg.db.crud.DataSupport;
import com.pg.tools.T;
import com.pg.view.CustomBottomDialog;
import com.pg.view.CustomTextViewDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditDraftActivity extends CiticActivity {

    private ImageView mButtonBack;
    private EditText mEditTextTitle;
    private EditText mEditTextContent;
    private ImageView mImageViewAdd;
    private TextView mTextViewSave;
    private TextView mTextViewComplete;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private EditDraftImageAdapter mEditDraftImageAdapter;

    /**
     * Draft row id from the launching intent; empty or absent means a new draft.
     */
    private String id;
    private MyDraft mMyDraft;
    /**
     * Request codes that onActivityResult switches on: gallery pick and camera capture.
     */
    private final int KITKAT_VALUE = 10;
    private final int CAMER_VALUE = 11;
    /**
     * Parallel lists: adding and deleting here always touch both at the same index.
     */
    private List<String> imgPath = new ArrayList<>();
    private List<String> imgUrl = new ArrayList<>();

    /**
     * Set just before the camera is launched and read back when its result arrives.
     */
    private String camePath = null;//拍照路径
    private boolean saveFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_draft);

        Intent intent = getIntent();
        if (intent != null){
            id = intent.getStringExtra("id");
        }
        // The camera's target path survives the activity being recreated while the camera runs.
        if (savedInstanceState != null) {
            camePath = savedInstanceState.getString("camePath");
        }

        init();

        //延时一秒后让标题获取焦点并弹出键盘
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                mEditTextTitle.setFocusable(true);
                mEditTextTitle.setFocusableInTouchMode(true);
                mEditTextTitle.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) mEditTextTitle.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextTitle, 0);
            }

        }.sendEmptyMessageDelayed(0, 1000);
    }

    private void init(){
        if(TextUtils.isEmpty(id)){
            mMyDraft =new MyDraft();
        }else{
            // Long.valueOf throws NumberFormatException on a non-numeric id; an id with no stored
            // row falls back to a fresh empty draft.
            mMyDraft = DataSupport.find(MyDraft.class,Long.valueOf(id));
            if(mMyDraft == null){
                mMyDraft =new MyDraft();
            }else{
                if(!TextUtils.isEmpty(mMyDraft.getImg())) {
                    // Stored paths are comma-joined, so "a,b" becomes ["a", "b"]; split also drops
                    // trailing empty entries.
                    String[] tempArray = mMyDraft.getImg().split(",");
                    for (int i = 0; i < tempArray.length; i++) {
                        imgPath.add(tempArray[i]);
                    }
                }
                if(!TextUtils.isEmpty(mMyDraft.getImgUrl())) {
                    String[] tempArray = mMyDraft.getImgUrl().split(",");
                    for (int i = 0; i < tempArray.length; i++) {
                        imgUrl.add(tempArray[i]);
                    }
                }
            }
        }

        mButtonBack = (ImageView) findViewById(R.id.activity_edit_draft_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity closes only when save reports success, so a failed write keeps the
                // user on the page.
                if(save()){
                    finish();
                }
            }
        });

        mEditTextTitle = (EditText) findViewById(R.id.activity_edit_draft_title);
        mEditTextTitle.setText(mMyDraft.getTitle());
        if(!TextUtils.isEmpty(mMyDraft.getTitle())){
            // Puts the cursor at the end of a loaded title.
            mEditTextTitle.setSelection(mMyDraft.getTitle().length());
        }
        mEditTextContent = (EditText) findViewById(R.id.activity_edit_draft_content);
        mEditTextContent.setText(mMyDraft.getContent());

        mImageViewAdd = (ImageView) findViewById(R.id.activity_edit_draft_img);
        mImageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomBottomDialog dialog = new CustomBottomDialog(EditDraftActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.setTopButton("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The camera is offered only while external storage is mounted; otherwise
                        // a toast is shown.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                File dir = new File(Environment.getExternalStorageDirectory() + "/.CamerTemp");
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The photo file is named by the current time in milliseconds,
                                // with no extension, under a hidden folder in external storage.
                                File f = new File(dir, String.valueOf(System.currentTimeMillis()));
                                camePath = f.getPath();

                                Uri u = Uri.fromFile(f);
                                intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                startActivityForResult(intent, CAMER_VALUE);
                            } catch (ActivityNotFoundException e) {
                                T.showShort(EditDraftActivity.this, "没有找到储存目录");
                            }
                        } else {
                            T.showShort(EditDraftActivity.this, "没有储存卡");
                        }
                        dialog.cancel();
                    }
                });
                dialog.setBottomButton("图片", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The gallery result returns under KITKAT_VALUE and is read as a content
                        // URI in onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, KITKAT_VALUE);
                        dialog.cancel();
                    }
                });
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.activity_edit_draft_recyclerview);

        mTextViewSave = (TextView) findViewById(R.id.activity_edit_draft_save);
        mTextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        mTextViewComplete = (TextView) findViewById(R.id.activity_edit_draft_complete);
        mTextViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(save()){
                    finish();
                }
            }
        });

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter is given imgPath, and setList is called again after every add or delete.
        mEditDraftImageAdapter = new EditDraftImageAdapter(this, imgPath);

        mEditDraftImageAdapter.setListener(new EditDraftImageAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent();
                intent.setClass(EditDraftActivity.this, ZoomActivity.class);
                // The tapped picture's local path is passed to ZoomActivity under the "id" extra.
                intent.putExtra("id", imgPath.get(postion));
                startActivity(intent);
            }
        });

        mEditDraftImageAdapter.setLongClickListener(new EditDraftImageAdapter.MyItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int postion) {
                final CustomTextViewDialog dialog = new CustomTextViewDialog(EditDraftActivity.this);
                dialog.setMessage("确定删除吗?");
                dialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                dialog.setRightButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both lists are removed at the same index to keep them aligned, and the
                        // adapter is told so the thumbnail goes too.
                        imgPath.remove(postion);
                        imgUrl.remove(postion);
                        mEditDraftImageAdapter.setList(imgPath);
                        dialog.cancel();
                    }
                });
            }
        });

        mRecyclerView.setAdapter(mEditDraftImageAdapter);
    }

    private boolean save(){
        String title = mEditTextTitle.getText().toString();
        String content = mEditTextContent.getText().toString();

        // Nothing typed and no pictures means nothing to keep: it returns true without writing, so
        // back and complete just close.
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && imgPath.size() <= 0){
            return true;
        }

        // The time stamp is reset on every save, and the text is read again from the fields.
        mMyDraft.setTime(System.currentTimeMillis());
        mMyDraft.setTitle(mEditTextTitle.getText().toString());
        mMyDraft.setContent(mEditTextContent.getText().toString());
        // Paths are joined in order, so ["a", "b"] is stored as "a,b"; no pictures left clears
        // the stored ones, so a removed last picture stays removed.
        mMyDraft.setImg(null);
        mMyDraft.setImgUrl(null);
        if(imgPath.size() > 0){
            String temp = imgPath.get(0);
            for(int i = 1; i < imgPath.size(); i++) {
                temp = temp + "," + imgPath.get(i);
            }
            mMyDraft.setImg(temp);
        }

        if(imgUrl.size() > 0){
            String temp = imgUrl.get(0);
            for(int i = 1; i < imgUrl.size(); i++) {
                temp = temp + "," + imgUrl.get(i);
            }
            mMyDraft.setImgUrl(temp);
        }
        saveFlag = true;
        // The write's result decides the toast and the return value; false keeps the callers from
        // finishing.
        Boolean flag = mMyDraft.save();
        if(flag){
            T.showShort(this, "保存成功!");
        }else{
            T.showShort(this, "保存失败!");
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled or failed results are ignored.
            if (Activity.RESULT_OK == resultCode) {
                String path = null;
                boolean flag = false;
                switch (requestCode) {
                    case KITKAT_VALUE:
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Uri uri = data.getData();
                        CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null, null, null);
                        // loadInBackground runs the query synchronously on this thread; when it
                        // returns null, the URI's own path is used instead.
                        Cursor cursor = cursorLoader.loadInBackground();
                        path = uri.getPath();
                        if (cursor != null) {
                            cursor.moveToFirst();
                            // Only the first row is read, and the DATA column gives the file path
                            // of the picked image.
                            path = cursor.getString(cursor.getColumnIndex(proj[0]));
                            cursor.close();
                        }
                        // An empty path is not added, and the user is told so.
                        flag = !TextUtils.isEmpty(path);
                        if(flag){
                            // A path already in the list is skipped without a message, so picking
                            // the same image twice adds it once.
                            for(int i = 0; i < imgPath.size(); i++){
                                if(imgPath.get(i).equals(path)){
                                    flag = false;
                                    break;
                                }
                            }
                        }else{
                            T.showShort(this, "图片读取失败");
                        }
                        break;
                    case CAMER_VALUE:
                        // The camera path is taken as it is, with no check that the file was
                        // written.
                        path = camePath;
                        flag = true;
                        break;
                }

                if(flag) {
                    imgPath.add(path);
                    // Each new picture appends one entry to both lists, so they grow together.
                    imgUrl.add("youyang");
                    mEditDraftImageAdapter.setList(imgPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(this, "图片读取失败");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with the restore in onCreate; without it, a recreated activity would lose
        // camePath and add a null path after a photo.
        outState.putString("camePath", camePath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            // The key is consumed even when save fails, so the activity stays open with the
            // failure toast; only a successful or empty save closes it.
            if(save()){
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, draftedit.
        MobclickAgent.onPageStart("draftedit");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("draftedit");
        MobclickAgent.onPause(this);
    }
}
