/*
 * Builds the download address from the dir and file extras, each URL-encoded as UTF-8. It passes
 * that address through the cache proxy from RMGM.getProxy and plays the proxied address in a
 * VideoView with standard controls, starting at once.
 */
package pl.renmenia.rmgastromobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Plays one support video ("dir", "file") from the download address, through the video cache
 * proxy.
 */
public class MovieExActivity extends AppCompatActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_ex);

        Intent myintent = getIntent();
        String dir = myintent.getStringExtra("dir");
        String file = myintent.getStringExtra("file");

        setTitle(file);

        // The same address SupportGroupActivity downloads files from.
        String url = "";
        try {
            // UTF-8 support is required on every Java platform, so the catch is not expected to
            // run; if it did, the address would stay empty.
            url = "https://api.vendor.example/Mobile_FileDownload.php?"
                    + "dir=" + URLEncoder.encode(dir, "UTF-8")
                    + "&file=" + URLEncoder.encode(file, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // The player is given the proxy's address rather than the server's, so playback goes
        // through the cache.
        String proxyUrl = RMGM.getProxy(this).getProxyUrl(url);

        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(proxyUrl);
        mVideoView.start();
    }
}
