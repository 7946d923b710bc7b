/*
 * One detection rule: a URL regular expression, a user agent that may be empty, and the script
 * text loaded from its file.
 */
package com.velvilix.videoplusbrowser.detector;

final class Rule {
    String regexp;
    String userAgent;
    String script;

    private Rule() {
    }

    Rule(byte b) {
        this();
    }
}
