package com.quarevel.network;

import android.app.Activity;

public class InternalPrLoader {

	static final String METHOD_NAME = "GetInternalPr";
	static final String SOAP_ACTION = "http://tempuri.org/GetInternalPr";
	
	/**
	 * Blocks the calling thread until AppHelpers.soapResponse no longer holds the start marker,
	 * checking every 5 ms.
	 */
	public static String fetchInternalPr(Activity activity, String data) {
		
		try {
			//cleanup
			AppHelpers.soapResponse = "START";
			
			InternalPrTask task = new InternalPrTask(data, METHOD_NAME, SOAP_ACTION);
			task.join();
			task.start();
			
			// wait until the task replaces the start marker
			while (AppHelpers.soapResponse == "START") {
				try {
					Thread.sleep(5);
				}catch (Exception e) {
									
				}
			}
			
			// A null result and any exception both map to the same "Error" string.
			if (AppHelpers.soapResponse != null) {
				return AppHelpers.soapResponse;
			} else {
				return "Error";
			}
		} catch (Exception ex) {
			return "Error";
		}
		
	}
}
