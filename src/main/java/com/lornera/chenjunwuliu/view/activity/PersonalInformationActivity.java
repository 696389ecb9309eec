/*
 * Shows the signed-in user's profile (account name, real name, avatar) and lets them replace the
 * avatar. initData builds the PhotoChooseHelper and calls getInfo, whose GET callback fills the
 * views through setContent and only then reveals the content layout. Tapping the photo row opens
 * MultiImageSelectorActivity with request 1001; onActivityResult hands the first chosen file to
 * the helper's crop step, and the helper's success callback shows the file, stores it in
 * cameraPath and starts uploadPhoto. That background upload posts its string result to the
 * handler, which stores it in uploadName and calls uploadHead to write the avatar, then getInfo
 * runs again to refresh.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.NetUtil;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.helper.PhotoChooseHelper;
import com.lornera.chenjunwuliu.control.listener.OnPhotoChooseListener;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.UserInfoParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.FileUtil;
import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Description：个人信息
 */
public class PersonalInformationActivity extends BaseActivity {
    /**
     * 电话号码
     */
    private LinearLayout lin_call_phone;
    /**
     * 昵称
     */
    private LinearLayout lin_nickname;
    /**
     * 头像
     */
    private LinearLayout lin_photo;
    /**
     * 数据和布局准好前不显
     */
    private LinearLayout contentLayout;

    /**
     * Shows the local file right after a crop and, once the profile loads, the server avatar.
     */
    private ImageView iv_head_img;
    /**
     * 存放拍照文件
     */
    private String cameraPath;
    /**
     * Reassigned on every photo-row click before being started for a result.
     */
    Intent intent;
    /**
     * uploadName是上传图片后返回的文件名
     */
    private String uploadName;
    /**
     * 用户信息
     */
    private UserInfoParserBean infoBean;

    private TextView tv_nickname;
    private TextView tv_phone;
    /**
     * Must be created in initData before any activity result arrives, because onActivityResult
     * calls it for both the crop step and its result.
     */
    private PhotoChooseHelper photoChooseHelper;

