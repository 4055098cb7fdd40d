/*
 * Plugs the ixnonex provider into the GSThirdManager framework as a lazily created singleton.
 * Payment starts by opening the gateway selection screen from the framework's current activity.
 */
package com.ixnonex.third;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gs.GSThirdManager;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.youjoypay.MoreNewSelectGatewayActivity;

public class IxnonexManager extends GSThirdManager{
	private static IxnonexManager manager = null;
	public static IxnonexManager getInstance() {
		if(manager == null) {
			manager = new IxnonexManager();
		}
		return manager;
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
		// Fetches the shared sound tool only after the base class has been initialised with the
		// context.
		IxnoNexCommon.getInstance().getSoundTool(); 
	}

	@Override
	protected void pay() {
		
	}
	
	@Override
	public void startPay() {
		// getCurActivity must be non-null here. The intent carries no extras, and the user id is
		// only logged.
		Intent intent=new Intent(getCurActivity(),MoreNewSelectGatewayActivity.class);

        Log.i("startPay:", "u_id="+ IxnoNexCommon.getInstance().getUserId());

        getCurActivity().startActivity(intent);
	}

	@Override
	public String getName() {
		return "ixnonex";
	}
	
	public void openLogin(){
        super.openLogin();
    }

	
	
}
