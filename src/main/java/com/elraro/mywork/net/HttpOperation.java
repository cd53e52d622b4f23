/*
 * Runs blocking OkHttp calls on RxJava's io scheduler and delivers each result to the caller's
 * Observer on the Android main thread. getImages and uploadImage target paths appended to the
 * server_url string resource and parse the JSON reply into WelcomeBean with Gson, while download
 * streams any URL's body into the public Downloads folder. call turns a non-2xx status into an
 * IOException, and that exception, like any other thrown inside the callable, reaches the
 * observer's onError instead of onNext.
 */
package com.elraro.mywork.net;

import android.net.Uri;
import android.os.Environment;

import com.elraro.mywork.MyApp;
import com.elraro.mywork.R;
import com.elraro.mywork.bean.MyResult;
import com.elraro.mywork.bean.WelcomeBean;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class HttpOperation {

    /**
     * A single client is shared by every request so that OkHttp can pool connections and threads
     * across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static final Gson gson = new Gson();

    public static void getImages(Observer<WelcomeBean> observer) {
        run(() -> fetch(new Request.Builder().url(url("welcome")).build()), observer);
    }

    public static void uploadImage(File file, String id, Observer<WelcomeBean> observer) {
        // The multipart body is built on the caller's thread, but the file is only read when the
        // request is written on the io thread, so the file must still exist by then.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", id)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        run(() -> fetch(new Request.Builder().url(url("upload")).post(body).build()), observer);
    }

    public static void download(String url, Observer<MyResult> observer) {
        run(() -> {
            try (Response response = call(new Request.Builder().url(url).build())) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                // The saved file is named after the URL's last path segment, so .../r.txt becomes
                // Downloads/r.txt, and an existing file with that name is truncated and
                // overwritten.
                File file = new File(dir, Uri.parse(url).getLastPathSegment());
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                }
                return new MyResult(true, file.getPath());
            }
        }, observer);
    }

    private static String url(String path) {
        return MyApp.getInstance().getString(R.string.server_url) + path;
    }

    private static WelcomeBean fetch(Request request) throws IOException {
        return gson.fromJson(call(request).body().string(), WelcomeBean.class);
    }

    private static Response call(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        // The failed response is closed before throwing so its connection is released; for
        // example, a 500 status becomes IOException("HTTP 500").
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        return response;
    }

    private static <T> void run(Callable<T> callable, Observer<T> observer) {
        // Nothing runs until subscribe is called; the callable then runs on an io thread, and
        // onNext with onComplete, or onError, is posted to the main thread.
        Observable.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
