/* Stand-in for the RxPermissions library (not served): a headless Fragment gets the system's answer. */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The permission is requested immediately when request is called, whereas the library waits
     * until subscription; the answer comes from a hot subject, so a subscriber that arrives late
     * misses it.
     */
    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionsFragment fragment = new PermissionsFragment();
                activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
                fragment.requestPermissions(permissions, 1);
                return fragment.answer;
            }
        }
        return Observable.just(true);
    }

    public static class PermissionsFragment extends Fragment {

        final PublishSubject<Boolean> answer = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            answer.onNext(granted);
        }
    }
}
