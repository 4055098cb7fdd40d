/*
 * Static entry points for the login features. Each opener hands the YouJouAccountLogin singleton
 * to the matching IxnoNexCommon method. setPN stores the chat path and name on that singleton, and
 * changeAccount resets the session state.
 */
package com.ixnonex.tvpay;

import android.app.Activity;

import com.gs.GSPreferenceTool;
import com.ixnonex.third.YouJouAccountLogin;

/**
 * @ClassName: IxnoNexLoginAccount
 * @Description: 优开登录功能类
 * 
 */
public class IxnoNexLoginAccount {

    public static void openLogin(String portrait_path) {
        IxnoNexCommon.getInstance().openLogin(portrait_path, YouJouAccountLogin.getInstance());
    }

    public static void openBindPhone() {
        IxnoNexCommon.getInstance().openBindPhone(YouJouAccountLogin.getInstance());
    }
    public static void onlyopenBindPhone(){
    	IxnoNexCommon.getInstance().onlyopenBindPhone(YouJouAccountLogin.getInstance());
    }
    public static void WxBind() {
		IxnoNexCommon.getInstance().wxBind(YouJouAccountLogin.getInstance());
	}

    public static void setPN(String mpath, String mname) {
        YouJouAccountLogin.getInstance().setPathAndName(mpath, mname);

    }

    public static void openChangePassword() {
        IxnoNexCommon.getInstance().openChangePassword(YouJouAccountLogin.getInstance());
    }

    public static boolean mFlag = false;

    /**
     * When isChangeString is true, the stored account, password, unionid and extra_name
     * preferences are overwritten with empty strings. When it is false they are kept, and only the
     * session state is reset.
     */
    public static void changeAccount(boolean isChangeString, Activity activity) {
        if (isChangeString == true) {
            GSPreferenceTool.putString(activity, "account", "");
            GSPreferenceTool.putString(activity, "password", "");
            GSPreferenceTool.putString(activity, "unionid", "");
            GSPreferenceTool.putString(activity, "extra_name", "");
        }

        // The literal "null" is the no-session marker that the wxBinding poll in
        // YouJouAccountLogin waits on. It is set before cleaner runs.
        IxnoNexCommon.getInstance().setSession("null");
        IxnoNexCommon.getInstance().cleaner();


    }

    class MyClass {
        void getMethod() {

        }
    }

    public void SS(MyClass mclass) {
        mclass.getMethod();
    }
}
