// Stand-in for Firebase's InstallationTokenResult (minified com.google.firebase.installations.g_2):
// a type only.
package com.google.firebase.installations;

public class g_2 {
}
