/*
 * Edits the signed-in user's profile held in CiticApplication.user: nickname, signature, sex and
 * avatar. A new avatar comes from the camera or the gallery and passes through the system crop
 * activity. The cropped bitmap is then saved to a fixed file under external storage, and photo
 * records where the image stands. On confirm, a local image is first sent with UploadFileRequest,
 * and the string returned on success replaces photo. putRequest then builds a MeChangeRequest; on
 * success it copies the edited values into the user object and saves it. Each request field is
 * non-null only while its call is outstanding, which blocks duplicate submissions.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.fragment.me.request.MeChangeRequest;
import com.brarator.pub.view.main.fragment.me.request.UploadFileRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.Base64;
import com.pg.tools.BitmapUtil;
import com.pg.tools.DensityUtil;
import com.pg.tools.T;
import com.pg.view.CustomBottomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MeSetActivity extends CiticActivity {
    private ImageView mButtonBack, mButtonConfirm;
    private TextView mTextViewTitle;
    private View mViewSexM, mViewSexW, mViewSexS, mViewTopLayout, mViewHeaderLayout;
    private TextView mTextViewSexM, mTextViewSexW, mTextViewSexS;
    private EditText mEditTextName, mEditTextSign;
    private ImageView mImageViewHeader;
    /**
     * Current sex choice, one of SECRET (0), MEN (1) or WOMEN (2). sexSet keeps it in step with
     * the three-segment selector, and putRequest sends it.
     */
    private int mIntSex = 0;
    private MeChangeRequest meChangeRequest;
    private UploadFileRequest mUploadFileRequest;
    /**
     * photo is empty until a picture is cropped, then holds the saved file path, and after a
     * successful upload holds the string the callback returned. SavePicToLocal briefly sets it to
     * Base64 text, which getImageToView overwrites with the path.
     */
    private String mStringHeader, photo;
    private static final int MEN = 1;
    private static final int WOMEN = 2;
    private static final int SECRET = 0;
    /* 请求识别码 */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * The three codes must stay distinct, because onActivityResult switches on them to tell a
     * gallery pick (0), a camera shot (1) and a crop result (2) apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Camera output path relative to external storage. The capture intent writes here and the
     * camera branch of onActivityResult reads the same path back, so both must use this constant.
     */
    private static final String IMAGE_FILE_NAME = "/.CamerTemp/faceImage.jpg";
    /**
     * File name for the cropped avatar. SavePicToLocal writes to .CamerTemp/ plus this name, and
     * the upload on confirm reads that same path.
     */
    private static String userImgid = new String("123456789.jpg");
    /**
     * Header value chosen by putRequest for the pending MeChangeRequest. It is kept in a field so
     * that onSuccess stores the same value that was sent.
     */
    String photoTemp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_set);
        init();
    }

    /**
     * Finds the views, wires the listeners and fills the fields from CiticApplication.user.
     * Listeners read mEditTextName and the other fields only when tapped, after init has finished.
     */
    private void init() {
        mButtonBack = (ImageView) findViewById(R.id.activity_me_set_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextViewTitle = (TextView) findViewById(R.id.activity_me_set_title);
        mTextViewTitle.setText(CiticApplication.user.getName());

        mButtonConfirm = (ImageView) findViewById(R.id.activity_me_set_confirm);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank nickname stops the save before any upload or request is made.
                if (TextUtils.isEmpty(mEditTextName.getText().toString())) {
                    T.showShort(MeSetActivity.this, "昵称不能为空!");
                    return;
                }
                // No new picture, or one that is already a remote URL, needs no upload. Anything
                // else is taken as the local path of a cropped image and is uploaded first.
                if (TextUtils.isEmpty(photo) || photo.startsWith("http")) {
                    putRequest();
                } else {
                    // While an upload is pending, further confirm taps do nothing; each callback
                    // resets the field.
                    if (mUploadFileRequest == null) {
                        // Uploads the file that SavePicToLocal wrote, using the same path built
                        // from userImgid.
                        mUploadFileRequest = new UploadFileRequest(MeSetActivity.this, Environment.getExternalStorageDirectory() + "/.CamerTemp/" + userImgid, 1, new HttpCallBackInterface() {
                            @Override
                            public void onException(Exception e) {
                                T.showShort(MeSetActivity.this, "网络错误");
                                mUploadFileRequest = null;
                            }

                            @Override
                            public void onSuccess(Object o) {
                                // The upload result replaces photo so that putRequest sees the new
                                // value; putRequest forwards it only if it starts with http.
                                photo = (String) o;
                                putRequest();
                                mUploadFileRequest = null;
                            }

                            @Override
                            public void onFaild(Object o) {
                                T.showShort(MeSetActivity.this, "网络错误");
                                mUploadFileRequest = null;
                            }
                        });
                    }
                }
            }
        });

        mViewTopLayout = findViewById(R.id.activity_me_set_top_layout);
        // Starts the header background as a blur (radius 20) of the default avatar. The Glide
        // callback below replaces it once the user's own avatar loads. A failure only prints a
        // trace and leaves the plain background.
        try {
            mViewTopLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtil.doBlur(this, BitmapFactory.decodeResource(getResources(), R.drawable.img_header_default), 20)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mViewHeaderLayout = findViewById(R.id.activity_me_set_header_layout);
        mViewHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new bottom dialog offering the camera (top button), the
                // gallery (bottom button) or cancel.
                final CustomBottomDialog dialog = new CustomBottomDialog(MeSetActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.setTopButton("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Capture needs mounted external storage, because the photo is written to
                        // a file there rather than returned in memory.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                File dir = new File(Environment.getExternalStorageDirectory() + "/.CamerTemp");
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File f = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
                                // 删除上一次拍照的临时文件
                                if (f.exists()) {
                                    f.delete();
                                }

                                Uri u = Uri.fromFile(f);
                                //指定照相机拍出来的照片存储的路径
                                intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                                // EXTRA_OUTPUT makes the camera write the image to f, and the
                                // CAMERA_REQUEST_CODE branch then reads that same file.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                startActivityForResult(intent,
                                        CAMERA_REQUEST_CODE);

                            } catch (ActivityNotFoundException e) {
                                T.showShort(MeSetActivity.this, "没有找到储存目录");
                            }

                        } else {
                            T.showShort(MeSetActivity.this, "没有储存卡");
                        }
                        // The dialog closes whether or not the camera started.
                        dialog.cancel();
                    }
                });
                dialog.setBottomButton("图片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks any image from the media store. The result URI is resolved to a
                        // file path in onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        dialog.cancel();
                    }
                });
            }
        });

        mImageViewHeader = (ImageView) findViewById(R.id.activity_me_set_header);
        // Loads the current avatar as a 70dp square bitmap into a custom target. This lets the
        // code both show it and reuse it for the blurred header background.
        Glide.with(this).load(CiticApplication.user.getHeader()).asBitmap().into(new SimpleTarget<Bitmap>(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70)) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    try {
                        mImageViewHeader.setImageBitmap(resource);
                        mViewTopLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtil.doBlur(MeSetActivity.this, resource, 20)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mViewSexM = findViewById(R.id.activity_me_set_men_layout);
        mTextViewSexM = (TextView) findViewById(R.id.activity_me_set_men);
        mTextViewSexM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexSet(MEN);
            }
        });

        mViewSexW = findViewById(R.id.activity_me_set_women_layout);
        mTextViewSexW = (TextView) findViewById(R.id.activity_me_set_women);
        mTextViewSexW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexSet(WOMEN);
            }
        });

        mViewSexS = findViewById(R.id.activity_me_set_secret_layout);
        mTextViewSexS = (TextView) findViewById(R.id.activity_me_set_secret);
        mTextViewSexS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexSet(SECRET);
            }
        });

        // Must run after all three selector segments are found, since sexSet styles every one of
        // them; moving it above them would reach null views.
        mIntSex = CiticApplication.user.getSex();
        sexSet(mIntSex);

        mEditTextName = (EditText) findViewById(R.id.activity_me_set_nickname);
        mEditTextName.setText(CiticApplication.user.getName());

        mEditTextSign = (EditText) findViewById(R.id.activity_me_set_sign);
        mEditTextSign.setText(CiticApplication.user.getSign());
    }

    /**
     * Stores index and highlights the matching segment with its selected drawable and #1becd7
     * text, while the other two get normal drawables and white text. An index outside 0, 1 and 2
     * is still stored but changes no styling. Example: sexSet(WOMEN) selects the middle segment
     * and resets the left and right ones.
     */
    private void sexSet(int index) {
        mIntSex = index;
        if (index == MeSetActivity.SECRET) {
            mViewSexM.setBackgroundResource(R.drawable.me_set_sex_left_normal);
            mTextViewSexM.setTextColor(Color.parseColor("#ffffff"));
            mViewSexW.setBackgroundResource(R.drawable.me_set_sex_mid_normal);
            mTextViewSexW.setTextColor(Color.parseColor("#ffffff"));
            mViewSexS.setBackgroundResource(R.drawable.me_set_sex_right_selected);
            mTextViewSexS.setTextColor(Color.parseColor("#1becd7"));
        } else if (MeSetActivity.MEN == index) {
            mViewSexM.setBackgroundResource(R.drawable.me_set_sex_left_selected);
            mTextViewSexM.setTextColor(Color.parseColor("#1becd7"));
            mViewSexW.setBackgroundResource(R.drawable.me_set_sex_mid_normal);
            mTextViewSexW.setTextColor(Color.parseColor("#ffffff"));
            mViewSexS.setBackgroundResource(R.drawable.me_set_sex_right_normal);
            mTextViewSexS.setTextColor(Color.parseColor("#ffffff"));
        } else if (MeSetActivity.WOMEN == index) {
            mViewSexM.setBackgroundResource(R.drawable.me_set_sex_left_normal);
            mTextViewSexM.setTextColor(Color.parseColor("#ffffff"));
            mViewSexW.setBackgroundResource(R.drawable.me_set_sex_mid_selected);
            mTextViewSexW.setTextColor(Color.parseColor("#1becd7"));
            mViewSexS.setBackgroundResource(R.drawable.me_set_sex_right_normal);
            mTextViewSexS.setTextColor(Color.parseColor("#ffffff"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks, shots and crops are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /* 如果是直接从相册获取 */
                case IMAGE_REQUEST_CODE:
                    try {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Uri uri = data.getData();
                        CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                        Cursor cursor = loader.loadInBackground();
                        // If the query yields no cursor, the URI's own path is used instead.
                        String path = uri.getPath();
                        if (cursor != null) {
                            // Only the first row is read, since the query targets a single image
                            // URI.
                            cursor.moveToFirst();
                            int index = cursor.getColumnIndex(proj[0]);
                            path = cursor.getString(index);
                            cursor.close();
                        }
                        // Both the gallery and the camera branches hand off to the crop step, so
                        // the avatar is cropped before use.
                        startPhotoZoom(Uri.parse("file://" + path));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                /* 如果是调用相机拍照时 */
                case CAMERA_REQUEST_CODE:
                    try {
                        // Ignores the returned intent and reads the file the capture intent was
                        // told to write.
                        if (hasSdcard()) {
                            File tempFile = new File(
                                    Environment.getExternalStorageDirectory()
                                            + IMAGE_FILE_NAME);
                            startPhotoZoom(Uri.fromFile(tempFile));
                        } else {
                            Toast.makeText(MeSetActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                /* 取得裁剪后的图片 */
                case RESULT_REQUEST_CODE:
                    try {
                        // Crop results carry the bitmap in the intent extras, so without an intent
                        // there is nothing to show.
                        if (data != null) {
                            getImageToView(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Launches the crop activity for uri with a 1:1 aspect and a square output 100dp on each side.
     * return-data asks for the cropped bitmap inside the result intent under data, which
     * getImageToView reads after the result comes back under RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", DensityUtil.dip2px(this, 100));
        intent.putExtra("outputY", DensityUtil.dip2px(this, 100));
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        /* 人脸识别 */
        intent.putExtra("noFaceDetection", true);//是否不用人脸识别
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Takes the cropped bitmap from the extras, saves it through SavePicToLocal, then shows it and
     * blurs it again for the header background. No extras means the crop result is ignored.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            File imgSrc = SavePicToLocal(photo);
            mStringHeader = imgSrc.getPath();
            // Overwrites the Base64 text SavePicToLocal put in photo, so that confirm sees a local
            // path and uploads the file.
            this.photo = mStringHeader;
            try {
                mImageViewHeader.setImageBitmap(photo);
                mViewTopLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtil.doBlur(MeSetActivity.this, photo, 20)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes bm as JPEG at quality 100 into memory, keeps its Base64 form in photo, and writes
     * the same bytes to .CamerTemp/ plus userImgid, replacing any earlier file. Returns that file,
     * or null if any step throws; in either case the finally block closes all three streams.
     */
    private File SavePicToLocal(Bitmap bm) {
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 将图片压缩到内存

            byte[] bytes = baos.toByteArray();
            photo = new String(Base64.encode(bytes));
            File file = new File(Environment.getExternalStorageDirectory() + "/.CamerTemp/" + userImgid);
            // Only the camera path makes the directory; a gallery pick needs it made here too.
            file.getParentFile().mkdirs();

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the profile change request unless one is pending. Only a value starting with http is
     * sent as the header: photo if it is one, otherwise the stored header when no new picture was
     * chosen and it is one, else null. Example: with photo empty and a stored header starting with
     * http, that header is resent; with photo a local path, null is sent.
     */
    private void putRequest() {
        if (meChangeRequest == null) {
            photoTemp = null;
            if (TextUtils.isEmpty(photo)) {
                photoTemp = CiticApplication.user.getHeader();
                if (TextUtils.isEmpty(photoTemp) || !photoTemp.startsWith("http")) {
                    photoTemp = null;
                }
            } else {
                if (photo.startsWith("http")) {
                    photoTemp = photo;
                } else {
                    photoTemp = null;
                }
            }
            meChangeRequest = new MeChangeRequest(this, mIntSex, photoTemp, mEditTextName.getText().toString(), mEditTextSign.getText().toString(), new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    T.showShort(MeSetActivity.this, "网络错误");
                    meChangeRequest = null;
                }

                @Override
                public void onSuccess(Object o) {
                    // The header is updated only when one was sent, so a null photoTemp keeps the
                    // stored header.
                    if (!TextUtils.isEmpty(photoTemp)) {
                        CiticApplication.user.setHeader(photoTemp);
                    }
                    CiticApplication.user.setSex(mIntSex);
                    CiticApplication.user.setName(mEditTextName.getText().toString());
                    CiticApplication.user.setSign(mEditTextSign.getText().toString());
                    // Persists the updated user only after the server accepts the change; the
                    // failure paths leave the local user as it was.
                    CiticApplication.user.save();
                    meChangeRequest = null;
                    T.showShort(MeSetActivity.this, "保存成功！");
                }

                @Override
                public void onFaild(Object o) {
                    T.showShort(MeSetActivity.this, "网络错误");
                    meChangeRequest = null;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same name in onPause.
        MobclickAgent.onPageStart("meset");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("meset");
        MobclickAgent.onPause(this);
    }
}
