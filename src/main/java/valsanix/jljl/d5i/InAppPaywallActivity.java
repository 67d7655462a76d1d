/*
 * Shows a looping paywall video and a price text over the main screen, and finishes when a
 * purchase is reported or the user closes it. onCreate first attaches an observer to a LiveData,
 * then builds the views, and last passes the same LiveData to CheckSubscription.initBilling, which
 * feeds it. A true value sets the shared App.pay flag, which ModsFragment reads before opening a
 * description, and then finishes the activity. The subscribe button reaches
 * CheckSubscription.launch through onClick, and the terms and privacy buttons open web pages.
 */
package valsanix.jljl.d5i;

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
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class InAppPaywallActivity extends AppCompatActivity {

    /**
     * Billing result channel: true means a purchase was found. False is ignored here, so the
     * paywall stays up until the user closes it.
     */
    MutableLiveData<Boolean> mutableLiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mutableLiveData = new MutableLiveData<>();
        // Observing with this activity as owner means values arrive only while it is started, and
        // the observer is dropped when the activity is destroyed.
        mutableLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    // The flag is set before finish, so the list screen underneath sees it on the
                    // user's next tap.
                    App.pay = true;
                    finish();
                }
            }
        });

        setContentView(R.layout.activity_waited);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((VideoView) findViewById(R.id.openVideo)).setVideoURI(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getPackageName() + "/" + R.raw.paywall));
        ((VideoView) findViewById(R.id.openVideo)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set once the player has prepared the video. Starting here
                // begins playback without any user input.
                mp.setLooping(true);
                ((VideoView) findViewById(R.id.openVideo)).start();
            }
        });

        final TextView textView = findViewById(R.id.text);
        textView.setMovementMethod(new LinkMovementMethod());
        // Without sku details, the layout's own text stays. Otherwise the price is placed three
        // times between four string resources.
        if(CheckSubscription.skuDetails!=null) {
            textView.setText(getString(R.string.conv1) + " " + CheckSubscription.skuDetails.getPrice() + " " + getString(R.string.conv2) + " " + CheckSubscription.skuDetails.getPrice() + " " + getString(R.string.conv3) + " " + CheckSubscription.skuDetails.getPrice() + " " + getString(R.string.conv4));
        }

        // The text is read again after the optional replacement, so the spans land on whichever
        // text is actually shown.
        Spannable s = new SpannableString(textView.getText());

        // Enlarges the text from its start to the end of the phrase "per weekly subscription":
        // indexOf finds where the phrase starts, and 23 is its length.
        s.setSpan(new RelativeSizeSpan(1.5f),0, textView.getText().toString().indexOf("per weekly subscription") + 23,Spannable.SPAN_COMPOSING);
        // Taps reach this span through the LinkMovementMethod set above. The span starts where the
        // support link text is found and covers 89 characters from there.
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                InAppPaywallActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")));
            }
        }, textView.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"), textView.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") +89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);

        // Called last, so the observer and the views already exist when the first billing result
        // arrives.
        CheckSubscription.initBilling(this, mutableLiveData);
    }

    /**
     * Bound from the layout's click attributes, since no listener is set for these views in code.
     * Any view other than term or priv starts the purchase flow.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.term) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://legal.example/terms")));
        } else if (view.getId() == R.id.priv) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://legal.example/privacy")));
        } else {
            CheckSubscription.launch(this);
        }
    }

    /**
     * Back only finishes, so this paywall can always be left, unlike PaywallActivity, which
     * ignores back.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
