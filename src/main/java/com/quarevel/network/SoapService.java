/*
 * Sends one string to a SOAP web service method and returns the reply as text. invokeService wraps
 * the data in a SOAP 1.1 request and posts it over HTTP to the endpoint, which the promo.endpoint
 * system property can override.
 */
package com.quarevel.network;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapService {

	public final String namespace = "http://tempuri.org/";
	public final String endpointUrl = System.getProperty("promo.endpoint", "http://203.0.113.10/Service1.asmx");
	
	public String invokeService(String data, String methodName, String soapAction) {

		
		//build parameters
		SoapObject request = new SoapObject(namespace, methodName);
		PropertyInfo argsInfo = new PropertyInfo();

		// The service method receives the data as a single string argument named dataParam.
		argsInfo.setName("dataParam");
		argsInfo.setValue(data);
		argsInfo.setType(String.class);
		request.addProperty(argsInfo);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// ksoap2's dotNet flag serializes the request in the form that .NET ASMX services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(endpointUrl);

		Object response = null;

		try {
			androidHttpTransport.call(soapAction, envelope);
			response = envelope.getResponse();
			
		} catch (Exception e) {
			// Any transport or fault error becomes the exception's text and is returned like a
			// normal reply, so a caller has to inspect the string to tell a failure from data.
			response = e.toString();
		}
		return response.toString();
	}
}
