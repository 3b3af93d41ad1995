// Stand-in for the private com.hx.messagejar library (session key source), which cannot be had.
// Plain: it hands back an empty session key at once, which is what the pay request sends without it.
package com.hx.messagejar;

import android.content.Context;

public class GetMessage {

	public void getTest(Context context, InfoListener listener) {
		listener.returnStr("");
	}
}
