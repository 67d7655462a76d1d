/*
 * Splash screen that creates the shared ModsProvider early, fills a progress bar over a configured
 * time, then opens MainActivity and finishes. A CountDownTimer drives both the bar and the
 * hand-off.
 */
package valsanix.jljl.d5i;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import valsanix.jljl.d5i.controller.ModsProvider;

public class StartActivity extends AppCompatActivity {
    private static String TAG = "StartActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        ProgressBar progressBar = findViewById(R.id.progressBar);

        // The result is ignored: the call only creates the singleton, so the mod list is read
        // before the main screen needs it.
        ModsProvider.getInstance(getApplication());

        int timerLength = getResources().getInteger(R.integer.start_screen_time_ms);
        // Gives 100 steps, for example a tick every 30 ms for 3000 ms. A time under 100 ms gives a
        // step of 0.
        int step = timerLength/100;
        new CountDownTimer(timerLength, step){
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v(TAG,"CountDownTimer: tick: " + millisUntilFinished);
                // Percentage elapsed. For example, with 3000 ms total and 1500 ms left,
                // (3000-1500)*100/3000 = 50. Multiplying before dividing keeps integer division
                // from rounding away progress.
                runOnUiThread(()-> progressBar.setProgress((int)(timerLength - millisUntilFinished)*100/timerLength));
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(getApplication(),MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task
                // before it is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                runOnUiThread(() -> {startActivity(intent); finish();});
            }
        }.start();
    }
}
