package com.dalneren.silupaymr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
	private static AlertDialog exitDialog;
	private static Context exitContext;
	
	public static void showExitDialog(final Context context,DialogInterface.OnClickListener listener){
		// The dialog is built with the call's context and listener. Later calls from the same
		// context reuse it until dismissExitDialog() clears it; another context builds it anew.
		if(exitDialog==null || exitContext!=context){
			exitContext=context;
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle("提示信息");
			builder.setMessage("您确定要退出当前账户吗？")
			
			.setPositiveButton("确定", listener)
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			exitDialog=builder.create();
		}
		
		//避免在页面destroy时出现异常
		if(!((Activity)context).isFinishing()){
			exitDialog.show();
		}
	}
	
	public static void dismissExitDialog(){
		// The cached dialog is released only if it is showing at this point.
		if(exitDialog!=null && exitDialog.isShowing()){
			exitDialog.dismiss();
			exitDialog=null;
		}
	}
}
