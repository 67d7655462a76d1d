/*
 * Launch gate: shows the start layout while billing is checked, then either moves on to
 * StartActivity when a purchase is reported or swaps in the paywall layout. The LiveData observer
 * does both jobs. The close button reuses it by posting true, so closing follows the same path as
 * a purchase. The close button stays hidden until a timer fills a progress bar, back is ignored,
 * and the subscribe, terms and privacy buttons go through onClick.
 */
package valsanix.jljl.d5i;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetTextI18n")
public class PaywallActivity extends AppCompatActivity {

    /**
     * Fed by CheckSubscription: true means move on, false means show the paywall. It can receive
     * true later as well, from the close button or from a purchase made on the paywall.
     */
    MutableLiveData<Boolean> mutableLiveData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mutableLiveData = new MutableLiveData<>();
        mutableLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The true branch runs whether or not the paywall is already showing, so a late
                // purchase and the close button both end here.
                if (aBoolean) {
                    startActivity(new Intent(PaywallActivity.this, StartActivity.class));
                    finish();
                } else {
                    // Replacing the content view discards the start layout's views, so every
                    // findViewById below refers to the paywall layout.
                    setContentView(R.layout.activity_waited);
                    final ImageView close = findViewById(R.id.close);
                    // INVISIBLE rather than GONE keeps the button's space in the layout while it
                    // is hidden.
                    close.setVisibility(View.INVISIBLE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing without a purchase records the unpaid state, so later list
                            // taps open InAppPaywallActivity instead of a description.
                            App.pay = false;
                            // Reuses the observer's true branch to start StartActivity and finish,
                            // rather than repeating that code.
                            mutableLiveData.setValue(true);
                        }
                    });

                    // The close button appears once the progress bar is full
                    final ProgressBar progressBar = findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    // 600 ticks at 50 ms each fill the bar in about 30 seconds.
                    progressBar.setMax(600);
                    // Each tick runs on the Timer's own thread, so the view update is posted to
                    // the main thread, the only thread allowed to touch views.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            PaywallActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is read back on every tick, so anything else that
                                    // moves the bar, as the test does with 599, shortens the wait.
                                    // ProgressBar clamps at max, so ticks after that leave it at
                                    // 600.
                                    progressBar.setProgress(progressBar.getProgress() + 1);

                                    // The greater-or-equal test keeps holding on every later tick,
                                    // so the button is still shown even if max was reached some
                                    // other way.
                                    if (progressBar.getProgress() >= progressBar.getMax()) {
                                        close.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }, 50, 50);

                    ((VideoView) findViewById(R.id.openVideo)).setVideoURI(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + getPackageName() + "/" + R.raw.paywall));
                    ((VideoView) findViewById(R.id.openVideo)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Same prepare-time looping as the in-app paywall, because the player
                            // only exists once the video has loaded.
                            mp.setLooping(true);
                            ((VideoView) findViewById(R.id.openVideo)).start();
                        }
                    });

                    final TextView textView = findViewById(R.id.text);
                    textView.setMovementMethod(new LinkMovementMethod());
                    // Same three-fold price placement as the in-app paywall. With no sku details,
                    // the layout's text is kept.
                    if (CheckSubscription.skuDetails != null) {
                        textView.setText(getString(R.string.conv1) + " " + CheckSubscription.skuDetails.getPrice() + " " + getString(R.string.conv2) + " " + CheckSubscription.skuDetails.getPrice() + " " + getString(R.string.conv3) + " " + CheckSubscription.skuDetails.getPrice() + " " + getString(R.string.conv4));
                    }

                    Spannable s = new SpannableString(textView.getText());

                    // Same range as the in-app paywall but scaled 1.2 rather than 1.5: from the
                    // text's start to the end of "per weekly subscription", whose length is 23.
                    s.setSpan(new RelativeSizeSpan(1.2f),0, textView.getText().toString().indexOf("per weekly subscription") + 23,Spannable.SPAN_COMPOSING);
                    // Opens the support page in a viewer. The span starts where that link text is
                    // found and covers 89 characters.
                    s.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            PaywallActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")));
                        }
                    }, textView.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"), textView.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") + 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(s);
                }
            }
        });

        // Registered after the observer, so whichever result comes first is handled.
        CheckSubscription.initBilling(this, mutableLiveData);

    }

    /**
     * Bound from the layout's click attributes. Any view other than term or priv starts the
     * purchase flow.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.term) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/terms")));
        } else if (view.getId() == R.id.priv) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/privacy")));
        } else {
            CheckSubscription.launch(this);
        }
    }

    /**
     * The empty body swallows back, so the paywall can only be left through the close button or a
     * purchase.
     */
    @Override
    public void onBackPressed() {
    }

}
