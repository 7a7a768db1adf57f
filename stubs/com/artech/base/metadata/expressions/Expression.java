// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.metadata.expressions;

public interface Expression {

    /** A value that the host hands to a control or gets back from it, kept as its text. */
    final class Value {
        private final String mText;

        private Value(String text) {
            mText = text;
        }

        public static Value newString(String text) {
            return new Value(text);
        }

        public String coerceToString() {
            return mText;
        }

        /** Whole part of the number that the text holds, 0 when it holds none. */
        public int coerceToInt() {
            try {
                return (int) Double.parseDouble(mText.trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }
}
