/*
 * Reads the first line of the asset file "ogdata" as the code value that UnicomData puts into its
 * pay strings.
 */
package com.orange.tv.pay;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SAXUnicomData {
	public static final String FILE_NAME = "ogdata";

	public static String getUnicomPayData(Context context)
			throws IOException {
		InputStream is = context.getResources().getAssets().open(FILE_NAME);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		// Only the first line is read; an empty asset gives null.
		String back = bufferedReader.readLine();
		is.close();
		return back;
	}
}
