package com.Lanberex.OEJavaLib.MarketLicensing;

// Google Play's licence answer: responseCode|nonce|packageName|versionCode|userId|timestamp[:extras]
public class ResponseData {

	public int responseCode;
	public int nonce;
	public String packageName;
	public String versionCode;
	public String userId;
	public long timestamp;
	// the part after ':', "" when there is none
	public String extra;

	/**
	 * @throws IllegalArgumentException when the answer is malformed
	 */
	public static ResponseData parse(String responseData) {
		int index = responseData.indexOf(':');
		String mainData = (index == -1) ? responseData : responseData.substring(0, index);

		String[] fields = mainData.split("\\|", -1);
		if (fields.length != 6)
			throw new IllegalArgumentException("Wrong number of fields: " + mainData);

		// parseInt and parseLong throw NumberFormatException, an IllegalArgumentException
		ResponseData data = new ResponseData();
		data.responseCode = Integer.parseInt(fields[0]);
		data.nonce = Integer.parseInt(fields[1]);
		data.packageName = fields[2];
		data.versionCode = fields[3];
		data.userId = fields[4];
		data.timestamp = Long.parseLong(fields[5]);
		data.extra = (index == -1) ? "" : responseData.substring(index + 1);
		return data;
	}
}
