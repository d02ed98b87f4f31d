/*
 * Connects a Unity game to a billing SDK. onCreate creates and initializes the SDK, and the
 * lifecycle overrides pass resume, pause and activity results on to it. Public methods called from
 * Unity start login, payment, pay-code checks, manifest meta-data lookups and exit. The SDK
 * reports back through the listener callbacks implemented here, each of which shows a toast and
 * sends a string to the Unity object "PayManager". sdk is assigned only in onCreate, so every
 * method that uses it depends on onCreate having run first.
 */
package com.zendanix.zjth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.BillingSDKLoginListener;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.billing.exit.ExitListener;
import mobi.zendanix.sdk.billing.user.UserInfo;
import mobi.zendanix.sdk.update.UpdateService;

public class MainActivity extends UnityPlayerActivity implements BillingSDKListener, BillingSDKLoginListener{
		
	private BillingSDK sdk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化SDK，在Activity里进行初始化操作
		sdk = BillingSDK.getInstance(this);
		sdk.setGameName("指尖童话");// 游戏名称
		sdk.setServicePhone("4000123456");// 客服电话号码，如没有设置客服电话号码，则显示为默认号码
		
		sdk.init(this);

       
        // When the SDK reports sound as disabled, the device music stream is muted; nothing in
        // this class unmutes it later.
        if(!sdk.isSoundEnabled()){
        	AudioManager am = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        	am.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        	
        UpdateService.start(this);
        
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 支付成功回调
	 */
	@Override
	public void onTransactionFinished(PaymentMethod paymentMethod,String message, double amount) {
		sdk.makeToast("支付成功！");
		// Payment success sends "0" to PayResult, while failure at 447 sends the error code as
		// text, so Unity reads "0" as success.
		UnityPlayer.UnitySendMessage("PayManager", "PayResult", "0");
	}
	/**
	 * 支付失败回调
	 */
	public void onTransactionError(int errorCode, String message) {
		sdk.makeToast("支付失败！代码：" + errorCode +"，原因：" + message);
		UnityPlayer.UnitySendMessage("PayManager", "PayResult", String.valueOf(errorCode));
	}
	
	/**
	 * 供Unity调用：登录
	 */
	public void DoLogin(){
		sdk.doLogin(this, this);
    }
	
	/**
	 * 供Unity调用：支付
	 */
	public void PayPrice(String toolName){
		sdk.startPay(this, toolName, this);
    }
	
	/**
	 * 供Unity调用：游戏退出
	 */
	public void QuitGame(){		
		sdk.onExit(this, new ExitListener(){

			@Override
			public void onConfirmExit() {
				// The SDK is shut down first, then the activity is finished, and System.exit ends
				// the whole process.
				sdk.exit(MainActivity.this);
				MainActivity.this.finish();
				System.exit(0);
			}

			// Cancelling does nothing, so the game simply keeps running.
			@Override
			public void onCancelExit() {
			}
			
		});
	}

    /**
     * 读取AndroidManifest.xml中配置的meta-data值
     * @return
     */
	public String GetMetaData(String namekey) {
        String value="";
		try {
			ApplicationInfo appInfo= getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// A key that is absent from the meta-data makes getString return null, not the ""
			// default.
			value= appInfo.metaData.getString(namekey);
		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value="";
		}
        return value;
    }

    /**
     * 判断当前的计费点
     */
    public int IsPayCodeAvaliable(String payCode){
    	 // The SDK's boolean becomes 1 or 0 for the Unity caller.
    	 if (sdk.isPayCodeAvaliable(payCode))
    		 return 1;
    	 else
    		 return 0;
    }
    
    /************************Android生命周期************************/
    
    @Override
	protected void onResume() {
		super.onResume();
		sdk.onResume(this);		
	}


	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause(this);		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onLoginSuccess(UserInfo userInfo) {
		this.sdk.makeToast("登录成功！用户ID：" + userInfo.getId());
		// Login uses the opposite convention to payment: "1" means success and "0" means failure.
		UnityPlayer.UnitySendMessage("PayManager", "LoginResult", "1");		
	}

	@Override
	public void onLoginFail(int errorCode, String message) {
		this.sdk.makeToast("登录失败！原因：" + message);	
		UnityPlayer.UnitySendMessage("PayManager", "LoginResult", "0");
	}	
}
