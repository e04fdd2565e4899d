/*
 * Stand-in for the Paper library's io.paperdb.PaperDbException: the unchecked error a book
 * throws when a value can't be written or read back.
 */
package io.paperdb;

public class PaperDbException extends RuntimeException {
    public PaperDbException(String message) {
        super(message);
    }

    public PaperDbException(String message, Throwable cause) {
        super(message, cause);
    }
}
