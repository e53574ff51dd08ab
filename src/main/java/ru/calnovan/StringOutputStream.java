/*
 * Collects everything written into a StringBuffer, decoding each write's bytes with the platform
 * default charset, and returns the text from toString.
 */
package ru.calnovan;

import java.io.OutputStream;

public class StringOutputStream extends OutputStream {

    protected StringBuffer _buf = new StringBuffer();

    @Override
    public void close() {
        // Closing empties the buffer, so toString afterwards returns an empty string.
        _buf.delete(0, _buf.length());
    }

    @Override
    public void flush() {
    }

    @Override
    public void write(byte[] b) {
        String s = new String(b);
        _buf.append(s);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        String s = new String(b, off, len);
        _buf.append(s);
    }

    @Override
    public void write(int b) {
        String s = new String(new byte[] { (byte) b });
        _buf.append(s);
    }

    @Override
    public String toString() {
        return _buf.toString();
    }

}
