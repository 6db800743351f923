/*
 * Offers two routes for the user to unlock content: an in-app purchase through InAppPurchaseUtil,
 * or watching a rewarded video ad. The activity registers itself as the purchase listener and
 * forwards billing results from onActivityResult to the util. On a non-null completed item, it
 * stores the purchased flag in BiblePreferences and closes. The billing service is stopped in
 * onDestroy.
 */
package com.pelmefen.godnames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.util.BiblePreferences;
import com.example.util.InAppPurchaseUtil;
import com.example.util.OnPurchaseCompletedListener;
import com.example.util.VideoAds;

public class PaidActivity extends AppCompatActivity implements OnPurchaseCompletedListener {
    private Button btnPurchase;
    private Button btnWatch;
    private InAppPurchaseUtil iapUtil;
    private BiblePreferences preferences;
    ImageView imageClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid);
        btnPurchase = (Button) findViewById(R.id.button);
        btnWatch = (Button) findViewById(R.id.buttonWatch);
        imageClose = (ImageView) findViewById(R.id.imageClose);
        preferences = BiblePreferences.getInstance();
        // Stored values are restored before onPurchaseCompleted changes the purchased flag and
        // saves.
        preferences.restore();
        iapUtil = new InAppPurchaseUtil(this, this);
        // Preloads the video so the watch button can play it at once.
        VideoAds.LoadVideoAds(this);

        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iapUtil.makePurchase("pelmefen.godnames.xxxxxx");
            }
        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases: play a loaded video, otherwise request a new one if any network is
                // connected, otherwise show a toast asking for internet.
                if (VideoAds.isLoaded()) {
                    VideoAds.ShowVideoAds();
                }else if(isNetworkAvailable(PaidActivity.this)) {
                    VideoAds.LoadVideoAdsAgain(PaidActivity.this);
                }else {
                    Toast.makeText(PaidActivity.this, getString(R.string.internet_on), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // handleIntentResult returns true when the result belongs to the billing flow. Only other
        // results reach the default handling.
        if (!this.iapUtil.handleIntentResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onPurchaseCompleted(final String itemId) {

        // A null item id changes nothing, and the screen stays open.
        if (itemId != null) {
            Toast.makeText(this, "successful purchase", Toast.LENGTH_SHORT).show();
            preferences.setIsBookPurchased(true);
            preferences.save();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The billing connection is released when the activity is destroyed.
        this.iapUtil.stopBillingService();
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when there is no
     * connectivity service, no network array, or no connected entry.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }
        return false;
    }
}
