/*
 * Exposes native actions to the page's JavaScript: each @JavascriptInterface method can be called
 * from script once this object is registered on the web view. The camera and album calls post
 * their work to the main thread and launch activities for result. MainActivity then receives the
 * outcome in onActivityResult under TAKE_PHOTO or ALBUM. The camera writes to a fixed file path
 * that MainActivity reads back. The remaining methods clear the web cache, open PlayerActivity,
 * return the key given at construction, or start a download and report its outcome with a toast.
 */
package com.elraro.mywork;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elraro.mywork.bean.MyResult;
import com.elraro.mywork.net.HttpOperation;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class AndroidInterface {

    private Activity activity;

    private AgentWeb agent;

    private String webkey;

    /**
     * Handler bound to the main looper; script calls arrive on a web view background thread, so UI
     * work such as starting activities is posted through it.
     */
    private Handler deliver;

    public AndroidInterface(AgentWeb agent , Activity activity, String webkey) {
        this.deliver = new Handler(Looper.getMainLooper());
        this.agent = agent;
        this.activity = activity;
        this.webkey = webkey;
    }

    @JavascriptInterface
    public void callCamera() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // This path must stay identical to the one read in MainActivity.onActivityResult
                // for TAKE_PHOTO; when the file is absent its parent folder is created so the
                // camera app has somewhere to write.
                File out = new File(Environment.getExternalStorageDirectory() + "/androidtojs/photo.jpg");
                if (!out.exists()) {
                    File parentFile = out.getParentFile();
                    parentFile.mkdirs();
                }
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.elraro.mywork.fileprovider", out);
                } else {
                    uri = Uri.fromFile(out);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(intent, MainActivity.TAKE_PHOTO);
            }
        });
    }

    @JavascriptInterface
    public void callAlbum() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, MainActivity.ALBUM);
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        AgentWebConfig.clearDiskCache(activity);
    }

    /**
     * 跳转播放页
     */
    @JavascriptInterface
    public void goToPlay(String address) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("address",address);
        activity.startActivity(intent);
    }

    /**
     * 获取加载网页时的webkey
     */
    @JavascriptInterface
    public String getWebKey() {
        return webkey;
    }

    @JavascriptInterface
    public void download(String url) {
        HttpOperation.download(url, new Observer<MyResult>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyResult result) {
                // Only a successful result produces a message, showing getMsg() as the saved
                // location; an unsuccessful result is silent, while an error shows a failure
                // toast.
                if (result.isSuccess()) {
                    Toast.makeText(MyApp.getInstance(),"文件保存在："+result.getMsg(),Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onError(Throwable e) {
                Toast.makeText(MyApp.getInstance(),"文件下载失败！",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }



}
