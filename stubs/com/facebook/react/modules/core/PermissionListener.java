/* Stand-in for React Native's PermissionListener (the library is not served here): the type the
 * Jitsi Meet SDK stand-in passes along with a permission request. */
package com.facebook.react.modules.core;

public interface PermissionListener {
}
