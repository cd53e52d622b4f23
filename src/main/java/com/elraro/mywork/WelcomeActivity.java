/*
 * Shows a two-page image guide with dot indicators while fetching the web URL and key for
 * MainActivity. The start button appears only on the last page. Tapping it launches MainActivity
 * with both values as extras once they are known, or re-sends the request if they are not. The
 * requestFinished flag is shared between the button and sendRequest, so only one request is in
 * flight and taps are ignored until that request settles.
 */
package com.elraro.mywork;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elraro.mywork.bean.WelcomeBean;
import com.elraro.mywork.net.HttpOperation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {

    private LinearLayout dots;
    /**
     * Page and dot count; it must not exceed the length of imgSrcs, since instantiateItem indexes
     * that array by page position.
     */
    private int size = 2;
    private int[] imgSrcs = {R.mipmap.guide02,R.mipmap.guide01};
    private ViewPager viewpager;
    private Button go;

    private ImageView[] imageViews ;

    private String weburl;
    private String webkey;
    /**
     * True when no request is pending; it starts true so the first sendRequest call can run.
     */
    private boolean requestFinished = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ImmersionBar.with(this).fitsSystemWindows(false).init();

        dots = findViewById(R.id.dots);
        go = findViewById(R.id.go);

        initDots();

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requestFinished) {
                    return;
                }

                if (!TextUtils.isEmpty(weburl)) {

                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("weburl",weburl);
                    intent.putExtra("webkey",webkey);
                    startActivity(intent);
                    finish();
                } else {
                    sendRequest();
                }
            }
        });

        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return size;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView view = new ImageView(WelcomeActivity.this);

                // Pages are built on demand and removed again in destroyItem, with
                // isViewFromObject matching the returned view itself.
                Glide.with(WelcomeActivity.this).load(imgSrcs[position]).centerCrop().into(view);

                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });



        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Highlights only the dot at the selected position and resets all others.
                for (int i = 0; i < imageViews.length; i++) {
                    if (i == position) {
                        imageViews[i].setImageResource(R.drawable.selected);
                    } else {
                        imageViews[i].setImageResource(R.drawable.unselected);
                    }
                }

                // With size 2, selecting page 1 shows the button and hides the dots, while page 0
                // does the reverse.
                if (size > 0 && position == size - 1) {
                    go.setVisibility(View.VISIBLE);
                    dots.setVisibility(View.GONE);
                } else {
                    go.setVisibility(View.GONE);
                    dots.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sendRequest();
    }

    private void initDots() {

        imageViews = new ImageView[size];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView view = new ImageView(this);
            // Each dot is 65 by 25 pixels with 20 pixels of padding on both sides; the first one
            // starts selected to match page 0.
            view.setLayoutParams(new ViewGroup.LayoutParams(65, 25));
            view.setPadding(20, 0, 20, 0);
            imageViews[i] = view;
            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.selected);
            } else {
                imageViews[i].setImageResource(R.drawable.unselected);
            }
            dots.addView(view);
        }

    }

    private void sendRequest() {
        // Blocks a second request while one is pending, whether it comes from onCreate or from the
        // button.
        if (!requestFinished) {
            return;
        }

        requestFinished = false;

        HttpOperation.getImages(new Observer<WelcomeBean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(WelcomeBean welcomeBean) {
                if (welcomeBean.isStatus()) {

                    // The TypeToken captures the generic list type, which Gson cannot recover from
                    // a plain class because of erasure.
                    Type type = new TypeToken<ArrayList<Map<String, Object>>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<Map<String, Object>> mapList = gson.fromJson(welcomeBean.getList(), type);

                    // Values are kept only on a true status, so a false status leaves weburl empty
                    // and the next button tap retries.
                    weburl = welcomeBean.getWeburl();
                    webkey = welcomeBean.getWebkey();

                }

                // The flag is reset after any response here and in onError; without that the
                // button would stay inert.
                requestFinished = true;

            }

            @Override
            public void onError(Throwable e) {
                requestFinished = true;

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
