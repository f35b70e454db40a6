/*
 * Declares the parse contract for API responses; its dataModel constant is one DataManager
 * instance shared by every implementing parser.
 */
package com.draronix.android.Marcher.Request.Parser;

import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Request.Generator.APICallsConstants;

public interface BaseParser extends APICallsConstants{

	DataManager dataModel = DataManager.getInstance();
	
	// return 0 if failed
	// else return 100
	public byte parseResponse(String response);
}
