/*
 * Gates the first screen behind a user agreement and a privacy policy, then a storage permission
 * request, then a splash ad, and finally opens MainActivity. onCreate shows the two dialogs until
 * the "agreed" preference is set. requestStoragePermission shows its own explanation dialog until
 * the user declines or is denied once, a choice stored under the "showalert" preference.
 * showSplash or showSplashOrQuit then picks the ad network from AdConfig, and the ad paths lead to
 * startMainActivity either directly on a load or render failure or through onSplashFinished.
 * readyToLeave is written by onPause, onResume and onSplashFinished, and keeps the jump to
 * MainActivity from happening while the activity is in the background.
 */
package com.mivono.weather.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mivono.weather.MainActivity;
import com.mivono.weather.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

  private ViewGroup splashContainer;
  private TextView skipView;
  private ImageView splashHolder;
  /**
   * A two-step handshake between the ad finishing and the activity being in front: whichever of
   * onSplashFinished and onResume comes second opens MainActivity. onPause clears it, so an ad
   * closing in the background only arms it.
   */
  public boolean readyToLeave = false;

  /**
   * Called only on API 23 and above, where checkSelfPermission and requestPermissions exist; both
   * callers check the version first.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void requestStoragePermission() {
    //Android 6.0 申请运行时权限
    List<String> needPermissions = new ArrayList<>();
    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    // The permission is already held, so no dialog is shown and the splash starts at once.
    if (needPermissions.size() == 0) {
      showSplash();
    } else {
      // The "ok" flag under "showalert" is set once the user declines here or denies the system
      // request, so later launches skip the explanation and show the splash without asking.
      SharedPreferences sp = getSharedPreferences("showalert", Context.MODE_PRIVATE);
      boolean ok = sp.getBoolean("ok", false);
      if (ok) {
        showSplash();
      } else {
        // Alert Box
        View v = LayoutInflater.from(this).inflate(R.layout.alert, null);
        // The dialog is not cancelable, so the user must press one of the two buttons to leave it.
        final Dialog permissionDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setView(v).show();
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
        // Forces the content container to wrap its content, overriding whatever height the shared
        // alert layout gives it.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) ll.getLayoutParams());
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ll.setLayoutParams(params);
        TextView titleTextView = (TextView) v.findViewById(R.id.tv_title);
        titleTextView.setText("权限提示");
        TextView content = (TextView) v.findViewById(R.id.tv_content);
        content.setText("您好，获取存储权限需要您的授权，存储权限用于数据及文件存储，授权后可以进行应用在线版本更新，上班调休放假安排信息数据及文件等存储。");
        TextView declineButton = (TextView) v.findViewById(R.id.tv_quit); //准备的按钮布局，放在自定义的布局中
        TextView grantButton = (TextView) v.findViewById(R.id.tv_cancle);
        declineButton.setText("不授权");
        grantButton.setText("去授权");
        declineButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            permissionDialog.dismiss();
            // Committed synchronously before moving on, so a declined request is remembered even
            // if the process ends during the splash.
            SharedPreferences sp = getSharedPreferences("showalert", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("ok", true);
            editor.commit();
            showSplashOrQuit(0);
          }
        });
        grantButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            permissionDialog.dismiss();
            // needPermissions is captured from the enclosing method; the answer arrives in
            // onRequestPermissionsResult under request code 1024.
            String[] permissions = new String[needPermissions.size()];
            needPermissions.toArray(permissions);
            requestPermissions(permissions, 1024);
          }
        });
      }
    }
  }

  /**
   * fetchAndShowIn both loads the ad and places it in the container; every outcome arrives through
   * the listener callbacks set by the caller.
   */
  private void showGdtSplashAd(Activity activity, ViewGroup splashContainer, View skipView, String appId, String posId, SplashADListener listener, int delayMills) {
    SplashAD splashAD = new SplashAD(activity, posId, listener, delayMills);
    splashAD.fetchAndShowIn(splashContainer);
  }

  /**
   * Reads the stream line by line as UTF-8 and rejoins the lines with "\n", so line endings are
   * normalised and a trailing newline is always added: "a\r\nb" becomes "a\nb\n". An empty stream
   * gives "", and an IOException mid-read returns the text read so far.
   */
  public static String readStream(InputStream is) {
    InputStreamReader isr = null;
    try {
      isr = new InputStreamReader(is, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    BufferedReader br = new BufferedReader(isr);
    String line = "";
    StringBuffer sb = new StringBuffer("");
    try {
      while ((line = br.readLine()) != null) {
        sb.append(line);
        sb.append("\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * finish() removes the splash from the back stack, so pressing back in MainActivity does not
   * return here.
   */
  private void startMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * 确认所有权限是否授权
   */
  private boolean allGranted(int[] grantResults) {
    // An empty result array counts as all granted, because the loop never runs.
    boolean ret = true;
    for (int r : grantResults) {
      if (r == PackageManager.PERMISSION_DENIED) {
        ret = false;
        break;
      }
    }
    return ret;
  }

  /**
   * Returns null when the asset can't be opened, since s keeps its initial value; callers pass the
   * result straight to setText.
   */
  public static String readAssetText(Context c, String name){
    String s = null;
    try {
      InputStream is = c.getAssets().open(name);
      s = readStream(is);
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return s;
  }

  /**
   * Loads a splash through TTAdSdk with the code id from AdConfig. The ad is shown only after
   * render succeeds, and a load or render failure skips straight to MainActivity without waiting
   * on readyToLeave.
   */
  private void loadCsjSplashAd() {

    TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
    AdSlot adSlot = new AdSlot.Builder()
      .setCodeId(AdConfig.getTTSplashId())
      .setSupportDeepLink(true)
      .setImageAcceptedSize(1080, 1920)
      .build();
    adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
      @Override
      public void onSplashRenderSuccess(CSJSplashAd ad) {
        // A render success without an ad object is handled like a failure.
        if (ad == null) {
          startMainActivity();
          return;
        }
        //把SplashView 显示到容器中
        ad.showSplashView(splashContainer);
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
          @Override
          public void onSplashAdShow(CSJSplashAd csjSplashAd) {
            // The placeholder image is hidden only once the ad is on screen, so it stays visible
            // while the ad loads.
            splashHolder.setVisibility(View.INVISIBLE);
          }

          @Override
          public void onSplashAdClick(CSJSplashAd csjSplashAd) {

          }

          @Override
          public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
            // Closing the ad goes through the readyToLeave handshake instead of leaving at once,
            // so a close while the activity is paused waits for onResume.
            onSplashFinished();
          }
        });
      }

      @Override
      public void onSplashLoadSuccess() {
      }

      @Override
      public void onSplashLoadFail(CSJAdError error) {
        System.out.println(error.getMsg());
        startMainActivity();
      }

      @Override
      public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        System.out.println(error.getMsg());
        startMainActivity();
      }
    }, 3000);
  }

  /**
   * The first caller arms the flag and the second caller leaves. Trace: the ad closes with the
   * activity in front after onResume set readyToLeave to true, so MainActivity starts at once; the
   * ad closes while paused with the flag false, so it becomes true and the next onResume calls
   * back in and starts MainActivity.
   */
  private void onSplashFinished() {
    if (readyToLeave) {
      startMainActivity();
    } else {
      readyToLeave = true;
    }
  }

  /**
   * Starts the ad chosen by AdConfig. With no ad configured, and in the Sogou and Melon branches,
   * which hide the skip label and load nothing here, it goes on through onSplashFinished: at once
   * when in the foreground, else at the next onResume.
   */
  private void showSplash() {
    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");

    AdConfig.init(this);

    if (!AdConfig.isHasAd()) {
      onSplashFinished();
      return;
    }

    if (AdConfig.isUseSogouAD()) {
      skipView.setVisibility(View.GONE);
      onSplashFinished();
    } else if (AdConfig.isUseMelonAd()) {
      skipView.setVisibility(View.GONE);
      onSplashFinished();
    } else if (AdConfig.isUseTTAD()) {
      skipView.setVisibility(View.GONE);
      loadCsjSplashAd();
    } else {
      skipView.setVisibility(View.GONE);
      showGdtSplashAd(this, splashContainer, skipView, AdConfig.getAppId(), AdConfig.getSplashPosId(), new SplashADListener() {
        @Override
        public void onADDismissed() {
          onSplashFinished();
        }

        @Override
        public void onNoAD(AdError adError) {
          startMainActivity();
        }

        @Override
        public void onADPresent() {
          splashHolder.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADTick(long millisUntilFinished) {
          // Rounds the remaining time to whole seconds: 2600 ms gives 2.6, shown as 3, and 400 ms
          // gives 0.
          skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADLoaded(long l) {
        }
      }, 0);
    }
  }

  /**
   * Reached after the storage permission was declined or denied. It repeats showSplash's ad
   * choice, except that with no ad configured it opens MainActivity at once instead of going
   * through the readyToLeave handshake.
   */
  private void showSplashOrQuit(int quit) {
    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");

    AdConfig.init(this);

    if (!AdConfig.isHasAd()) {
      readyToLeave = true;
      startMainActivity();
      return;
    }

    if (AdConfig.isUseSogouAD()) {
      skipView.setVisibility(View.GONE);
      onSplashFinished();
    } else if (AdConfig.isUseMelonAd()) {
      skipView.setVisibility(View.GONE);
      onSplashFinished();
    } else if (AdConfig.isUseTTAD()) {
      skipView.setVisibility(View.GONE);
      loadCsjSplashAd();
    } else {
      skipView.setVisibility(View.GONE);
      showGdtSplashAd(this, splashContainer, skipView, AdConfig.getAppId(), AdConfig.getSplashPosId(), new SplashADListener() {
        @Override
        public void onADDismissed() {
          onSplashFinished();
        }

        @Override
        public void onNoAD(AdError adError) {
          startMainActivity();
        }

        @Override
        public void onADPresent() {
          splashHolder.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADTick(long millisUntilFinished) {
          skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADLoaded(long l) {
        }
      }, 0);
    }
  }

  /**
   * The agreement and policy dialogs appear only while the "agreed" preference is unset. Accepting
   * both initializes the two ad SDKs, stores the flag and continues to the permission step, which
   * is also where later launches begin directly.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
    ImageLoader.getInstance().init(config);

    splashContainer = (ViewGroup) this.findViewById(R.id.splash_container);
    skipView = (TextView) findViewById(R.id.skip_view);
    splashHolder = (ImageView) findViewById(R.id.splash_holder);
    SharedPreferences sp = getSharedPreferences("agreed", Context.MODE_PRIVATE);
    boolean ok = sp.getBoolean("ok", false);
    if (!ok) {
      //Alert
      String s = readAssetText(this, "xy.txt");
      View v = LayoutInflater.from(this).inflate(R.layout.alert, null);
      final Dialog agreementDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setView(v).show();
      TextView titleTextView = (TextView) v.findViewById(R.id.tv_title);
      titleTextView.setText("(量子天气)用户协议");
      TextView content = (TextView) v.findViewById(R.id.tv_content);
      content.setText(s);
      agreementDialog.setCancelable(false);
      TextView disagreeButton = (TextView) v.findViewById(R.id.tv_quit); //准备的按钮布局，放在自定义的布局中
      TextView agreeButton = (TextView) v.findViewById(R.id.tv_cancle);
      disagreeButton.setText("不同意");
      agreeButton.setText("同意");
      disagreeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Declining either document finishes the activity and ends the process with
          // System.exit(0), so the app can't be used without agreeing.
          SplashActivity.this.finish();
          System.exit(0);
        }
      });
      agreeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          agreementDialog.dismiss();
          // The policy dialog is built only after the agreement is accepted, so the two are always
          // shown in this order.
          String policyText = readAssetText(SplashActivity.this, "ys.txt");
          View policyView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.alert, null);
          final Dialog policyDialog = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setView(policyView).show();
          TextView policyTitle = (TextView) policyView.findViewById(R.id.tv_title);
          policyTitle.setText("(量子天气)隐私政策");
          TextView policyContent = (TextView) policyView.findViewById(R.id.tv_content);
          policyContent.setText(policyText);
          policyDialog.setCancelable(false);
          TextView policyQuit = (TextView) policyView.findViewById(R.id.tv_quit);
          TextView policyAgree = (TextView) policyView.findViewById(R.id.tv_cancle);
          policyQuit.setText("不同意");
          policyAgree.setText("同意");
          policyQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              SplashActivity.this.finish();
              System.exit(0);
            }
          });
          policyAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // 用户同意后再初始化广告SDK
              GDTAdSdk.init(SplashActivity.this, AdConfig.appId);
              // Both init callbacks are empty, so the flow goes on without waiting for TTAdSdk to
              // finish initialising.
              TTAdSdk.init(SplashActivity.this, new TTAdConfig.Builder()
                .appId(AdConfig.getTTAppId())
                .appName(AdConfig.getTTAppName())
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType()
                .supportMultiProcess(false)
                .build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                }

                @Override
                public void fail(int code, String msg) {
                }
              });
              // The flag is written after the SDK init calls and committed synchronously, so the
              // dialogs are not shown again on the next launch.
              SharedPreferences sp = getSharedPreferences("agreed", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sp.edit();
              editor.putBoolean("ok", true);
              editor.commit();
              policyDialog.dismiss();
              // Runtime permissions exist from API 23; below that the splash starts directly.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission();
              } else {
                showSplash();
              }
            }
          });
        }
      });
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestStoragePermission();
      } else {
        showSplash();
      }
    }
  }

  /**
   * Back and Home are consumed, so these keys cannot close the splash; other keys keep their
   * default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    // Clearing readyToLeave means an ad that closes while the activity is in the background waits
    // for the next onResume before leaving.
    readyToLeave = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode,permissions, grantResults);
    // Any other request code or any denied result is stored like a decline, so the explanation
    // dialog is not shown again, and the splash goes on through showSplashOrQuit.
    if (requestCode == 1024 && allGranted(grantResults)) {
      showSplash();
    } else {
      SharedPreferences sp = getSharedPreferences("showalert", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putBoolean("ok", true);
      editor.commit();
      showSplashOrQuit(0);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // Completes a handshake that was armed while paused, then marks the activity as in front so
    // that a later onSplashFinished leaves at once.
    if (readyToLeave) {
      onSplashFinished();
    }
    readyToLeave = true;
  }
}
