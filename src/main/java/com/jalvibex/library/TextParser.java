/*
 * Static helpers for scanning character sequences: extracting the next decimal or hex-prefixed
 * integer, finding a bracketed list item, rebuilding a tail behind the first character, and
 * peeking at the next non-space character. Number parsing reports its outcome through a
 * ParseResult supplied by the caller rather than through a return value.
 */
package com.jalvibex.library;

import java.util.List;

abstract class TextParser {
  static void parseNumberToken(CharSequence content, int index, ParseResult result) {
    result.found = false;
    result.value = 0;

    int len = content.length();
    while (index < len && !DigitChecks.isNumberChar(content.charAt(index))) {
      index++;
    }
    // This also covers index == len, when no number character exists; on this early return
    // result.end is left unchanged.
    if (index >= (len - 1)) {
      //there is only 1 character left but we need at least 2
      return;
    }

    int endIdx = index;
    while (endIdx < len && DigitChecks.isNumberChar(content.charAt(endIdx))) {
      endIdx++;
    }

    if (DigitChecks.hasHexPrefix(content, index)) {
      //take only if at least one digit follows the hex prefix
      if ((endIdx - index) > 2) {
        // Integer.parseInt throws NumberFormatException if the span holds characters invalid in
        // the radix or overflows int.
        result.value = Integer.parseInt(content, index + 2, endIdx, 16);
        result.found = true;
      }
    }else {
      result.value = Integer.parseInt(content, index, endIdx, 10);
      result.found = true;
    }
    result.end = endIdx;
  }

  /**
   * Returns the index of the first item wrapped in square brackets, where "[]" also counts, or -1
   * when there is none.
   */
  static int indexOfBracketedItem(List<String> list){
      for (int i = 0; i < list.size(); i++)
          if (list.get(i).startsWith("[") && list.get(i).endsWith("]"))
              return i;
      return -1;
  }

  static String prefixWithFirstChar(CharSequence seq, int from){
      StringBuilder sb = new StringBuilder();
      // charAt(0) throws on an empty sequence; for example, "#abc" with from 2 gives "#bc".
      sb.append(seq.charAt(0));
      sb.append(seq, from, seq.length());
      return sb.toString();
  }

  static Character peekNonSpace(CharSequence c, int from){
      int n = c.length();
      while (from < n && c.charAt(from) == ' ')
          ++from;

      // This returns null even when exactly one character follows the spaces: for "  x", from
      // reaches 2 with n 3, so the result is null.
      if (from >= n - 1) {
          //there is only 1 character left but we need at least 2
          return null;
      }

      return c.charAt(from);
  }
}
