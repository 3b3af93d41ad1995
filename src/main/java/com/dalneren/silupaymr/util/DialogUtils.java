package com.dalneren.silupaymr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
	private static AlertDialog exitDialog;
	
	public static void showExitDialog(final Context context,DialogInterface.OnClickListener listener){
		// The dialog is built once, with the first call's context and listener. Later calls reuse
		// it until dismissExitDialog() clears it.
		if(exitDialog==null){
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
