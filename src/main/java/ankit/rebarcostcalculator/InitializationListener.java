/*
 * Receives the Mobile Ads initialization callback that LaunchingActivity registers; it keeps the
 * activity reference and does nothing when initialization completes.
 */
package ankit.rebarcostcalculator;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class InitializationListener implements OnInitializationCompleteListener {
    final LaunchingActivity activity;

    InitializationListener(LaunchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

    }
}
