// Stand-in for the Tapjoy SDK's TJEventRequest: an action asked by content; plain content asks none.
package com.tapjoy;

public class TJEventRequest {
}
