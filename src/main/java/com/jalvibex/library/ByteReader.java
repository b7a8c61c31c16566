/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.jalvibex.library;

public interface ByteReader {
}
