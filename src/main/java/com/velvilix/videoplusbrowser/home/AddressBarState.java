/*
 * Address bar positions, plus two transitional states used during animation.
 */
package com.velvilix.videoplusbrowser.home;

enum AddressBarState {
    full, mini, hidden, animating, postAnimated
}
