/*
 * Contract for looking up a cryptographic key by its alias string.
 */
package com.jalvibex.library.contracts.common;

import java.security.Key;

public interface CryptoProvider {
  Key getKey(String alias);
}
