/*
 * Plays a video named by the 'url' and 'isLocal' arguments. onCreate reads them and, unless the
 * video is local, hands a non-null link to another app through an ACTION_VIEW intent and then
 * calls backPressed. onCreateView inflates the layout, binds videoView and runs initUnit, which
 * starts playback only for a local url. onDestroyView stops playback before unbinding the view.
 */
package com.obbetix.units.videos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

/**
 * Description: Plays a video: a local (app hosted) file in a VideoView; any other link is handed to its app
 */
public class UAFragVideoDetail extends Unit {

    private static final String TAG = UAFragVideoDetail.class.getName();
    public static final String URL_TAG = "url";
    public static final String IS_LOCAL_TAG = "isLocal";

    @InjectView(R.id.video_detail_view)
    VideoView videoView;

    private String url;
    private boolean isLocal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null && b.containsKey(URL_TAG)) {
            url = b.getString(URL_TAG);
            // A missing isLocal key reads as false, so a url given alone is treated as a link for
            // another app.
            isLocal = b.getBoolean(IS_LOCAL_TAG);
        }

        // Example: url '/sdcard/a.mp4' with isLocal true skips this block; the same url with
        // isLocal false goes to an outside viewer; no url at all just goes back.
        if (url == null || !isLocal) {
            if (url != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app can open the link, the failure is only logged and the unit still
                    // goes back.
                    UALogger.logException(TAG, e);
                }
            }
            backPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.video_detail, container, false);

        setNavigationParams();
        // Binding has to happen before initUnit, which uses videoView.
        ButterKnife.inject(this, rootView);

        initUnit();

        ((Template) getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @Override
    protected void initUnit() {

        setBackgroundColour(getResources().getColor(R.color.black));

        if (url != null && isLocal) {
            MediaController controller = new MediaController(getActivity());
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setVideoPath(url);
            videoView.start();
        }

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Playback stops while videoView is still bound; ButterKnife.reset then sets the field to
        // null.
        videoView.stopPlayback();
        ButterKnife.reset(this);
    }
}
