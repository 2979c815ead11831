// Stand-in for a Tapjoy action request; the stand-in never makes one.
package com.tapjoy;

public interface TJActionRequest {
}
