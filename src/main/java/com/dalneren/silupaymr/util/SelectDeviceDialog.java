/*
 * Reads the stored terminal list and shows an error dialog when it is empty, shows a pick list
 * when it holds several terminals, or passes the single terminal straight to the caller's
 * callback. Entries are separated by '#', and fields by ':' in the order serial number, terminal
 * number, type and an optional load status that defaults to "1".
 */
package com.dalneren.silupaymr.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class SelectDeviceDialog {

	public static void initDialog(final Context context,
			final DeviceCallback callback) {
		String terminalMore = SharedPreferencesAccess.getInstance().getString(
				"TERM_TYPE", "");
		if (TextUtils.isEmpty(terminalMore)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage("\n您的商户暂无设备可操作\n");
			alert.setTitle("错误");
			alert.setPositiveButton("确定", null);
			AlertDialog dialog = alert.create();
			dialog.show();
		} else if (terminalMore.split("#").length > 1) {
			final String[] terminals = terminalMore.split("#");
			final String[] serialNos = new String[terminals.length];
			final String[] terminalNos = new String[terminals.length];
			final String[] terminalTypes = new String[terminals.length];
			final String[] loadStatus = new String[terminals.length];
			for (int i = 0; i < terminals.length; i++) {
				serialNos[i] = terminals[i].split(":")[0];
				terminalNos[i] = terminals[i].split(":")[1];
				terminalTypes[i] = terminals[i].split(":")[2];
				// Entries with only three fields get load status "1"; any entry with fewer than
				// three fields makes the indexing above throw.
				if (terminals[i].split(":").length < 4) {
					loadStatus[i] = "1";
				} else {
					loadStatus[i] = terminals[i].split(":")[3];
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("请选择要操作的设备号");
			// The dialog lists serial numbers, and the tapped position indexes the parallel arrays
			// built above.
			builder.setItems(serialNos, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onSelect(terminalNos[which], serialNos[which],
							terminalTypes[which], loadStatus[which]);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// With a single entry the callback fires at once with no dialog, so callers may be
			// called back before initDialog returns.
			callback.onSelect(terminalMore.split(":")[1], terminalMore
					.split(":")[0], terminalMore.split(":")[2], terminalMore
					.split(":").length < 4 ? "1" : terminalMore.split(":")[3]);
		}
	}

	public interface DeviceCallback {
		void onSelect(String terminalNo, String serialNo, String terminalType,
				String loadStatus);
	}
}
