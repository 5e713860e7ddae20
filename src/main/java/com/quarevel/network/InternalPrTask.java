package com.quarevel.network;

/**
 * Calls the SOAP service on its own thread and leaves the reply in AppHelpers.soapResponse, where
 * InternalPrLoader waits for it.
 */
public class InternalPrTask extends Thread {

	private String data;
	private String method;
	private String soapAction;

	public InternalPrTask(String data, String method, String soapAction) {
		this.data = data;
		this.method = method;
		this.soapAction = soapAction;
	}

	@Override
	public void run() {
		// The start marker must always be replaced, or InternalPrLoader waits forever.
		String response;
		try {
			response = new SoapService().invokeService(data, method, soapAction);
		} catch (Exception e) {
			response = e.toString();
		}
		AppHelpers.soapResponse = response;
	}
}
