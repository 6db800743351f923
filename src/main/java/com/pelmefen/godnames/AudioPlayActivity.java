/*
 * Plays one audio source from the "Url" intent extra, with a play/pause button, a seek bar and
 * elapsed/total time labels. An AsyncTask prepares the MediaPlayer off the main thread while a
 * spinner is shown. On success it starts playback and a 100 ms loop that refreshes the seek bar.
 * The flags initialStage (player not yet prepared) and playPause (playback wanted) are shared by
 * the button, autoPlay, onPause, the completion handler and the phone listener, which pauses on
 * ringing and resumes when the line goes idle. An interstitial ad is loaded on creation and shown
 * when leaving with back.
 */
package com.pelmefen.godnames;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.PopUpAds;
import com.github.ybq.android.spinkit.SpinKitView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class AudioPlayActivity extends AppCompatActivity {
    String audioUrl;
    ImageButton imgPlay;
    private MediaPlayer mediaPlayer;
    SpinKitView spinKitView;
    SeekBar seekBar;
    TextView txtCurrent,txtEnd;
    RelativeLayout lytBottom;
    /**
     * True until a prepare succeeds, and set true again on completion, so the next play prepares
     * the source anew.
     */
    private boolean initialStage = true;
    /**
     * True while playback is wanted; it selects the button branch and keeps the seek-bar loop
     * rescheduling itself.
     */
    private boolean playPause;
    private Handler seekHandler = new Handler();
    /**
     * True only when a ringing call paused playback, so idle resumes only that case.
     */
    boolean isCall = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        PopUpAds.LoadInterstitialAds(getApplicationContext());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without a network it only warns and continues; a remote source will then fail in
        // prepare.
        if (!PaidActivity.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.internet_on), Toast.LENGTH_SHORT).show();
        }

        TypedValue typedValue = new TypedValue();
        // The theme's accent color tints the loading spinner.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;

        audioUrl = getIntent().getStringExtra("Url");

        // Bundled asset paths are turned into a resource URI before playback.
        if (audioUrl.startsWith("file:///android_asset/")) {
            audioUrl = getRawUrl();
        }

        spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        spinKitView.setColor(color);
        seekBar = (SeekBar)findViewById(R.id.seeker);
        txtCurrent = (TextView)findViewById(R.id.position);
        txtEnd = (TextView)findViewById(R.id.duration);
        lytBottom = (RelativeLayout)findViewById(R.id.bvp_include_relativelayout);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        imgPlay = (ImageButton) findViewById(R.id.btnPlayPause);
        requestPhonePermission();
        // Starts preparing right away, through the same branches as the button.
        autoPlay();

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playPause) {
                    imgPlay.setImageResource(R.drawable.bvp_action_pause);

                    if (initialStage) {
                        // Spaces are encoded before Uri.parse, e.g. "my song.mp3" becomes
                        // "my%20song.mp3".
                        new Player().execute(audioUrl.replace(" ", "%20"));
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            // Set before updateSeekBar, because the update loop only reschedules
                            // itself while playPause is true.
                            playPause = true;
                            updateSeekBar();
                        }
                    }
                    // Set even while preparing, so a second tap before preparation ends takes the
                    // pause branch.
                    playPause = true;

                } else {
                    imgPlay.setImageResource(R.drawable.bvp_action_play);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    playPause = false;
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    txtCurrent.setText(milliSecondsToTimer(progress));
                    // Only seeks for user drags, so the progress set by updateSeekBar does not seek
                    // back into the stream, and only on a prepared player.
                    if (!initialStage) mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state events reach mPhoneListener until onDestroy switches it to LISTEN_NONE.
        telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private String getRawUrl() {

        String url = audioUrl.replace("file:///android_asset/", "android.resource://" + getPackageName() + "/");

        return url.substring(0, url.lastIndexOf('.'));
    }

    /**
     * The grant and denial callbacks do nothing; when a rationale is due, the request simply
     * continues.
     */
    private void requestPhonePermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_PHONE_STATE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset and release free the player; the null field tells onPostExecute and the call
        // listener it is gone, and removing run stops the seek-bar loop.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            seekHandler.removeCallbacks(run);
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; clearing playPause also stops the loop at
        // its next tick.
        if (mediaPlayer != null) {
            imgPlay.setImageResource(R.drawable.bvp_action_play);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playPause = false;
        }
    }

    /**
     * Prepares the shared mediaPlayer off the main thread; any exception during setup or prepare
     * yields false.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared;

            try {

                mediaPlayer.setDataSource(AudioPlayActivity.this, Uri.parse(strings[0]));
                // On completion, stop and reset return the player to its idle state so
                // setDataSource can be called again, and both flags send the next tap back through
                // Player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        initialStage = true;
                        playPause = false;
                        imgPlay.setImageResource(R.drawable.bvp_action_play);
                        mp.stop();
                        mp.reset();
                    }
                });

                mediaPlayer.prepare(); // might take long! (for buffering, etc)
                prepared = true;

            } catch (Exception e) {
                Log.e("MyAudioStreamingApp", "" + e.getMessage());
                prepared = false;
            }

            return prepared;
        }

        /**
         * Does nothing once the screen is destroyed; when preparing failed the player is reset and
         * the play button shown, so the next tap prepares it again.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mediaPlayer == null) return;
            spinKitView.setVisibility(View.GONE);
            lytBottom.setVisibility(View.VISIBLE);
            if (!aBoolean) {
                mediaPlayer.reset();
                playPause = false;
                imgPlay.setImageResource(R.drawable.bvp_action_play);
                return;
            }
            mediaPlayer.start();
            initialStage = false;
            // The seek bar range is the duration in milliseconds, so its progress values can be
            // passed straight to seekTo.
            seekBar.setMax(mediaPlayer.getDuration());
            updateSeekBar();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinKitView.setVisibility(View.VISIBLE);
            lytBottom.setVisibility(View.GONE);
        }
    }

    //used for updating seekbar
    public void updateSeekBar() {
        // Each pass copies the position to the bar and labels, then posts run again after 100 ms
        // while playPause holds, forming the loop run → updateSeekBar → run.
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        txtCurrent.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
        txtEnd.setText(milliSecondsToTimer(mediaPlayer.getDuration()));
        if(playPause) {
            seekHandler.postDelayed(run, 100);
        }
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {

            updateSeekBar();

        }
    };

    /**
     * Example: 3,725,000 ms gives "1:02:05"; minutes are zero-padded only after hours, and the
     * hours appear only when above 0.
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        String timerString = "";
        String secondsString;

        // Example for 65,000 ms: hours 0, minutes 1, seconds 5, giving "1:05".
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            timerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        // Minutes get a leading zero only after an hour part, so 3,665,000 ms gives "1:01:05".
        timerString += (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":" + secondsString;

        return timerString;
    }


    /**
     * Same logic as the play button; on the first call playPause is false and initialStage true,
     * so it launches Player.
     */
    private void autoPlay() {


            if (!playPause) {
                imgPlay.setImageResource(R.drawable.bvp_action_pause);

                    if (initialStage) {
                        new Player().execute(audioUrl.replace(" ", "%20"));
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playPause = true;
                            updateSeekBar();
                        }
                    }
                    playPause = true;


            } else {
                imgPlay.setImageResource(R.drawable.bvp_action_play);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playPause = false;
            }

    }

    private PhoneStateListener mPhoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Resumes on idle only when a ringing call caused the pause, then clears
                        // the flag.
                        if (isCall) {
                            if (mediaPlayer != null) {
                                imgPlay.setImageResource(R.drawable.bvp_action_pause);
                                playPause = true;
                                mediaPlayer.start();
                                updateSeekBar();
                            }
                            isCall = false;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                // Records that the call caused the pause; the next idle state
                                // resumes playback and clears it.
                                isCall = true;
                                imgPlay.setImageResource(R.drawable.bvp_action_play);
                                playPause = false;
                                mediaPlayer.pause();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Any failure in the handler is logged instead of thrown.
                Log.e("TAG", e.getMessage());
            }
        }};

    @Override
    public void onBackPressed() {
        // The ad is shown after the default back handling finishes the activity.
        super.onBackPressed();
        PopUpAds.ShowInterstitialAds(this);
    }
}
