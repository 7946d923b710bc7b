/*
 * Declares a final, empty class with no members.
 */
package com.velvilix.videoplusbrowser;

public final class EmptyResourceIds {
}
