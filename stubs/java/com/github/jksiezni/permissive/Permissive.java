package com.github.jksiezni.permissive;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small working replacement for the Permissive library's permission request. When every permission
 * is already granted, the granted listener is called at once (posted on the UI thread). Otherwise
 * it asks Android through a headless support Fragment, which receives onRequestPermissionsResult,
 * and calls the granted listener when Android grants them all, or else the refused listener with
 * those refused. The activity must be a FragmentActivity, as every caller's is.
 */
public final class Permissive {

    private Permissive() {
    }

    public static class Request {
        private final String[] permissions;
        private PermissionsGrantedListener grantedListener;
        private PermissionsRefusedListener refusedListener;

        public Request(String... permissions) {
            this.permissions = permissions;
        }

        public Request whenPermissionsGranted(PermissionsGrantedListener listener) {
            grantedListener = listener;
            return this;
        }

        public Request whenPermissionsRefused(PermissionsRefusedListener listener) {
            refusedListener = listener;
            return this;
        }

        public void execute(Activity activity) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        answer(new String[0]);
                    }
                });
            } else {
                RequestFragment fragment = new RequestFragment();
                fragment.request = this;
                fragment.missing = missing.toArray(new String[missing.size()]);
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(fragment, RequestFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        }

        /** Calls the granted listener when nothing was refused, else the refused one. */
        void answer(String[] refused) {
            if (refused.length == 0) {
                if (grantedListener != null) {
                    grantedListener.onPermissionsGranted(permissions);
                }
            } else if (refusedListener != null) {
                refusedListener.onPermissionsRefused(refused);
            }
        }
    }

    /**
     * Asks Android for the missing permissions as soon as it is attached, answers the request and
     * removes itself. One the system recreates (after the activity was recreated) has no request,
     * so it only removes itself.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 1;

        Request request;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                remove();
            } else {
                requestPermissions(missing, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            // An interrupted request comes back empty: it counts as refused.
            List<String> refused = new ArrayList<>();
            List<String> answered = Arrays.asList(permissions);
            for (String permission : missing) {
                int i = answered.indexOf(permission);
                if (i < 0 || i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permission);
                }
            }
            Request done = request;
            request = null;
            remove();
            done.answer(refused.toArray(new String[refused.size()]));
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
