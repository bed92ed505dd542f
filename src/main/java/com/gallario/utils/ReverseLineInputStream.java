package com.gallario.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Streams a file's lines last-first, each ended by '\n', so BufferedReader.readLine walks the
 * file backwards. A final line terminator does not count as an extra empty line.
 */
public class ReverseLineInputStream extends InputStream {
	private final RandomAccessFile in;
	/** Offset just past the end of the next line to return (its '\n' excluded). */
	private long lineEnd;
	private boolean done;
	private byte[] line = new byte[0];
	private int index;

	public ReverseLineInputStream(File file) throws IOException {
		in = new RandomAccessFile(file, "r");
		lineEnd = in.length();
		done = lineEnd == 0;
		if (lineEnd > 0) {
			in.seek(lineEnd - 1);
			if (in.read() == '\n') lineEnd--;
		}
	}

	private boolean nextLine() throws IOException {
		if (done) return false;
		long start = lineEnd;
		while (start > 0) {
			in.seek(start - 1);
			if (in.read() == '\n') break;
			start--;
		}
		int length = (int) (lineEnd - start);
		line = new byte[length + 1];
		in.seek(start);
		in.readFully(line, 0, length);
		line[length] = '\n';
		index = 0;
		done = start == 0;
		lineEnd = start - 1;
		return true;
	}

	@Override
	public int read() throws IOException {
		if (index >= line.length && !nextLine()) return -1;
		return line[index++] & 0xff;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
