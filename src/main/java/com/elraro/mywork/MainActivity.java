/*
 * Hosts the web page in an AgentWeb view and bridges it to native code. onCreate reads the URL and
 * key that WelcomeActivity passes as extras, requests storage permission, then loads the page and
 * registers AndroidInterface under the name "android". Photos taken or picked through that
 * interface come back in onActivityResult, are resolved to a File and uploaded. uploadImage first
 * asks the page for a user id via GetUserId, uploads through HttpOperation, and passes the
 * returned info back to the page through SetActivityImage. Key, pause/resume and back events go to
 * AgentWeb, and leaving requires a confirmation dialog.
 */
package com.elraro.mywork;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elraro.mywork.bean.WelcomeBean;
import com.elraro.mywork.net.HttpOperation;
import com.gyf.barlibrary.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    /**
     * Request codes shared with AndroidInterface; onActivityResult switches on them to tell a
     * camera result from an album pick.
     */
    public static final int TAKE_PHOTO = 1;

    public static final int ALBUM = 2;

    private AgentWeb mAgentWeb;

    private LinearLayout root;

    private RxPermissions rxPermissions;

    private String weburl;

    private String webkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webkey = getIntent().getStringExtra("webkey");

        weburl = getIntent().getStringExtra("weburl");

        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).init();

        rxPermissions = new RxPermissions(this);

        // A refusal only warns the user; the page still loads either way.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (!granted) {
                Toast.makeText(MainActivity.this,"图片上传等部分功能无法使用！",Toast.LENGTH_LONG).show();
            }
        });

        initView();
    }

    private void initView() {
        root = findViewById(R.id.root);

        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(root,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(weburl);

        // Script on the page reaches these methods through the global name "android", for example
        // android.callCamera().
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android",new AndroidInterface(mAgentWeb,this,webkey));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees the key first; when it reports the key as handled the activity stops
        // there, otherwise the default handling runs.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause work, and likewise resumed before
        // its resume work.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so nothing is uploaded for them.
        if (resultCode == RESULT_OK) {
            // 如果图片成功了
            switch (requestCode) {
                case TAKE_PHOTO:

                    // 上传拍照后的图片
                    File out = new File(Environment.getExternalStorageDirectory() + "/androidtojs/photo.jpg");
                    // The camera wrote to the path set in AndroidInterface.callCamera, so the file
                    // is read back from there instead of from the result Intent.
                    if (out.exists()) {
                        uploadImage(out);
                    }
                    break;
                case ALBUM:

                    File file = getFileFromUri(data.getData());
                    if (file != null && file.exists()) {
                        uploadImage(file);
                    }
                    break;

            }

        }
    }

    /**
     * Resolves a picked image Uri to a file by reading the MediaStore DATA column of the first
     * row; it returns null when the Uri or cursor is null, the cursor has no row, or the path is
     * empty.
     */
    private File getFileFromUri(Uri fileUri) {

        if (fileUri == null) {
            return null;
        }

        File file = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(fileUri, proj, null, null, null);


                if (cursor != null) {
                    String imagePath = cursor.moveToFirst() ? cursor.getString(0) : null;
                    cursor.close();
                    System.out.println(imagePath+"？？？？");
                    if (!TextUtils.isEmpty(imagePath)) {
                        file = new File(imagePath);
                    }
                }

        return file;
    }

    private void uploadImage(File file) {
        mAgentWeb.getJsAccessEntrace().quickCallJs("GetUserId", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The script result arrives JSON-encoded, so a string id comes wrapped in quotes;
                // dropping the first and last character turns "\"17\"" into 17.
                String id = value.substring(1,value.length()-1);
                HttpOperation.uploadImage(file, id, new Observer<WelcomeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WelcomeBean bean) {
                        // Only a true status forwards the info to the page; a false status gives
                        // no feedback, while a transport error shows a toast.
                        if (bean.isStatus()) {

                            mAgentWeb.getJsAccessEntrace().quickCallJs("SetActivityImage",bean.getInfo());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MainActivity.this,"图片上传失败！",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        },null);

    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("你确定要退出？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming exit clears the web disk cache and destroys the web view
                        // before finishing; cancelling just closes the dialog.
                        AgentWebConfig.clearDiskCache(MainActivity.this);
                        mAgentWeb.destroy();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
