// Stand-in for the AccountKit login types.
package com.facebook.accountkit.ui;

public enum LoginType { PHONE }
