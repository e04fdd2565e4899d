/*
 * Plays a loading video bundled with the app once inside the out-of-box screen, then shows a
 * progress spinner when the video ends. onCreate builds a progress dialog titled with the
 * logging-in string and hides it. onCreateView inflates the layout and looks up the container, the
 * spinner and the video view. It then wires a prepared listener and a completion listener to the
 * video and starts playback. The completion listener sets videoCompleted and makes the spinner
 * visible.
 */
package com.milefen.android.androidtv;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.milefen.android.R;

import app.login.LoginFragment;

public class AndroidTVOobeFragment extends Fragment {
    public static final int INITIAL_STATE = 0;
    public String linkCode = null;
    public LoginFragment loginFragment = new LoginFragment();
    public FrameLayout fragmentContainer;
    public ProgressDialog loginDialog;
    public ProgressBar progressIndicator;
    public VideoView loadingVideo;
    public boolean loaded = false;
    /**
     * Becomes true when the loading video reaches its end; the spinner is made visible in the same
     * callback.
     */
    public boolean videoCompleted = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate against the hosting activity, so it exists before any view does;
        // hide() keeps it off screen until other code shows it.
        loginDialog = new ProgressDialog(getActivity());
        loginDialog.hide();
        loginDialog.setTitle(R.string.logging_in);
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.android_tv_oobe, container, false);
        fragmentContainer = view.findViewById(R.id.fragment_container);
        progressIndicator = view.findViewById(R.id.progress_indicator);
        loadingVideo = view.findViewById(R.id.loading_video);
        loadingVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With looping off, playback can end, and only an ending clip fires the completion
                // listener below; a looping MediaPlayer never reports completion.
                mp.setLooping(false);
            }
        });

        loadingVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoCompleted = true;
                progressIndicator.setVisibility(ProgressBar.VISIBLE);
            }
        });
        // The URI is the android.resource scheme, then the package name, then the numeric raw
        // resource id, so VideoView plays the clip packaged in res/raw.
        String uriPath = "android.resource://"+getActivity().getPackageName()+"/"+R.raw.loading;
        loadingVideo.setVideoURI(Uri.parse(uriPath));
        // Playback is requested as soon as the view exists; the prepared listener runs once the
        // clip has loaded.
        loadingVideo.start();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
