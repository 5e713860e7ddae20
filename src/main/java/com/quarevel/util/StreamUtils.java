package com.quarevel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	
	/**
	 * Each read moves at most 4096 bytes.
	 */
	private static int bufferSize = 1024 * 4;
	private static int eofMarker = -1;
	
	/**
   	 * Obtains all bytes from an in stream
   	 * @param input stream to read
   	 * @return all bytes read
   	 * @throws IOException
   	 */
	public static byte[] readAllBytes(InputStream input) throws IOException {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}	
	
	/**
	 * Copies a whole inputstream into outputstream.
	 * @param input source stream
	 * @param output target stream
	 * @return the amount of copied data, or -1 if it exceeds Integer.MAX_VALUE
	 * @throws IOException
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		
		long count = copyLong(input, output);
		// A count above Integer.MAX_VALUE is reported as -1, although every byte was still copied.
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int)count;
	}
	
	public static long copyLong(InputStream input, OutputStream output) throws IOException {
		return copyWithBuffer(input, output, new byte[bufferSize]);
	}
	
	/**
	 * Reads until read returns -1 and returns the total number of bytes written. Neither stream is
	 * closed here.
	 */
	public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {
		
		long count = 0;
		int n = 0;
		while (eofMarker != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
