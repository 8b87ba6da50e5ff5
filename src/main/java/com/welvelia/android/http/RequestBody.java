package com.welvelia.android.http;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Body of a POST request sent by {@link HttpClient}.
 */
public interface RequestBody {

	String contentType();

	long contentLength();

	void writeTo(DataOutputStream output) throws IOException;
}
