package com.welvelia.android.http;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request body held in memory.
 */
public class ByteArrayBody implements RequestBody {

	private final byte[] data;
	private final String contentType;

	public ByteArrayBody(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	@Override
	public String contentType() {
		return contentType;
	}

	@Override
	public long contentLength() {
		return data.length;
	}

	@Override
	public void writeTo(DataOutputStream output) throws IOException {
		output.write(data);
	}
}
