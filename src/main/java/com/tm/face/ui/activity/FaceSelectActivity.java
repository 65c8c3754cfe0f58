/*
 * Lets the user pick a face photo, uploads it and polls the server until a face-swapped video is
 * ready, then opens PreviewVideoResultActivity. The grid shows one add-photo tile followed by
 * every path in the persisted "select_face_img" set. Gallery or camera picks are cropped, added to
 * that set and uploaded at once. uploadAliYun puts the file in object storage, registers the
 * resulting URL with active_id and id to get a job id, and checkChangeFaceResult polls that job
 * every 3 seconds. merge_over_theme also works as the cancel flag: synthesisCancel sets it to null
 * and cancels the upload task, which ends the polling. Outside the STORE_YYB phone mode, a
 * logged-in user who is not a VIP is sent to PayManager.goPay instead of uploading.
 */
package com.tm.face.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tm.face.R;
import com.tm.face.adapter.selectFace.FaceSelectAdapter;
import com.tm.face.adapter.selectFace.SelectFaceModel;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.ChangeFaceSuccess;
import com.tm.face.http.model.CreateApp;
import com.tm.face.manager.PayManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.AddPhotoDialog;
import com.tm.face.ui.dialog.LoadingDialogClose;
import com.tm.face.ui.dialog.RemoveImgDialog;
import com.tm.face.utils.AliUploadUtils;
import com.tm.face.utils.GlideEngine;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FaceSelectActivity extends BaseActivity {

    private ImageView return_btn;

    private FaceSelectAdapter faceSelectAdapter;
    private RecyclerView select_photo_list;
    /**
     * Not used here except to pass it on unchanged to the preview screen.
     */
    private String theme_url;
    private String active_id, id; // 奇怪的活动id
    /**
     * Created lazily by the first upload and reused after that; when the user cancels it,
     * synthesisCancel runs.
     */
    LoadingDialogClose loadingDialog;
    /**
     * Only the most recent object-storage upload is kept, so only that upload can be cancelled.
     */
    OSSAsyncTask task;

    // 0代表用户直接放弃，100代表结果有返回
    private int resultCode = 0;

    /**
     * Path of the face image being processed. It is non-null while a job is active, and
     * synthesisCancel sets it to null so that checkChangeFaceResult stops polling.
     */
    private String merge_over_theme;

    @Override
    protected int getLayout() {

        return R.layout.activity_face_select;
    }

    @Override
    protected void initView() {
        return_btn = findViewById(R.id.return_btn);
        select_photo_list = findViewById(R.id.select_photo_list);
        theme_url = getIntent().getStringExtra("theme_url");
        active_id = getIntent().getStringExtra("active_id");
        id = getIntent().getStringExtra("id");

        // Missing extras become empty strings, so the upload request and the preview extras never
        // get null for these two fields.
        if (active_id == null) active_id = "";
        if (id == null) id = "";

    }


    @Override
    protected void initData() {
        faceSelectAdapter = new FaceSelectAdapter();
        select_photo_list.setAdapter(faceSelectAdapter);
        select_photo_list.setLayoutManager(new GridLayoutManager(this, 3));
        // On first use an empty set is written back so the key exists for later reads; the list
        // always starts with the add-photo entry (select true, empty URL), and because the set has
        // no fixed order the thumbnails may come back in a different order.
        Set<String> select_face_img = Save.instance.getSet("select_face_img", null);
        if (select_face_img == null) select_face_img = new HashSet<>();
        Save.instance.put("select_face_img", select_face_img);
        List<SelectFaceModel> list = new ArrayList<>();
        list.add(new SelectFaceModel(true, ""));
        for (String selectFaceImg : select_face_img) {
            list.add(new SelectFaceModel(false, selectFaceImg));
        }

        faceSelectAdapter.setNewData(list);


    }

    @Override
    protected void setListener() {
        return_btn.setOnClickListener((v) -> {
            finish();
        });
        // The first tile asks whether to use the gallery or the camera. Any other tile reuses a
        // stored image, and its MIME type comes from the file suffix: "/x/a.png" uploads as
        // image/png and anything else as image/jpeg.
        faceSelectAdapter.setOnItemClickListener((adapter, view, position) -> {
            SelectFaceModel selectFaceModel = (SelectFaceModel) adapter.getData().get(position);
            // 第一个为打开图库选择图片
            if (selectFaceModel.select) {
                new AddPhotoDialog(FaceSelectActivity.this, (s) -> {
                    if ("select".equals(s)) {
                        selectPhoto();
                    } else {
                        openCamera();
                    }
                }).show();
            } else {
                switch (AppConfig.getPhoneMode()) {
                    case STORE_YYB:
                        merge_over_theme = selectFaceModel.imgUrl;
                        uploadAliYun((selectFaceModel.imgUrl.endsWith(".png")) ? "image/png" : "image/jpeg", selectFaceModel.imgUrl);

                        return;
                    default:
                        // Only a non-null userInfo whose is_vip is not "1" is blocked; with no
                        // userInfo at all the upload goes ahead.
                        if (AppConfig.userInfo != null && !AppConfig.userInfo.getIs_vip().equals("1")) {
                            PayManager.goPay(this);
                            return;
                        } else {
                            merge_over_theme = selectFaceModel.imgUrl;
                            uploadAliYun((selectFaceModel.imgUrl.endsWith(".png")) ? "image/png" : "image/jpeg", selectFaceModel.imgUrl);
                        }

                }


            }
        });
        // Only stored images can be removed; for the add tile the listener returns false, so the
        // long press is not consumed.
        faceSelectAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            SelectFaceModel selectFaceModel = (SelectFaceModel) adapter.getData().get(position);
            if (!selectFaceModel.select) {

                new RemoveImgDialog(this, (s) -> {

                    if ("remove".equals(s)) {
                        // Reads the set again, removes this URL, saves the set and rebuilds the
                        // whole list the same way initData does.
                        Set<String> select_face_img = Save.instance.getSet("select_face_img", null);
                        if (select_face_img == null) select_face_img = new HashSet<>();
                        select_face_img.remove(selectFaceModel.imgUrl);
                        Save.instance.put("select_face_img", select_face_img);
                        List<SelectFaceModel> list = new ArrayList<>();
                        list.add(new SelectFaceModel(true, ""));
                        for (String selectFaceImg : select_face_img) {
                            list.add(new SelectFaceModel(false, selectFaceImg));
                        }

                        faceSelectAdapter.setNewData(list);
                    }
                }).show();

                return true;
            }

            return false;
        });

    }

    private void selectPhoto() {
        // Gallery and camera both use request code CHOOSE_REQUEST, so onActivityResult handles
        // them in one branch.
        PictureSelector.create(this)
                .openGallery(PictureConfig.TYPE_IMAGE)
                .imageEngine(GlideEngine.get())
                .imageSpanCount(3)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)// 单选or多选
                .isSingleDirectReturn(true)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".JPEG")
                .isZoomAnim(true)
                .withAspectRatio(1, 1)
                .enableCrop(true)
                .freeStyleCropEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Uses the same request code and 1:1 crop as the gallery, so the camera result goes through
     * the same branch of onActivityResult.
     */
    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureConfig.TYPE_IMAGE)
                .imageEngine(GlideEngine.get())
                .previewImage(true)
                .enableCrop(true)
                .withAspectRatio(1, 1)
                .imageFormat(".JPEG")
                .freeStyleCropEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 is reached only when the first test fails. It is stored in the
        // resultCode field and this screen closes, so finish hands 100 back to this activity's
        // caller.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {

                switch (AppConfig.getPhoneMode()) {

                    case STORE_YYB:
                        break;
                    default:
                        // The VIP check runs before the picked image is saved, so a blocked user's
                        // photo is not added to the stored set or the grid.
                        if (AppConfig.userInfo != null && !AppConfig.userInfo.getIs_vip().equals("1")) {
                            PayManager.goPay(this);
                            return;
                        }

                }
                // Only the first selected item is used. Its cropped path from getCutPath is
                // stored, kept as merge_over_theme and uploaded. The type comes from getMimeType:
                // "image/png" ends with "png" and uploads as PNG, and anything else uploads as
                // JPEG.
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);

                // 记录自定义的图片
                Set<String> select_face_img = Save.instance.getSet("select_face_img", null);
                if (select_face_img == null) select_face_img = new HashSet<>();
                select_face_img.add(localMedia.get(0).getCutPath());
                Save.instance.put("select_face_img", select_face_img);

                List<SelectFaceModel> list = new ArrayList<>();
                merge_over_theme = localMedia.get(0).getCutPath();
                list.add(new SelectFaceModel(true, ""));
                for (String selectFaceImg : select_face_img) {
                    list.add(new SelectFaceModel(false, selectFaceImg));
                }

                faceSelectAdapter.setNewData(list);
                LogUtils.e("原始图片类型" + localMedia.get(0).getMimeType());

                uploadAliYun(
                        (localMedia.get(0).getMimeType().endsWith("png")) ? "image/png" : "image/jpeg",
                        localMedia.get(0).getCutPath());
            }
        } else if (resultCode == 100) {
            this.resultCode = 100;
            finish();

        }
    }

    private void uploadAliYun(String type, String filePath) {

        // The dialog is reused across uploads. The cancel listener is set again on every call, and
        // the show settings apply only when the dialog is not already visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogClose(this);
        }
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                synthesisCancel();
            }
        });
        if (!loadingDialog.isShowing()) {
            loadingDialog.setForever(true);
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Runs once the file is in object storage: the returned URL is registered with active_id
        // and id, and the job id that comes back starts the polling.
        AliUploadUtils.UploadCallBack uploadCallBack = url -> {
            Http.get().uploadFaceImg(active_id, id, url, new HttpLibResult<CreateApp>() {
                @Override
                public void success(CreateApp createApp) {
                    LogUtils.e("任务ID" + createApp.getId());
                    createJobIdSuccess(createApp.getId());
                }

                @Override
                public void err(String code, String msg) {
                    LogUtils.e("任务ID" + code + "," + msg);
                    // loadingDialog was created above before any upload started, so it is non-null
                    // in this callback.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.show(FaceSelectActivity.this, msg);
                }

                @Override
                public void over() {

                }
            });

        };
        LogUtils.e("图片类型" + type);
        // The object name is the current time in milliseconds followed by "jpg_img.jpg" or
        // "png_img.png". Any type other than these two MIME strings only closes the dialog and
        // shows a format-error toast.
        if ("image/jpeg".equals(type)) {
            task = AliUploadUtils.get(this,
                    System.currentTimeMillis() + "jpg_img.jpg",
                    filePath, uploadCallBack);
        } else if ("image/png".equals(type)) {
            task = AliUploadUtils.get(this,
                    System.currentTimeMillis() + "png_img.png",
                    filePath, uploadCallBack);
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.show(this, "文件格式错误");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here sets merge_over_theme to null, so a poll that is already scheduled
        // returns at its first check instead of sending another request.
        synthesisCancel();

    }

    public void synthesisCancel() {
        LogUtils.e("任务取消");
        merge_over_theme = null;
        if (task != null) task.cancel();

    }


    // 创建任务结果
    final void createJobIdSuccess(String id) {
        // 创建任务成功后，我们要去查询一下结果
        checkChangeFaceResult(id);

    }


    private void checkChangeFaceResult(String id) {
        // A null merge_over_theme means the job was cancelled; returning here ends the chain of
        // delayed retries.
        if (merge_over_theme == null) return;
        Http.get().getChangeFaceProgress(id, new HttpLibResult<ChangeFaceSuccess>() {
            @Override
            public void success(ChangeFaceSuccess changeFaceSuccess) {
                // Status "1" means the video is ready; "0" means it is still running and is
                // retried every 3000 ms; any other status ends polling as a failure.
                if (changeFaceSuccess.getStatus().equals("1")) {

                    // Request code 200 marks the preview. The "id" extra is the job id parameter,
                    // which shadows the field of the same name.
                    startActivityForResult(new Intent(FaceSelectActivity.this, PreviewVideoResultActivity.class)
                                    .putExtra("video_url", changeFaceSuccess.getUrl())
                                    .putExtra("merge_over_theme", merge_over_theme)
                                    .putExtra("theme_url", theme_url)
                                    .putExtra("active_id", active_id)
                                    .putExtra("id", id)

                            , 200); // 弹出视频确认页面 跳转视频预览
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else if (changeFaceSuccess.getStatus().equals("0")) {
                    // Each retry is posted to the main looper and calls this method again with the
                    // same job id, so polling goes on until a status other than "0", an error, or
                    // a cancellation.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        checkChangeFaceResult(id);
                    }, 3000);

                } else {
                    // A failed status dismisses the dialog without a null check; it was set by
                    // uploadAliYun before polling began.
                    loadingDialog.dismiss();
                    ToastUtils.show(FaceSelectActivity.this, "视频合成失败");
                }
            }

            @Override
            public void err(String code, String msg) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.show(FaceSelectActivity.this, msg);
            }

            @Override
            public void over() {

            }
        });
    }


    @Override
    public void finish() {
        // Runs on every way out, so the caller gets 0 after the return button or a plain finish,
        // and 100 only after that result was received in onActivityResult.
        setResult(resultCode);
        super.finish();
    }
}