    /**
     * 处理结果
     */
    Handler handler = new Handler() {
        // The handler is built with no Looper argument while the activity is constructed, so this
        // runs on the main thread and may touch views and start the next request.
        @Override
        public void handleMessage(android.os.Message msg) {
            String result = null;
            if (msg.obj != null) {
                result = String.valueOf(msg.obj);
            }
            switch (msg.what) {
                // uploadPhoto sends only what 0. A null result, from a thrown exception or an
                // empty reply, ends in the failure toast instead of uploadHead.
                case 0:
                    if (Utility.isNotNull(result)) {
                        uploadName = result;
                        uploadHead();
                    } else {
                        showToastShort("上传图片失败，请稍后重试");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_information);
        contentLayout = (LinearLayout) findViewById(R.id.personal_infomation_content_layout);
        // Stays hidden until setContent has filled every field, so the user never sees blank rows.
        contentLayout.setVisibility(View.GONE);
        lin_call_phone = (LinearLayout) findViewById(R.id.lin_call_phone);
        lin_nickname = (LinearLayout) findViewById(R.id.lin_nickname);
        lin_photo = (LinearLayout) findViewById(R.id.lin_photo);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        iv_head_img = (ImageView) findViewById(R.id.iv_head_img);

        // Only the photo row is clickable here; setContent later clears the listeners on the other
        // two rows.
        lin_photo.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("个人信息");
        photoChooseHelper = new PhotoChooseHelper(this, new OnPhotoChooseListener() {
            @Override
            public void OnPhotoChooseSuccess(int requestCode, String filePath) {
                // Decodes the whole cropped file at full size for the preview.
                Bitmap localBmp = BitmapFactory.decodeFile(filePath);
                iv_head_img.setImageBitmap(localBmp);
                iv_head_img.setVisibility(View.VISIBLE);
                // Must be stored before uploadPhoto, because the worker thread reads cameraPath
                // rather than taking a parameter.
                cameraPath = filePath;
                dismissProgressDialog();

                //提交数据
                uploadPhoto();
            }

            @Override
            public void OnPhotoChooseFailure(int requestCode, String errorMsg) {
                showToastShort(errorMsg);
                dismissProgressDialog();
            }
        }, true);

        /**
         * 获取个人信息
         */
        getInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_photo:
                intent = new Intent(PersonalInformationActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 0);
                // Request 1001 marks the selector's reply in onActivityResult. Every other request
                // code is passed on to the helper.
                startActivityForResult(intent, 1001);
                break;
        }
    }

    private void uploadPhoto() {
        // The network call runs off the main thread. Its result returns through the handler
        // because views cannot be touched from here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = null;
                try {
                    result = NetUtil.getFromCipherConnection(PersonalInformationActivity.this, cameraPath);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sending from finally means the handler always gets a message, even when the
                    // call throws, so the UI can report the failure.
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * 得到个人信息
     */
    public void getInfo() {
        try {
            // When not logged in, no request is made and the content layout stays hidden.
            if (Utility.isLogin(PersonalInformationActivity.this)) {
                RequestBean bean = new RequestBean();
                bean.setContext(PersonalInformationActivity.this);
                bean.setRequestUrl("profile");
                bean.setParseClass(UserInfoParserBean.class);
                bean.setNeedEncrypting(false);
                bean.setHttpType(1);
                serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<UserInfoParserBean>() {
                    @Override
                    public void processData(int code, UserInfoParserBean parserObject, String jsonStr) {
                        if (code == 200) {
                            // A 200 reply with no parsed object is ignored silently, and the
                            // layout stays hidden.
                            if (parserObject != null) {
                                infoBean = parserObject;
                                Utility.setAccountInfo(PersonalInformationActivity.this, infoBean);
                                setContent();
                            }
                        } else {
                            // Utility.judgeStatusCode gets the first chance to deal with the code.
                            // The generic toast appears only when it returns false.
                            if (!Utility.judgeStatusCode(PersonalInformationActivity.this, code, jsonStr)) {
                                showToastShort("获取信息失败");
                            }
                        }
                    }
                }, false);
            }
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    /**
     * 初始化显示信息
     */
    private void setContent() {
        tv_phone.setText(infoBean.getAccountName());
        tv_nickname.setText(infoBean.getRealName());
        if (Utility.isNotNull(infoBean.getAvatar())) {
            // The avatar URL is the host_url string resource, then "file/", then the stored name;
            // an avatar of "a.jpg" loads host_url + "file/a.jpg".
            finalBitmap.display(iv_head_img, getResources().getString(R.string.host_url) + "file/" + infoBean.getAvatar());
        }
        // Removing these listeners means clicks on the phone and nickname rows never reach
        // onClick.
        lin_call_phone.setOnClickListener(null);
        lin_nickname.setOnClickListener(null);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 修改用户头像
     */
    private void uploadHead() {
        try {
            if (Utility.isLogin(PersonalInformationActivity.this)) {
                RequestBean bean = new RequestBean();
                LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
                // The name returned by the upload is sent as the only field, so the profile points
                // at the new file.
                map.put("avatar", uploadName);
                bean.setRequestDataMap(map);
                bean.setContext(PersonalInformationActivity.this);
                bean.setRequestUrl("profile");
                bean.setNeedEncrypting(false);
                bean.setHttpType(3);
                serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                    @Override
                    public void processData(int code, BaseParserBean parserObject, String jsonStr) {
                        if (code == 200) {
                            showToastShort("修改头像成功！");
                            // Marks the result OK so the calling screen can tell that the avatar
                            // changed.
                            setResult(RESULT_OK);
                            // Fetching the profile again reloads the server's avatar into the
                            // views.
                            getInfo();
                        } else {
                            if (!Utility.judgeStatusCode(PersonalInformationActivity.this, code, jsonStr)) {
                                showToastShort("修改头像失败");
                            }
                        }
                    }
                }, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the selector's reply. It carries a list of paths instead of a crop result.
        if (requestCode == 1001) {
            if (data != null) {
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                // Only the first selected path is used; an empty or missing list does nothing.
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    photoChooseHelper.startPhotoZoom(Uri.fromFile(new File(mSelectPath.get(0))));
                }
            }
        } else {
            // Other request codes, such as the crop step started by startPhotoZoom, go to the
            // helper, which then calls OnPhotoChooseSuccess or OnPhotoChooseFailure.
            photoChooseHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void back() {
        // Clears the local upload folder that holds taken and cropped images before leaving the
        // screen.
        String path = FileUtil.getFilePath(PersonalInformationActivity.this, "/ChenjunWuliu/upload/");
        Utility.deleteFilesOfDir(path); //删除存放拍照图片的文件夹
        super.back();
    }
}
