// Stand-in for the User Messaging Platform (the library is not served): only the members the app
// calls (the app keeps one in a field).
package com.google.android.ump;

public interface ConsentInformation {
}
