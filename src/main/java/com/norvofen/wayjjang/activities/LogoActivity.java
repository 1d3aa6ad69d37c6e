/*
 * Splash screen that after 3 seconds replaces itself with MainActivity in a fresh task. Meanwhile
 * it restarts the SOS icon service when the "servicew" preference is not "0" and the service is
 * not running, and copies up to three saved guardians from preferences into Datas with a matching
 * count. Back presses are ignored so the splash cannot be left early.
 */
package com.norvofen.wayjjang.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.norvofen.wayjjang.Datas;
import com.norvofen.wayjjang.R;
import com.norvofen.wayjjang.SOSIconService;
import com.norvofen.wayjjang.SharingPreferences;
import com.norvofen.wayjjang.Utils;

public class LogoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        SharingPreferences sharingPreferences = new SharingPreferences(this);
        // The handler posts to this thread's looper and ignores the message's contents; any
        // message starts the main screen.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes this splash and anything below it, so back from
                // MainActivity does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return false;
            }
        });

        if (!sharingPreferences.get("servicew", "0").equalsIgnoreCase("0")) {
            if (!Utils.isMyServiceRunning(this, SOSIconService.class)) { // 서비스가 종료됬을시 다시실행
                // From API 23 the service starts only when overlay permission is granted,
                // otherwise nothing starts; from API 26 it is started as a foreground service.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(getApplicationContext()))// 권한이 있는지 판별
                        if (Build.VERSION.SDK_INT >= 26) {
                            startForegroundService(new Intent(this.getApplicationContext(), SOSIconService.class));
                        } else {
                            startService(new Intent(this.getApplicationContext(), SOSIconService.class));
                        }
                } else {
                    startService(new Intent(this.getApplicationContext(), SOSIconService.class));
                }
            }
        }

        // The count is chosen from guardian1, then guardian3, then guardian2, so with guardian1
        // and guardian3 set but guardian2 not, the first branch runs, guardian2 is stored with
        // empty name and number, and the count is 3.
        if(!sharingPreferences.get("guardian1", "0").equalsIgnoreCase("0")){
            if(!sharingPreferences.get("guardian3", "0").equalsIgnoreCase("0")){
                Datas.setGuardian1(sharingPreferences.get("guardianname1",""), sharingPreferences.get("guardian1", ""));
                Datas.setGuardian2(sharingPreferences.get("guardianname2",""), sharingPreferences.get("guardian2", ""));
                Datas.setGuardian3(sharingPreferences.get("guardianname3",""), sharingPreferences.get("guardian3", ""));
                Datas.setGuardiancount(3);
            } else if(!sharingPreferences.get("guardian2", "0").equalsIgnoreCase("0")){
                Datas.setGuardian1(sharingPreferences.get("guardianname1",""), sharingPreferences.get("guardian1", ""));
                Datas.setGuardian2(sharingPreferences.get("guardianname2",""), sharingPreferences.get("guardian2", ""));
                Datas.setGuardiancount(2);
            } else {
                Datas.setGuardian1(sharingPreferences.get("guardianname1",""), sharingPreferences.get("guardian1", ""));
                Datas.setGuardiancount(1);
            }
        } else {
            Datas.setGuardiancount(0);
        }
        // The 3000 ms delay sets how long the splash stays before the callback above runs.
        handler.sendEmptyMessageDelayed(0, 3000);
        checkDangerousPermissions();
    }

    /**
     * Left empty so the back button does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() { // 백 버튼 감지
    }

    private void checkDangerousPermissions() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                break;
            }
        }
    }
}
