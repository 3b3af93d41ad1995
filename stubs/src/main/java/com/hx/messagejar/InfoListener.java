// Stand-in for the private com.hx.messagejar library: the callback that receives the session key.
package com.hx.messagejar;

public interface InfoListener {

	void returnStr(String str);
}
