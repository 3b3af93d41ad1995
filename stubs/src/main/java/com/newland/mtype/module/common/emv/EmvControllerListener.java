/* Stand-in for the Newland reader SDK's EMV flow listener: the steps at which the reader asks the app. */
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {

	void onEmvFinished(boolean isSuccess, EmvTransInfo emvInfo) throws Exception;

	void onError(EmvTransController emvController, Exception error);

	void onFallback(EmvTransInfo emvInfo) throws Exception;

	void onRequestOnline(EmvTransController controller, EmvTransInfo emvInfo) throws Exception;

	void onRequestPinEntry(EmvTransController emvController, EmvTransInfo emvInfo) throws Exception;

	void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo emvInfo) throws Exception;

	void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo emvInfo) throws Exception;
}
